package net.jalravan.traderbar.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.util.CClient;

public class TraderBarApplication extends Application {

    public enum TrackerName{
        APP_TRACKER, //Tracker used only in this app
        GLOBAL_TRACKER, //Tracker used by all the apps from a company, e.g: roll-up tracking
        ECOMMERCE_TRACKER //Tracker used by all ecommerce transactions  from a company
    }

    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The quote and news server's address is a setting.
        CClient.setServerUrl(getString(R.string.server_url));
    }

    /**
     * Trackers are created lazily, one per name, and cached. The method is synchronized so that
     * concurrent first calls for a name build only one Tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else {
                // Every name except APP_TRACKER uses the global_tracker config. Each name is still
                // cached under its own key, so it gets its own Tracker instance.
                t = analytics.newTracker(R.xml.global_tracker);
            }
            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }
}
