/*
 * Tests WalletManager.update for one position against the test server. It checks the computed
 * gain, the fetched stock stored through ActionAdapter, and the quantity kept after saveInstance
 * once the singleton is cleared.
 */
package net.jalravan.traderbar.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.db.ActionAdapter;
import net.jalravan.traderbarmodel.Price;
import net.jalravan.traderbarmodel.WalletAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletManagerTest {

    /**
     * Null until onUpdate reports, which the test waits on.
     */
    private Boolean result;

    @Test
    public void aPositionGetsItsGainAndItsStockIsStoredForTheDialog() throws Exception {
        Application app = TestSupport.start(TestSupport.serverUrl());
        WalletManager wallet = WalletManager.getInstance(app);
        // 10 Airbus shares bought at 160.00 EUR, quoted 148.96 EUR by the server.
        wallet.addWalletAction(new WalletAction("Airbus", "AIR.PA", new Price(160f, "EUR"), 10, 0, 0));
        wallet.update(new WalletManager.OnUpdateListener() {
            @Override
            public void onUpdate(boolean updated) {
                result = updated;
            }

            @Override
            public void onAnyWalletActionsFound() {
            }
        }, false, app, true);
        TestSupport.waitFor(() -> result != null);

        assertTrue(result);
        WalletAction position = wallet.getWalletActions().get(0);
        // 10 × 148.96 = 1489.60 against 10 × 160.00 = 1600.00 gives -110.40 EUR, and -110.40 /
        // 1600.00 × 100 = -6.90%.
        assertEquals(-6.90f, position.getVarProfit(), 0.01);
        assertEquals("-6.90%", position.getVarProfitToString());
        assertEquals("-110.40 EUR", position.getVarValueToString());
        // The update stores the fetched stock, so its price can be read back from ActionAdapter.
        assertEquals(148.96f, new ActionAdapter(app, null).getActionWithSymbol("AIR.PA").getPrice().getPrice(), 0.001);

        wallet.saveInstance();
        // Clearing the singleton makes getInstance reload the saved wallet.
        TestSupport.setStatic(WalletManager.class, "instance", null);
        assertEquals(10, WalletManager.getInstance(app).getWalletActions().get(0).getQuantity());
    }
}
