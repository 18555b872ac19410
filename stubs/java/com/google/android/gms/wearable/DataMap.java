/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.HashMap;

public class DataMap {

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public void putDataMap(String key, DataMap value) {
        values.put(key, value);
    }

    public DataMap getDataMap(String key) {
        return (DataMap) values.get(key);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        values.put(key, new ArrayList<DataMap>(value));
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) {
        return (ArrayList<DataMap>) values.get(key);
    }
}
