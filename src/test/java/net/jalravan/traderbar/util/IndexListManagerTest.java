/*
 * Tests IndexListManager.updateIndexList online and offline. Online, it must fill the static list
 * with every index and its stocks and write them to the database through IndexAdapter and
 * ActionAdapter. Offline, it must leave the list null when nothing is stored, or rebuild it from
 * the database when an earlier online run stored it.
 */
package net.jalravan.traderbar.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.db.ActionAdapter;
import net.jalravan.traderbar.db.IndexAdapter;
import net.jalravan.traderbarmodel.Index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IndexListManagerTest {

    private boolean updated;

    /**
     * Clears the flag, runs the update with a callback that sets it and waits, so each call
     * returns only after its update has finished.
     */
    private void update(Application app) {
        updated = false;
        new IndexListManager().updateIndexList(() -> updated = true, app, false, true);
        TestSupport.waitFor(() -> updated);
    }

    @Test
    public void fetchesEveryIndexWithItsStocksAndStoresThem() throws Exception {
        Application app = TestSupport.start(TestSupport.serverUrl());
        assertFalse(new IndexListManager().hasAnIndexListInMemory());

        update(app);

        ArrayList<Index> list = IndexListManager.getList().getList();
        // One entry per symbol in CClient.INDEX_ARRAY; entry five is ^FCHI with four stocks, and
        // entry zero has none.
        assertEquals(CClient.INDEX_ARRAY.length, list.size());
        Index cac = list.get(5);
        assertEquals("^FCHI", cac.getSymbol());
        assertEquals("CAC 40", cac.getName());
        assertEquals(4, cac.getActions().size());
        assertTrue(list.get(0).getActions().isEmpty());
        assertTrue(new IndexListManager().hasAnIndexListInMemory());

        // The update also writes the index and its stocks to the database: a non-negative id, four
        // stock rows and the same points.
        int cacId = new IndexAdapter(app, null).getIndexIdWithSymbol("^FCHI");
        assertTrue(cacId >= 0);
        assertEquals(4, new ActionAdapter(app, null).getActionsWithIndexID(cacId).size());
        assertEquals(cac.getPoints(), new IndexAdapter(app, null).getIndexWithSymbol("^FCHI", null).getPoints(), 0.001);
    }

    @Test
    public void offlineTheListIsRebuiltFromTheDatabaseOrNullWhenNothingIsStored() throws Exception {
        Application app = TestSupport.start(TestSupport.deadServerUrl());
        update(app);
        // With no server and nothing stored, there is no list to build, so getList stays null.
        assertNull(IndexListManager.getList());

        CClient.setServerUrl(TestSupport.serverUrl());
        update(app);
        Index cac = IndexListManager.getList().getList().get(5);

        // A new start without the server: the memory is empty, the database is not.
        TestSupport.setStatic(IndexListManager.class, "list", null);
        // The update must now read the database written by the online run above, and the checks
        // compare name, variation and stock count with that run's entry.
        CClient.setServerUrl(TestSupport.deadServerUrl());
        update(app);

        Index stored = IndexListManager.getList().getList().get(5);
        assertNotNull(stored);
        assertEquals(cac.getName(), stored.getName());
        assertEquals(cac.getVariation(), stored.getVariation(), 0.001);
        assertEquals(4, stored.getActions().size());
    }
}
