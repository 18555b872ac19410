/*
 * Runs the watch activity and the phone's WearListenerService in one Robolectric run. The watch's
 * request reaches the service, which answers from the test server and the stored favorites. The
 * watch then hides its progress view and shows the pager.
 */
package net.jalravan.traderbar.activity;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.service.WearListenerService;
import net.jalravan.traderbar.util.FavoritesManager;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WearActivityTest {

    @Test
    public void theWatchAsksThePhoneWhichSendsTheIndexAndTheFavoritesWithAnEmptyWallet() throws Exception {
        Application app = TestSupport.start(TestSupport.serverUrl());
        // Stored with price and variation 0, while the pager must show 812.40 EUR and +1.23%, so
        // the values shown come from the server.
        FavoritesManager.getInstance(app).addFavorite(new Action("LVMH", "MC.PA", 0, new Price(0, "EUR")));
        ServiceController<WearListenerService> phone = Robolectric.buildService(WearListenerService.class).create();

        ActivityController<WearActivity> controller = Robolectric.buildActivity(WearActivity.class).setup();
        WearActivity watch = controller.get();
        View pager = watch.findViewById(R.id.pager);
        TestSupport.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, watch.findViewById(R.id.progress).getVisibility());
        // texts lists the visible TextViews depth-first, one per line: index name, value and
        // variation, then the favorite's; the empty wallet adds nothing.
        TestSupport.waitFor(() -> TestSupport.texts(pager).equals("CAC 40\n7689.72\n-0.27%\nLVMH\n812.40 EUR\n+1.23%\n"));

        // Paused under a dialog, then back: a new request still gets its answer.
        controller.pause().resume();
        // After pause and resume, a new requestData must still make the pager visible.
        watch.requestData();
        TestSupport.waitFor(() -> pager.getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
        phone.destroy();
    }
}
