/*
 * A small stand-in for the org.mcsoxford.rss library (not served by any registry), written for
 * this app. It only has the members the app calls.
 */
package org.mcsoxford.rss;

import java.util.Collections;
import java.util.List;

/**
 * A parsed feed: its items in document order.
 */
public class RSSFeed {

    private final List<RSSItem> items;

    RSSFeed(List<RSSItem> items) {
        this.items = Collections.unmodifiableList(items);
    }

    public List<RSSItem> getItems() {
        return items;
    }
}
