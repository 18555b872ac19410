/*
 * Robolectric tests of the phone app's main screen. Each test starts from TestSupport.reset, which
 * clears the previous test's singletons and points the app at the test server. It then launches
 * MainActivity through TestSupport.startMain, which waits until a real section has replaced
 * DefaultFragment. The tests cover drawer navigation and its highlight, the section restored at
 * the next start, the quote bar built from the followed index, favorites and wallet, the About
 * screen, and the application's tracker cache.
 */
package net.jalravan.traderbar.activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.application.TraderBarApplication;
import net.jalravan.traderbar.fragment.AboutFragment;
import net.jalravan.traderbar.fragment.ListFavoritesFragment;
import net.jalravan.traderbar.fragment.ListIndexDevisesFragment;
import net.jalravan.traderbar.fragment.ListWalletFragment;
import net.jalravan.traderbar.fragment.SettingsWidgetFragment;
import net.jalravan.traderbar.fragment.SlidingActionsFragment;
import net.jalravan.traderbar.fragment.SlidingNewsFragment;
import net.jalravan.traderbar.util.FavoritesManager;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Uses reset rather than start, so no database is opened before the activity under test
        // starts.
        TestSupport.reset(TestSupport.serverUrl());
    }

    private static int itemColor(MainActivity activity, int itemId) {
        // The text colour of a drawer entry's label, read from its item_menu_text child; the test
        // compares it with app_primary to tell which entry is highlighted.
        return ((TextView) activity.findViewById(itemId).findViewById(R.id.item_menu_text)).getCurrentTextColor();
    }

    @Test
    public void drawerSectionsTheirHighlightTheLastOneAtTheNextStartAndTheUpdateLabel() {
        // startMain(2) stores back_from as 2, and the app opens on the favorites section, as the
        // next line checks.
        ActivityController<MainActivity> controller = TestSupport.startMain(2);
        MainActivity activity = controller.get();
        assertTrue(TestSupport.shown(activity) instanceof ListFavoritesFragment);

        // items and sections are parallel arrays: clicking items[i] must show an instance of
        // sections[i].
        int[] items = {R.id.nav_item_news, R.id.nav_item_favorites, R.id.nav_item_indices, R.id.nav_item_actions,
                R.id.nav_item_wallet, R.id.nav_item_widget};
        Class<?>[] sections = {SlidingNewsFragment.class, ListFavoritesFragment.class, ListIndexDevisesFragment.class,
                SlidingActionsFragment.class, ListWalletFragment.class, SettingsWidgetFragment.class};
        int primary = activity.getResources().getColor(R.color.app_primary);
        // For each entry, after a click and 300 ms of looper time, the matching section shows, the
        // action bar title equals the activity title, the clicked label is in app_primary and the
        // next label is not; (i + 1) % items.length wraps, so for the widget entry, index 5, the
        // check falls on index 0, news.
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            TestSupport.settle(300);
            assertTrue(sections[i].isInstance(TestSupport.shown(activity)));
            assertEquals(activity.getTitle(), activity.getSupportActionBar().getTitle());
            assertEquals(primary, itemColor(activity, items[i]));
            assertNotEquals(primary, itemColor(activity, items[(i + 1) % items.length]));
        }

        // Ends on the indices section, so that its load also fills the drawer's last-update label.
        activity.findViewById(R.id.nav_item_indices).performClick();
        TestSupport.waitFor(() -> TestSupport.shown(activity) instanceof ListIndexDevisesFragment);
        TextView label = (TextView) activity.findViewById(R.id.nav_item_last_update);
        TestSupport.waitFor(() -> label.getText().toString().startsWith("Updated "));
        // Full teardown, so the section restored below comes only from what this activity stored.
        controller.pause().stop().destroy();

        // 0 writes no back_from, so the section shown is the one the previous activity left: the
        // indices list.
        MainActivity next = TestSupport.startMain(0).get();
        assertTrue(TestSupport.shown(next) instanceof ListIndexDevisesFragment);
    }

    @Test
    public void theQuoteBarShowsTheFollowedIndexTheFavoritesAndTheWallet() {
        // The favorite is stored before the activity starts, so the quote bar has it from its
        // first build.
        FavoritesManager.getInstance(RuntimeEnvironment.getApplication())
                .addFavorite(new Action("LVMH", "MC.PA", -1.5f, new Price(800f, "EUR")));
        MainActivity activity = TestSupport.startMain(6).get();
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.quote_bar);
        // The first child is the followed index, with values from the server; waitFor covers its
        // asynchronous load.
        TestSupport.waitFor(() -> ((TextView) bar.getChildAt(0)).getText().toString().equals("CAC 40 7689.72 -0.27%"));
        TextView favorite = (TextView) bar.getChildAt(1);
        // The stored price 800 and variation -1.5 are shown with two decimals; with the variation
        // at -1.5 the text is drawn in the red colour.
        assertEquals("LVMH 800.00 EUR -1.50%", favorite.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), favorite.getCurrentTextColor());
        // Exactly two children, index and favorite: the empty wallet adds no entry.
        assertEquals(2, bar.getChildCount());
    }

    @Test
    public void aboutKeepsTheReadabilityBoxAndSupportOpensAMail() {
        MainActivity activity = TestSupport.startMain(2).get();
        // About is opened from the options menu, not from the drawer.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        TestSupport.settle(300);
        assertTrue(TestSupport.shown(activity) instanceof AboutFragment);
        activity.findViewById(R.id.cb_readability).performClick();
        // Ticking the box writes readability as true to traderbarpreferences straight away.
        assertTrue(activity.getSharedPreferences("traderbarpreferences", 0).getBoolean("readability", false));

        activity.findViewById(R.id.support).performClick();
        // Support starts an ACTION_SENDTO activity with a mailto URI.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.org", mail.getDataString());
    }

    @Test
    public void oneTrackerPerNameIsKept() {
        TraderBarApplication app = (TraderBarApplication) RuntimeEnvironment.getApplication();
        // getTracker keeps one tracker per TrackerName: the same name returns the same object, and
        // two names return different ones.
        assertSame(app.getTracker(TraderBarApplication.TrackerName.APP_TRACKER),
                app.getTracker(TraderBarApplication.TrackerName.APP_TRACKER));
        assertNotSame(app.getTracker(TraderBarApplication.TrackerName.GLOBAL_TRACKER),
                app.getTracker(TraderBarApplication.TrackerName.ECOMMERCE_TRACKER));
    }
}
