/*
 * A small stand-in for the org.mcsoxford.rss library (not served by any registry), written for
 * this app. It only has the members the app calls.
 */
package org.mcsoxford.rss;

import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item of a feed. Texts are trimmed, and null when absent.
 */
public class RSSItem {

    private final String title;
    private final String description;
    private final String link;
    private final String pubDate;

    RSSItem(String title, String description, String link, String pubDate) {
        this.title = title;
        this.description = description;
        this.link = link;
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The link as a Uri, or null when absent. */
    public Uri getLink() {
        return link == null ? null : Uri.parse(link);
    }

    /** The RFC 822 publication date, or null when absent or unparseable. */
    public Date getPubDate() {
        if (pubDate == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate);
        } catch (ParseException e) {
            return null;
        }
    }
}
