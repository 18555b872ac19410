/*
 * Checks ActionAdapter on a database not opened beforehand, using reset rather than start and a
 * dead server address, so nothing comes from the network. A stock written through updateAction is
 * read back by its symbol. Its last-update time was never given, so it reads as 0 ms, the epoch.
 */
package net.jalravan.traderbar.db;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActionAdapterTest {

    @Test
    public void aNewDatabaseIsReadAtOnceAndAStockStoredWithoutADateGivesTheEpoch() throws Exception {
        Application app = TestSupport.reset(TestSupport.deadServerUrl());
        ActionAdapter actions = new ActionAdapter(app, null);
        actions.updateAction(new Action("LVMH", "MC.PA", 1.23f, new Price(812.4f, "EUR")), 1);
        assertEquals("LVMH", actions.getActionWithSymbol("MC.PA").getName());
        assertEquals(0, actions.getLastUpdateAction("MC.PA").getTimeInMillis());
    }
}
