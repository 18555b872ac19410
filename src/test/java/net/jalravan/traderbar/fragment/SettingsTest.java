/*
 * Checks the settings screen of MainActivity against the test server. Choosing an index in the
 * spinner stores it under index_to_follow, shows it in the quote bar and starts WidgetService. The
 * tutorial preview opens the video, and the favorites shortcut switches to the favorites list and
 * highlights only its drawer entry.
 */
package net.jalravan.traderbar.fragment;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.service.WidgetService;
import net.jalravan.traderbar.util.YouTubeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theFollowedIndexIsKeptAndShownTheFavoritesShortcutAndTheTutorial() throws Exception {
        TestSupport.reset(TestSupport.serverUrl());
        MainActivity activity = TestSupport.startMain(6).get();
        ((Spinner) activity.findViewById(R.id.sp_index)).setSelection(7);
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.quote_bar);
        // The quote bar is filled from the server after the selection, so the test waits for its
        // first child to show the chosen index.
        TestSupport.waitFor(() -> ((TextView) bar.getChildAt(0)).getText().toString().equals("DAX 17037.35 +0.18%"));
        // The default of five is returned only when nothing is stored, so seven here proves the
        // spinner choice was saved.
        assertEquals(7, activity.getSharedPreferences("traderbarpreferences", 0).getInt("index_to_follow", 5));
        Intent service;
        // Drains the queue of started services and keeps the last one, so the widget service must
        // be the final start after the change.
        do {
            service = shadowOf(activity).getNextStartedService();
        } while (shadowOf(activity).peekNextStartedService() != null);
        assertEquals(WidgetService.class.getName(), service.getComponent().getClassName());

        String video = "http://www.youtube.com/watch?v=N2fg-CHGMro&feature=youtu.be";
        // The preview path is built from the id in the v parameter; the feature parameter plays no
        // part.
        assertEquals("http://img.youtube.com/vi/N2fg-CHGMro/0.jpg", YouTubeUtil.getPreviewImage(video));
        activity.findViewById(R.id.tuto_preview).performClick();
        assertEquals(video, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.fav_settings).performClick();
        TestSupport.waitFor(() -> TestSupport.shown(activity) instanceof ListFavoritesFragment);
        // The selected drawer entry takes the primary color, and the check on the widget entry
        // guards against every entry being colored.
        assertEquals(activity.getResources().getColor(R.color.app_primary), ((TextView) activity
                .findViewById(R.id.nav_item_favorites).findViewById(R.id.item_menu_text)).getCurrentTextColor());
        assertTrue(activity.getResources().getColor(R.color.app_primary) != ((TextView) activity
                .findViewById(R.id.nav_item_widget).findViewById(R.id.item_menu_text)).getCurrentTextColor());
    }
}
