/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Alive from onCreate to onDestroy; gets its messages on a thread of its own, which has a
 * looper.
 */
public abstract class WearableListenerService extends Service {

    static final List<WearableListenerService> LIVE = new CopyOnWriteArrayList<WearableListenerService>();

    private HandlerThread thread;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("WearableListenerService");
        thread.start();
        handler = new Handler(thread.getLooper());
        LIVE.add(this);
    }

    @Override
    public void onDestroy() {
        LIVE.remove(this);
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    void deliver(final MessageEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(event);
            }
        });
    }
}
