package net.jalravan.traderbar.util;

import java.util.LinkedHashMap;

/**
 * The news feeds, each a page of the news screen.
 */
public class FeedsUtil {

    /**
     * Feed name (the page title, and the key news are stored under) to the RSS address on the
     * server, in page order.
     */
    public static LinkedHashMap<String, String> getFeed() {
        LinkedHashMap<String, String> feeds = new LinkedHashMap<String, String>();
        feeds.put("Markets", CClient.getServerUrl() + "/rss/markets.xml");
        feeds.put("Companies", CClient.getServerUrl() + "/rss/companies.xml");
        feeds.put("Economy", CClient.getServerUrl() + "/rss/economy.xml");
        feeds.put("Forex", CClient.getServerUrl() + "/rss/forex.xml");
        return feeds;
    }
}
