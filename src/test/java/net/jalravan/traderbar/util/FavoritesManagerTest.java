/*
 * Tests FavoritesManager against the test server and against an address with nothing listening. A
 * listener records the result of update and whether no favorites were found. The first test checks
 * an empty update, the single entry kept for a duplicate symbol, the fetched quote, and the
 * favorites reloaded after the singleton is cleared. The second expects a failed update without
 * the server.
 */
package net.jalravan.traderbar.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

    /**
     * Null until onUpdate runs, which is what the tests wait on.
     */
    private Boolean result;
    private boolean noneFound;

    private final FavoritesManager.OnUpdateListener listener = new FavoritesManager.OnUpdateListener() {
        @Override
        public void onUpdate(boolean updated) {
            result = updated;
        }

        @Override
        public void onAnyFavoritesFound() {
            // Set when update finds no favorites to fetch.
            noneFound = true;
        }
    };

    @Test
    public void aFavoriteIsRefreshedFromTheServerAndKeptForTheNextStart() throws Exception {
        Application app = TestSupport.start(TestSupport.serverUrl());
        FavoritesManager favorites = FavoritesManager.getInstance(app);
        favorites.update(listener, false, app, true);
        // Checked without waiting, so with an empty list update reports this before it returns.
        assertTrue(noneFound);

        favorites.addFavorite(new Action("LVMH", "MC.PA", 0, new Price(0, "EUR")));
        // The same symbol added twice is kept once, as the count of one shows.
        favorites.addFavorite(new Action("LVMH", "MC.PA", 0, new Price(0, "EUR")));
        favorites.saveInstance();
        assertEquals(1, favorites.getCount());
        favorites.update(listener, false, app, true);
        TestSupport.waitFor(() -> result != null);

        assertTrue(result);
        Action lvmh = favorites.getFavorites().get(0);
        // Price and variation come from the server's quote line for this symbol.
        assertEquals(812.40f, lvmh.getPrice().getPrice(), 0.001);
        assertEquals("+1.23%", lvmh.getVariationToString());

        // Clearing the singleton makes getInstance load again from what saveInstance stored.
        TestSupport.setStatic(FavoritesManager.class, "instance", null);
        Action kept = FavoritesManager.getInstance(app).getFavorites().get(0);
        assertEquals("MC.PA", kept.getSymbol());
        assertEquals("812.40 EUR", kept.getPrice().toString("en"));
    }

    @Test
    public void theUpdateFailsWithoutTheServer() throws Exception {
        Application app = TestSupport.start(TestSupport.deadServerUrl());
        FavoritesManager favorites = FavoritesManager.getInstance(app);
        favorites.addFavorite(new Action("LVMH", "MC.PA", 0, new Price(0, "EUR")));
        favorites.update(listener, false, app, false);
        TestSupport.waitFor(() -> result != null);
        // With nothing listening, the update ends with false.
        assertEquals(false, result);
    }
}
