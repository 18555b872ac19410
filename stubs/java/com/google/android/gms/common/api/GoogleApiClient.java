/*
 * Stand-in for Google Play services (a service of the device, not rebuilt here): an in-process
 * data layer for one JVM, linking the phone side of the app to its watch side.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

/**
 * Connects at once: connect() posts onConnected on the main looper, blockingConnect succeeds.
 */
public class GoogleApiClient {

    private ConnectionCallbacks callbacks;
    private volatile boolean connected = false;

    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected && callbacks != null) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        connected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
