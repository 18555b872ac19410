/*
 * Places a home-screen widget through ShadowAppWidgetManager and runs the WidgetService start that
 * placing it records. It checks the followed index, its colored variation and arrow, its stocks
 * sorted by name, the empty favorites slot, the update time and the tap that opens MainActivity.
 * It then changes the followed index, adds a favorite and sends screen-on, and expects the widget
 * to show both with a single nested layout.
 */
package net.jalravan.traderbar.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.TestSupport;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.service.WidgetService;
import net.jalravan.traderbar.util.FavoritesManager;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    /**
     * Resolves an id from its resource name in the net.jalravan.traderbar package and finds that
     * view in the widget.
     */
    private static View view(View widget, String idName) {
        return widget.findViewById(widget.getResources().getIdentifier(idName, "id", "net.jalravan.traderbar"));
    }

    private static String text(View widget, String idName) {
        return ((TextView) view(widget, idName)).getText().toString();
    }

    @Test
    public void thePlacedWidgetShowsTheFollowedIndexItsStocksTheFavoritesAndOpensTheApp() throws Exception {
        Application app = TestSupport.start(TestSupport.serverUrl());
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        // Placing the widget starts WidgetService; Robolectric only records that start, so the
        // test builds the service from the recorded intent and runs its start command.
        int widgetId = home.createWidget(WidgetProvider.class, R.layout.widget);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WidgetService.class, started).create().startCommand(0, 1);

        View widget = home.getViewFor(widgetId);
        // The widget shows the default followed index once the service's update ends.
        TestSupport.waitFor(() -> text(widget, "title_widget").equals("CAC 40"));
        assertEquals("7689.72", text(widget, "lbl_widget_point"));
        assertEquals("-0.27%", text(widget, "lbl_widget_variation"));
        // A negative variation is shown in red with the down arrow.
        assertEquals(app.getResources().getColor(R.color.red), ((TextView) view(widget, "lbl_widget_variation")).getCurrentTextColor());
        assertEquals(R.drawable.down, shadowOf(((ImageView) view(widget, "ic_widget_variation")).getDrawable()).getCreatedFromResId());
        // Five stock slots sorted by name; this index has four stocks, so the fifth stays empty.
        String[] byName = {"Airbus", "LVMH", "Sanofi", "TotalEnergies", ""};
        for (int i = 0; i < byName.length; i++) {
            assertEquals(byName[i], text(widget, "lbl_title_widget_" + (i + 1)));
        }
        // With no favorites yet, the first favorite slot shows the placeholder.
        assertEquals("No quotes", text(widget, "lbl_title_favorites_1"));
        // The refresh button shows the update time as two digits, two digits and four digits, then
        // hours and minutes.
        assertTrue(text(widget, "btRefresh").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));

        // Clicking the widget body opens MainActivity.
        widget.findViewById(R.id.parent_layout_widget).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Another followed index and a favorite: the screen turning on refreshes the widget.
        app.getSharedPreferences("traderbarpreferences", 0).edit().putInt("index_to_follow", 1).commit();
        FavoritesManager.getInstance(app).addFavorite(new Action("LVMH", "MC.PA", 0, new Price(0, "EUR")));
        // Screen-on triggers a refresh that picks up the new followed index and the favorite.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestSupport.waitFor(() -> text(widget, "title_widget").equals("Dow Jones"));
        assertEquals("LVMH", text(widget, "lbl_title_favorites_1"));
        assertEquals("812.40 EUR", text(widget, "lbl_price_favorites_1"));
        // Each update clears the container before it nests the layout's copy.
        assertEquals(1, ((ViewGroup) widget.findViewById(R.id.widget_container)).getChildCount());
    }
}
