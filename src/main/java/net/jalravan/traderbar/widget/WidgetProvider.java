/*
 * Answers each home-screen widget update by starting WidgetService.
 */
package net.jalravan.traderbar.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import net.jalravan.traderbar.service.WidgetService;

/**
 * The home-screen widget. WidgetService fills it.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The appWidgetIds are not passed on; the service gets a bare intent.
        context.startService(new Intent(context, WidgetService.class));
    }
}
