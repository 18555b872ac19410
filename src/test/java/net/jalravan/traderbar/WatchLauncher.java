package net.jalravan.traderbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.jalravan.traderbar.activity.WearActivity;
import net.jalravan.traderbar.service.WearListenerService;

/**
 * Not a test: starts the watch app in its host, with the phone's WearListenerService alive in the
 * same run against the stand-in server; prints what the watch shows and writes target/watch.png.
 * Run: mvn -B -q test -Dtest=WatchLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.start(TestSupport.serverUrl());
        Robolectric.buildService(WearListenerService.class).create();
        WearActivity watch = Robolectric.buildActivity(WearActivity.class).setup().get();
        TestSupport.waitFor(() -> watch.findViewById(R.id.pager).isShown());
        TestSupport.settle(500);
        System.out.println(TestSupport.showScreen(watch.getWindow().getDecorView(), "target/watch.png"));
    }
}
