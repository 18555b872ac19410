/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.wearable;

public class DataEvent {

    public static final int TYPE_CHANGED = 1;

    private final DataItem item;

    DataEvent(DataItem item) {
        this.item = item;
    }

    public int getType() {
        return TYPE_CHANGED;
    }

    public DataItem getDataItem() {
        return item;
    }
}
