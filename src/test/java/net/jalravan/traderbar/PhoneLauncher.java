package net.jalravan.traderbar;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.jalravan.traderbar.activity.MainActivity;

/**
 * Not a test: starts the phone app in its host, against the stand-in server, as the launcher
 * would; with -Dsection=N (1 to 7), opens that drawer section. Prints what the screen shows and
 * writes target/phone.png. Run: mvn -B -q test -Dtest=PhoneLauncher [-Dsection=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {

    private static final int[] DRAWER_ITEMS = {R.id.nav_item_news, R.id.nav_item_favorites, R.id.nav_item_indices,
            R.id.nav_item_actions, R.id.nav_item_wallet, R.id.nav_item_widget, R.id.nav_item_ads};

    @Test
    public void launch() throws Exception {
        TestSupport.reset(TestSupport.serverUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        TestSupport.settle(3000);
        int section = Integer.getInteger("section", 0);
        if (section > 0) {
            activity.findViewById(DRAWER_ITEMS[section - 1]).performClick();
            // The drawer's closing slide never ends under Robolectric, which does not draw frames.
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
            TestSupport.settle(3000);
        }
        System.out.println(TestSupport.showScreen(activity.getWindow().getDecorView(), "target/phone.png"));
    }
}
