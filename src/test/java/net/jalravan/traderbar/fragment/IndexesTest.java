/*
 * Tests of the indices section. The first test sorts the server's 30 indexes by name and by
 * variation, each way, then opens one and refreshes. The second runs offline: a failed load gives
 * an error toast, then stored indexes show after a refresh and at the next start. Rows are maps,
 * read by key through cell.
 */
package net.jalravan.traderbar.fragment;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.db.IndexAdapter;
import net.jalravan.traderbar.util.IndexListManager;
import net.jalravan.traderbarmodel.Index;
import net.jalravan.traderbarmodel.IndexList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexesTest {

    private static String cell(ListAdapter adapter, int position, String key) {
        // A row's value by key: "title" holds the name, "variation" a percentage string such as
        // "-0.27%".
        return (String) ((Map<?, ?>) adapter.getItem(position)).get(key);
    }

    /**
     * -1, 0 or 1 as the rows go down, up or are all equal, by name or by variation.
     */
    private static void assertSorted(ListAdapter adapter, String key, int direction) {
        // Compares each adjacent pair, titles as strings and variations as floats after dropping
        // "%"; compare * direction <= 0 lets neighbours be equal, so with direction 1, -0.27 then
        // 0.5 gives -1 and passes, while 0.5 then -0.27 gives 1 and fails.
        for (int i = 1; i < adapter.getCount(); i++) {
            int compare = key.equals("title") ? cell(adapter, i - 1, key).compareTo(cell(adapter, i, key))
                    : Float.compare(Float.parseFloat(cell(adapter, i - 1, key).replace("%", "")),
                    Float.parseFloat(cell(adapter, i, key).replace("%", "")));
            assertTrue(compare * direction <= 0);
        }
    }

    @Test
    public void sortedEachWayRefreshedAndOpened() throws Exception {
        TestSupport.reset(TestSupport.serverUrl());
        MainActivity activity = TestSupport.startMain(3).get();
        ListView list = (ListView) activity.findViewById(R.id.listview_index);
        // All 30 rows from the server, opened in ascending name order with AEX first.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 30);
        assertEquals("AEX", cell(list.getAdapter(), 0, "title"));
        assertSorted(list.getAdapter(), "title", 1);
        shadowOf(list).performItemClick(0);
        // Clicking a row opens the index's quote page, with the caret encoded as %5E.
        assertEquals("https://finance.yahoo.com/quote/%5EAEX", shadowOf(activity).getNextStartedActivity().getDataString());

        // A first click on the name header leaves the order ascending; the second reverses it,
        // putting USD/JPY first.
        activity.findViewById(R.id.lblSortByNameIndex).performClick();
        assertSorted(list.getAdapter(), "title", 1);
        activity.findViewById(R.id.lblSortByNameIndex).performClick();
        assertEquals("USD/JPY", cell(list.getAdapter(), 0, "title"));
        // The variation header sorts ascending on the first click and descending on the second.
        activity.findViewById(R.id.lblSortByVariationIndex).performClick();
        assertSorted(list.getAdapter(), "variation", 1);
        activity.findViewById(R.id.lblSortByVariationIndex).performClick();
        assertSorted(list.getAdapter(), "variation", -1);


        // Refresh clears the list, then reloads it in ascending name order.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(0, list.getAdapter().getCount());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 30);
        assertEquals("AEX", cell(list.getAdapter(), 0, "title"));
    }

    @Test
    public void withoutTheServerTheStoredIndexesOrTheErrorSnackBar() throws Exception {
        // start opens the database, but every load fails against the dead address.
        TestSupport.start(TestSupport.deadServerUrl());
        MainActivity activity = TestSupport.startMain(3).get();
        TestSupport.waitFor(() -> activity.getString(R.string.error_load_indexes).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // A refresh with nothing stored ends with the progress bar gone.
        TestSupport.waitFor(() -> activity.findViewById(R.id.progress_bar_index).getVisibility() == View.GONE);

        // Only the followed index stored, as the quote bar does.
        ArrayList<Index> followed = new ArrayList<Index>();
        followed.add(new Index("CAC 40", "^FCHI", -0.27f, 7689.72f));
        // One index written straight through IndexAdapter; the next refresh, still offline, shows
        // only that row.
        new IndexAdapter(activity, null).updateList(new IndexList(followed));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        ListView list = (ListView) activity.findViewById(R.id.listview_index);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("CAC 40", cell(list.getAdapter(), 0, "title"));

        // The next start, still offline, shows what is stored at once.
        TestSupport.setStatic(IndexListManager.class, "list", null);
        // IndexListManager.list was cleared, so the new activity must read the stored row from the
        // database.
        ListView next = (ListView) TestSupport.startMain(3).get().findViewById(R.id.listview_index);
        TestSupport.waitFor(() -> next.getAdapter().getCount() == 1);
    }
}
