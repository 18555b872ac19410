/*
 * Keeps the home-screen widget current. Each start, or each time the screen turns on, rebuilds the
 * view objects. If a widget instance exists, it waits five seconds and then refreshes favourites.
 * That refresh triggers an index fetch, and the fetched index plus the update time feed
 * buildUpdate. buildUpdate renders the index header, up to 38 component rows sorted by name and
 * the favourite rows into one RemoteViews, and pushes it to every instance. currentIndex and the
 * other fields are shared state between these callbacks.
 */
package net.jalravan.traderbar.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.util.CClient;
import net.jalravan.traderbar.util.FavoritesManager;
import net.jalravan.traderbar.util.IndexManager;
import net.jalravan.traderbar.util.UpdateTimeUtils;
import net.jalravan.traderbar.widget.WidgetProvider;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Index;

public class WidgetService extends Service implements FavoritesManager.OnUpdateListener, IndexManager.OnIndexUpdatedListener {

    private FavoritesManager favoritesManager;
    private AppWidgetManager appWidgetManager;
    private RemoteViews remoteViews;
    private ComponentName widgetComponent;
    private Context context;
    private Index currentIndex;
    private int indexToFollow;
    private BroadcastReceiver screenReceiver;
    private IndexManager indexManager;
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Screen on/off broadcasts are only delivered to receivers registered at runtime, so the
     * receiver is registered here rather than declared. Screen-on reruns onStartCommand with a
     * null intent to force a refresh.
     */
    public void onCreate() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new BroadcastReceiver() {
            public void onReceive(Context ctx, Intent intent) {
                if (intent.getAction().equals(
                        Intent.ACTION_SCREEN_OFF)) {
                    Log.v("screenoffReceiver", "SCREEN OFF");
                } else if (intent.getAction().equals(
                        Intent.ACTION_SCREEN_ON)) {
                    Log.v("screenoffReceiver", "SCREEN ON");
                    WidgetService.this.onStartCommand(null, 0, 0);
                }
            }
        };
        registerReceiver(screenReceiver, filter);
        super.onCreate();
    }

    /**
     * Unregisters the receiver that onCreate always registers.
     */
    public void onDestroy() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    /**
     * Re-reads the followed index on every start, so a changed preference takes effect on the next
     * screen-on or widget start.
     */
    public int onStartCommand(Intent fromWidget, int flags, int startId) {

        context = this;
        favoritesManager = FavoritesManager.getInstance(this);
        appWidgetManager = AppWidgetManager.getInstance(this);

        indexToFollow = context.getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).getInt("index_to_follow", 5);
        indexManager = new IndexManager(CClient.INDEX_ARRAY[indexToFollow]);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        widgetComponent = new ComponentName(context, WidgetProvider.class);

        // With no widget placed there is nothing to draw, so no fetch is scheduled.
        if (hasWidgetOnHomeScreen()) {
            Handler handler = new Handler();
            // The Handler is bound to the thread running onStartCommand. After a 5000 ms delay,
            // this service becomes the favourites listener.
            handler.postDelayed(new Runnable() {

                public void run() {
                    favoritesManager.update(WidgetService.this, false, context, false);
                }
            }, 5000);
        }

        return super.onStartCommand(fromWidget, flags, startId);
    }

    /**
     * Only reached from onIndexUpdated after currentIndex is set; updateViews dereferences it. A
     * fresh RemoteViews is built each time so no stale row text carries over, then every widget id
     * receives it in one call.
     */
    public void buildUpdate(String lastUpdate) {

        favoritesManager = FavoritesManager.getInstance(this);
        remoteViews = new RemoteViews(getPackageName(), R.layout.widget);
        updateViews(lastUpdate, currentIndex);
        updateFavorites();
        widgetComponent = new ComponentName(this, WidgetProvider.class);

        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(widgetComponent), remoteViews);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateViews(String lastUpdate, Index index) {

        RemoteViews packedWidget = new RemoteViews(context.getPackageName(), R.layout.widget);

        // Views are looked up by name because the row ids are numbered. getIdentifier returns 0
        // when a name does not exist in the layout.
        remoteViews.setViewVisibility(context.getResources().getIdentifier("layout_widget", "id", context.getPackageName()), View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loader_cac, View.INVISIBLE);
        // Empties the container, then adds a new copy of the widget layout as its only child.
        remoteViews.removeAllViews(R.id.widget_container);
        remoteViews.addView(R.id.widget_container, packedWidget);

        Intent openMainActivity = new Intent(context, MainActivity.class);
        openMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the widget opens MainActivity as the root of a new, cleared task.
        PendingIntent pendingOpenIntent = PendingIntent.getActivity(context, 0, openMainActivity, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.parent_layout_widget, pendingOpenIntent);

        // Update widget text
        if (lastUpdate.split("\\s+").length > 2) {
            remoteViews.setTextViewText(context.getResources().getIdentifier("btRefresh", "id", context.getPackageName()), lastUpdate.split("\\s+")[1] + " " + lastUpdate.split("\\s+")[2]);
        } else {
            remoteViews.setTextViewText(context.getResources().getIdentifier("btRefresh", "id", context.getPackageName()), lastUpdate);
        }

        remoteViews.setTextViewText(context.getResources().getIdentifier("title_widget", "id", context.getPackageName()), index.getName());
        remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_widget_point", "id", context.getPackageName()), String.valueOf(index.getPoints()));
        remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_widget_variation", "id", context.getPackageName()), index.getVariationToString());
        // A variation of exactly 0 counts as a rise: green colour and the up arrow.
        remoteViews.setTextColor(context.getResources().getIdentifier("lbl_widget_variation", "id", context.getPackageName()), context.getResources().getColor(index.getVariation() >= 0 ? R.color.green : R.color.red));
        remoteViews.setImageViewResource(context.getResources().getIdentifier("ic_widget_variation", "id", context.getPackageName()), index.getVariation() >= 0 ? R.drawable.up : R.drawable.down);

        ArrayList<Action> actions = index.getActions();

        // Sorts the list returned by getActions in place, by case-sensitive String order of the
        // names.
        Collections.sort(actions, new Comparator<Action>() {

            public int compare(Action action1, Action action2) {
                return compareByName(action1, action2);
            }

            public int compareByName(Action action1, Action action2) {
                return action1.getName().compareTo(action2.getName());
            }
        });

        // Update the actions on the 38 lines of the widget
        for (int i = 1; i < 39; i++) {
            if (i <= actions.size()) {
                Action action = actions.get(i - 1);

                if (action != null && !action.getName().equals("")) {
                    remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_title_widget_" + i, "id", context.getPackageName()), action.getName());
                    remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_price_widget_" + i, "id", context.getPackageName()), action.getPrice().toString(Locale.getDefault().getLanguage()));
                    remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_variation_widget_" + i, "id", context.getPackageName()), action.getVariationToString());
                    remoteViews.setViewVisibility(context.getResources().getIdentifier("ic_variation_widget_" + i, "id", context.getPackageName()), View.VISIBLE);
                    remoteViews.setImageViewResource(context.getResources().getIdentifier("ic_variation_widget_" + i, "id", context.getPackageName()), action.getVariation() >= 0 ? R.drawable.up : R.drawable.down);
                }
            } else {
                remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_title_widget_" + i, "id", context.getPackageName()), "");
                remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_price_widget_" + i, "id", context.getPackageName()), "");
                remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_variation_widget_" + i, "id", context.getPackageName()), "");
                remoteViews.setViewVisibility(context.getResources().getIdentifier("ic_variation_widget_" + i, "id", context.getPackageName()), View.INVISIBLE);
            }
        }
    }

    /**
     * Writes the favourites repeatedly across the rows, one block of n rows per outer step. With 5
     * favourites, blocks start at rows 1, 6 and so on up to 36, writing rows 1 to 39; the return
     * fires when row 40 would be reached. With none, the step is 1 and rows 1 to 38 each read "No
     * quotes".
     */
    private void updateFavorites() {

        Log.d("TAG", "Number Fav: " + favoritesManager.getCount());

        ArrayList<Action> favorites = favoritesManager.getFavorites();
        int stepId = favorites.size() == 0 ? 1 : favorites.size();
        int startIndex = 1;

        for (int index = startIndex; index < 39; index = index + stepId) {

            if (favorites.size() > 0) {
                for (int position = 0; position < favorites.size(); position++) {

                    if (index + position > 39) {
                        return;
                    }

                    Action action = favorites.get(position);

                    Log.v("ID", "<<" + "lbl_title_favorites_" + (index + position) + ">>");

                    remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_title_favorites_" + (index + position), "id", context.getPackageName()), action.getName());
                    remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_price_favorites_" + (index + position), "id", context.getPackageName()), action.getPrice().toString(Locale.getDefault().getLanguage()));
                    remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_variation_favorites_" + (index + position), "id", context.getPackageName()), action.getVariationToString());
                    remoteViews.setViewVisibility(context.getResources().getIdentifier("ic_variation_favorites_" + (index + position), "id", context.getPackageName()), View.VISIBLE);
                    remoteViews.setImageViewResource(context.getResources().getIdentifier("ic_variation_favorites_" + (index + position), "id", context.getPackageName()), action.getVariation() >= 0 ? R.drawable.up : R.drawable.down);
                }
            } else {
                remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_title_favorites_" + index, "id", context.getPackageName()), "No quotes");
                remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_price_favorites_" + index, "id", context.getPackageName()), "");
                remoteViews.setTextViewText(context.getResources().getIdentifier("lbl_variation_favorites_" + index, "id", context.getPackageName()), "");
                remoteViews.setViewVisibility(context.getResources().getIdentifier("ic_variation_favorites_" + index, "id", context.getPackageName()), View.INVISIBLE);
            }
        }
    }

    /**
     * Depends on widgetComponent, which onStartCommand assigns just before calling this.
     */
    public boolean hasWidgetOnHomeScreen() {
        return appWidgetManager.getAppWidgetIds(widgetComponent).length >= 1;
    }

    /**
     * Both favourites callbacks only start the index fetch; the widget is drawn once
     * onIndexUpdated receives the index.
     */
    @Override
    public void onUpdate(boolean isBackground) {
        indexManager.updateIndex(this, context, false);
    }

    @Override
    public void onAnyFavoritesFound() {
        indexManager.updateIndex(this, context, false);
    }

    /**
     * buildUpdate runs only after the update time is known, because that time is shown in the
     * refresh text.
     */
    @Override
    public void onIndexUpdated(Index index) {

        currentIndex = index;

        UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {

            public void onUpdateTime(String date) {

                buildUpdate(date);
                Log.d("Widget", date);
            }
        }, false, context);
    }
}
