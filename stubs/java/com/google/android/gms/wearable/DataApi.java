/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataApi {

    private final List<DataListener> listeners = new CopyOnWriteArrayList<DataListener>();

    public void addListener(GoogleApiClient client, DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Gives each listener, on the main looper, a changed event whose item has the request's path
     * and data.
     */
    public PendingResult<Void> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(new Uri.Builder().scheme("wear").authority("phone").path(request.path).build(),
                request.dataMap);
        for (final DataListener listener : listeners) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(item))));
                }
            });
        }
        return new PendingResult<Void>(null);
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
