/*
 * Robolectric tests of the news screen in MainActivity against the test server. The first test
 * stores five older items for one feed in the news database and starts the app. It then checks the
 * pager pages, the first page's list and its paging, the article link when the readability
 * preference is on, the slide arrows and a menu refresh. The second test loads the news online
 * once, then starts again with no active network and expects the same rows to come back from
 * storage. page and list reach a feed's fragment and its ListView through the ViewPager's adapter.
 */
package net.jalravan.traderbar.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.db.NewsAdapter;
import net.jalravan.traderbar.model.News;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private static final String FIRST_TITLE = "Wall Street closes higher as tech rally extends";

    /**
     * Casts the pager's adapter to FragmentPagerAdapter to take the fragment at a position; the
     * cast fails if the pager holds another adapter type.
     */
    private static ListNewsFragment page(MainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_news);
        return (ListNewsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static ListView list(ListNewsFragment page) {
        return (ListView) page.getView().findViewById(R.id.listview_news);
    }

    @Test
    public void aPagePerFeedStoredPagedOpenedMovedAndRefreshed() throws Exception {
        Application app = TestSupport.start(TestSupport.serverUrl());
        NewsAdapter newsDb = new NewsAdapter(app, null);
        // The five items go under the feed name "Markets" on days one to five of one month, and
        // the check on row ten shows them listed after the server's ten rows.
        for (int day = 1; day <= 5; day++) {
            newsDb.addNews(new News("Old " + day, "old", "http://news.example.org/old/" + day,
                    new GregorianCalendar(2026, Calendar.OCTOBER, day)), "Markets");
        }
        MainActivity activity = TestSupport.startMain(1).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_news);
        // Four pages, one per news feed.
        assertEquals(4, pager.getAdapter().getCount());
        ListView markets = list(page(activity, 0));
        // The list fills only after the feed is fetched, so the test waits for the first page of
        // ten rows before reading one.
        TestSupport.waitFor(() -> markets.getAdapter().getCount() == 10);
        assertEquals(FIRST_TITLE, ((News) markets.getAdapter().getItem(0)).getTitle());
        // Ten fetched plus five stored beforehand gives fifteen stored for the feed.
        assertEquals(15, newsDb.getNewsCount(Calendar.getInstance(), "Markets"));

        // Selecting the last of the ten rows makes the list load the next page; the stored items
        // follow newest first, so row ten is the one with the latest day.
        markets.setSelection(9);
        TestSupport.waitFor(() -> markets.getAdapter().getCount() == 15);
        assertEquals("Old 5", ((News) markets.getAdapter().getItem(10)).getTitle());

        // With this preference set, opening a row wraps the article address in the readability
        // prefix instead of opening it as is.
        app.getSharedPreferences("traderbarpreferences", 0).edit().putBoolean("readability", true).commit();
        markets.getAdapter().getView(0, null, markets).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.readability.com/m?url=" + ((News) markets.getAdapter().getItem(0)).getUrl(),
                article.getDataString());

        // The right arrow on page zero moves the pager to page one, and the left arrow there
        // brings it back.
        page(activity, 0).getView().findViewById(R.id.slide_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        page(activity, 1).getView().findViewById(R.id.slide_left).performClick();
        assertEquals(0, pager.getCurrentItem());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // A refresh resets the list to its first page of ten rows.
        TestSupport.waitFor(() -> markets.getAdapter().getCount() == 10);
    }

    @Test
    public void offlineTheStoredNewsAreShown() throws Exception {
        TestSupport.reset(TestSupport.serverUrl());
        ActivityController<MainActivity> online = TestSupport.startMain(1);
        TestSupport.waitFor(() -> list(page(online.get(), 0)).getAdapter().getCount() == 10);
        // Destroying the online activity leaves only the stored rows for the next start to show.
        online.pause().stop().destroy();

        ConnectivityManager connectivity = (ConnectivityManager) online.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the new activity can only fill
        // the list from what the first run stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ListView markets = list(page(TestSupport.startMain(1).get(), 0));
        TestSupport.waitFor(() -> markets.getAdapter().getCount() == 10);
        assertEquals(FIRST_TITLE, ((News) markets.getAdapter().getItem(0)).getTitle());
    }
}
