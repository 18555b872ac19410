/*
 * Stand-in for Google Play services' analytics (a service of the device, not rebuilt here): it
 * hands out trackers and sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A new tracker for the configuration in the xml resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
