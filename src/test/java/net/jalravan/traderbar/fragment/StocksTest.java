/*
 * Robolectric test of the stocks pager in MainActivity, first with the test server and then
 * without it. It waits for twenty-one index pages and checks the first page's name, flag and four
 * rows. It then covers the name and variation sort headers with the quote page each row opens, the
 * slide arrows and a refresh. It ends with the error layout when neither storage nor server has a
 * list, and with leaving the screen while a refresh is still running. title reads the "title" key
 * from a row, as the list's adapter holds one map per stock.
 */
package net.jalravan.traderbar.fragment;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.db.DBOpenHelper;
import net.jalravan.traderbar.util.CClient;
import net.jalravan.traderbar.util.IndexListManager;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StocksTest {

    private static String title(ListView list, int position) {
        // A wrong key gives null, and the cast to String still passes, so the assertion is what
        // catches it.
        return (String) ((Map<?, ?>) list.getAdapter().getItem(position)).get("title");
    }

    @Test
    public void aPagePerIndexWithItsStocksFlagSortingArrowsRefreshAndErrorLayout() throws Exception {
        TestSupport.reset(TestSupport.serverUrl());
        MainActivity activity = TestSupport.startMain(4).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_actions);
        TestSupport.waitFor(() -> pager.getAdapter().getCount() == 21);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        // The page view and its list exist only after the index list loads, so the test waits for
        // both the view and the row count.
        TestSupport.waitFor(() -> page != null && ((ListView) page.findViewById(R.id.listview_actions)).getAdapter().getCount() == 4);
        ListView list = (ListView) page.findViewById(R.id.listview_actions);

        assertEquals("Dow Jones", ((TextView) page.findViewById(R.id.lblIndexName)).getText().toString());
        // The flag must be created from flag_1 for this index.
        assertEquals(R.drawable.flag_1, shadowOf(((ImageView) page.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
        assertEquals("Boeing", title(list, 0));
        // A stock without a name gets no row.
        IndexListManager.getList().getList().get(1).getActions().add(new Action("", "NONAME", 0, new Price(1, "USD")));
        page.findViewById(R.id.lblSortByName).performClick();
        // The second click on the same header flips the name order and moves a different stock to
        // the top.
        page.findViewById(R.id.lblSortByName).performClick();
        assertEquals("McDonald's", title(list, 0));
        // Clicking a row opens the quote page built from that row's symbol.
        shadowOf(list).performItemClick(0);
        assertEquals("https://finance.yahoo.com/quote/MCD", shadowOf(activity).getNextStartedActivity().getDataString());
        // Sorting by variation puts the row with -1.42% on top here.
        page.findViewById(R.id.lblSortByVariation).performClick();
        assertEquals("Boeing", title(list, 0));
        assertEquals("-1.42%", ((Map<?, ?>) list.getAdapter().getItem(0)).get("variation"));
        shadowOf(list).performItemClick(0);
        assertEquals("https://finance.yahoo.com/quote/BA", shadowOf(activity).getNextStartedActivity().getDataString());

        // The first page hides its left arrow, as no page comes before it.
        assertEquals(View.GONE, page.findViewById(R.id.slide_left).getVisibility());
        page.findViewById(R.id.slide_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Back on page zero, so the refresh and error checks use the page and list held above.
        pager.setCurrentItem(0);

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Boeing", title(list, 0));
        assertEquals(View.GONE, page.findViewById(R.id.errorLayout).getVisibility());

        // The stored list lost, without the server: no list at all.
        DBOpenHelper.getDatabase(activity, null).execSQL("DELETE FROM traderindex;");
        // With the stored list gone and the server unreachable, the refresh has nothing to show
        // and the page switches to its error layout.
        CClient.setServerUrl(TestSupport.deadServerUrl());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        TestSupport.waitFor(() -> page.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);

        // Left before the refresh ends.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Drawer item two replaces the fragment while the refresh is pending;
        // executePendingTransactions applies the switch at once, and settle gives the late result
        // time to arrive with the page gone, which must not throw.
        activity.onNavigationDrawerItemSelected(2);
        activity.getSupportFragmentManager().executePendingTransactions();
        TestSupport.settle(500);
    }
}
