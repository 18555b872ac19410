/*
 * Loads the Markets feed from the test server with RSSReader and stores each item twice through
 * NewsAdapter. It then checks that duplicates are dropped, that counts are kept per feed, and that
 * getLastNews pages ten items at a time in feed order.
 */
package net.jalravan.traderbar.db;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mcsoxford.rss.RSSItem;
import org.mcsoxford.rss.RSSReader;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.model.News;
import net.jalravan.traderbar.util.FeedsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsAdapterTest {

    @Test
    public void aFeedIsReadStoredAndReadBackPageByPage() throws Exception {
        Application app = TestSupport.start(TestSupport.serverUrl());
        RSSReader reader = new RSSReader();
        List<RSSItem> items = reader.load(FeedsUtil.getFeed().get("Markets")).getItems();
        reader.close();
        // More than ten items, so the second page is not empty.
        assertTrue(items.size() > 10);

        NewsAdapter newsDb = new NewsAdapter(app, null);
        for (RSSItem item : items) {
            News news = new News(item.getTitle(), item.getDescription(), item.getLink().toString(), item.getPubDate());
            // Each item is added twice; the count below equalling items.size() shows the second
            // add stores nothing.
            newsDb.addNews(news, "Markets");
            newsDb.addNews(news, "Markets");
        }

        Calendar now = Calendar.getInstance();
        assertEquals(items.size(), newsDb.getNewsCount(now, "Markets"));
        assertEquals(0, newsDb.getNewsCount(now, "Forex"));
        // Page 0 holds the first 10 items and page 1 the rest: with 15 items, 10 and 5.
        ArrayList<News> first = newsDb.getLastNews(now, "Markets", 0);
        ArrayList<News> second = newsDb.getLastNews(now, "Markets", 1);
        assertEquals(10, first.size());
        assertEquals(items.size() - 10, second.size());
        assertEquals(items.get(0).getTitle(), first.get(0).getTitle());
        assertEquals(items.get(0).getDescription(), first.get(0).getDesc());
        // second.get(0) is items.get(10), so the pages keep feed order.
        assertEquals(items.get(10).getLink().toString(), second.get(0).getUrl());
    }
}
