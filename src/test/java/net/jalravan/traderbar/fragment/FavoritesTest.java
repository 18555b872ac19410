/*
 * Walks favorites end to end. favorites_more opens AddToFavoriteActivity, whose results load from
 * the server and are filtered by name; choosing one finishes it and adds the stock. Back in
 * MainActivity, the list shows quotes, a row opens the stock's page, and refresh reloads with a
 * second favorite. A ticked row is then removed even after its view is reused.
 */
package net.jalravan.traderbar.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.activity.AddToFavoriteActivity;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.util.FavoritesManager;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void addedBySearchQuotedOpenedRefreshedTickedAndRemoved() throws Exception {
        TestSupport.reset(TestSupport.serverUrl());
        ActivityController<MainActivity> controller = TestSupport.startMain(2);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.favorites_more).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // MainActivity is paused and stopped as when the search screen covers it;
        // restart().resume() below brings it back so its list reloads.
        controller.pause().stop();

        AddToFavoriteActivity search = Robolectric.buildActivity(AddToFavoriteActivity.class, add).setup().get();
        ListView results = (ListView) search.findViewById(R.id.search_results);
        // Filtering waits until the full result list has loaded; "lvm" then leaves one row, LVMH.
        TestSupport.waitFor(() -> results.getAdapter().getCount() > 60);
        ((EditText) search.findViewById(R.id.search_name)).setText("lvm");
        assertEquals(1, results.getAdapter().getCount());
        shadowOf(results).performItemClick(0);
        assertTrue(search.isFinishing());

        controller.restart().resume();
        ListView list = (ListView) activity.findViewById(R.id.listview_actions);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("LVMH", row.get("title"));
        // Values from the server: the price with its currency and a signed variation.
        assertEquals("812.40 EUR", row.get("price"));
        assertEquals("+1.23%", row.get("variation"));

        list.getAdapter().getView(0, null, list).performClick();
        // Clicking the row starts an activity on the quote page built from the symbol MC.PA.
        assertEquals("https://finance.yahoo.com/quote/MC.PA", shadowOf(activity).getNextStartedActivity().getDataString());

        FavoritesManager.getInstance(activity).addFavorite(new Action("Airbus", "AIR.PA", 0, new Price(0, "EUR")));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Refresh empties the adapter first; waitFor then sees both favorites once loaded.
        assertEquals(0, list.getAdapter().getCount());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);

        View line = list.getAdapter().getView(0, null, list);
        ((CheckBox) line.findViewById(R.id.cb_favorites)).setChecked(true);
        View remove = activity.findViewById(R.id.favorites_remove);
        // Ticking a row's box shows favorites_remove.
        assertEquals(View.VISIBLE, remove.getVisibility());
        // The ticked row scrolled away and its view used for the other favorite.
        list.getAdapter().getView(1, line, list);
        // The ticked view now holds row 1, yet remove still deletes LVMH and leaves AIR.PA.
        remove.performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("AIR.PA", FavoritesManager.getInstance(activity).getFavorites().get(0).getSymbol());
    }
}
