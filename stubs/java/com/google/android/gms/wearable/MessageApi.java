/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageApi {

    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

    public void addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reaches the live listener services, each on its own thread, and the listeners, on the main
     * looper.
     */
    public PendingResult<Void> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        final MessageEvent event = new MessageEvent(path);
        for (WearableListenerService service : WearableListenerService.LIVE) {
            service.deliver(event);
        }
        for (final MessageListener listener : listeners) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessageReceived(event);
                }
            });
        }
        return new PendingResult<Void>(null);
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
