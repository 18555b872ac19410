package net.jalravan.traderbar;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import net.jalravan.traderbar.service.WidgetService;
import net.jalravan.traderbar.widget.WidgetProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: places the widget on Robolectric's home screen, against the stand-in server, runs
 * the service its provider starts, prints what the widget shows and writes target/widget.png.
 * Run: mvn -B -q test -Dtest=WidgetLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetLauncher {

    @Test
    public void launch() throws Exception {
        Application app = TestSupport.start(TestSupport.serverUrl());
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = home.createWidget(WidgetProvider.class, R.layout.widget);
        Robolectric.buildService(WidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.settle(8000);
        View widget = home.getViewFor(widgetId);
        widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        System.out.println(TestSupport.showScreen(widget, "target/widget.png"));
    }
}
