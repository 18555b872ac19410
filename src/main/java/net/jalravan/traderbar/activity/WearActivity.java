/*
 * Shows a watch screen that asks the paired phone for market data and fills a paged grid once all
 * of it has arrived. After the Google API client connects, onConnected registers the data and
 * message listeners and calls requestData, which resets a countdown to three, shows the progress
 * bar and sends an "up" message to every connected node on a background thread. Changed data items
 * under "/actions/" are split into an index, a favorites list and a watchlist. Each handler stores
 * its result and decrements the shared counter, and the one that reaches zero builds the pager
 * adapter and swaps the spinner for the pager.
 */
package net.jalravan.traderbar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.adapter.FollowedPagesAdapter;
import net.jalravan.traderbar.model.FollowedIndex;
import net.jalravan.traderbar.model.FollowedStock;

public class WearActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener, MessageApi.MessageListener {

    private ProgressBar progressBar;
    private GridViewPager pager;
    private DotsPageIndicator pageIndicator;
    private GoogleApiClient apiClient;
    private static final String TAG = WearActivity.class.getCanonicalName();
    /**
     * The three results below are filled by handleIndex, handleFavorites and handleWatchlist, and
     * read together only by populatePager.
     */
    private FollowedIndex followedIndex;
    private ArrayList<FollowedStock> stocks;
    private ArrayList<FollowedStock> watchlist;
    /**
     * Reset to three by requestData and decremented once by each handler call, so the handler that
     * brings it to zero fills the pager.
     */
    private AtomicInteger pendingCount;
    private TextView textView;

    /**
     * Passes whatever the three handlers last stored to a new adapter, then hides the spinner and
     * shows the pager.
     */
    private void populatePager() {
        Log.i(TAG, "finish");
        pager.setAdapter(new FollowedPagesAdapter(getApplicationContext(), getFragmentManager(), followedIndex, stocks, watchlist));
        progressBar.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    /**
     * The counter is reset before the request goes out, so replies to this round count against a
     * fresh total.
     */
    public void requestData() {
        // index, favorites and watchlist must all arrive before the pager is filled
        pendingCount = new AtomicInteger(3);

        if(progressBar.getVisibility() == View.GONE)
            progressBar.setVisibility(View.VISIBLE);
        if(pager.getVisibility() == View.VISIBLE)
            pager.setVisibility(View.GONE);
        // The same string is used as message path and payload; the call returns at once because
        // sending happens on another thread.
        sendMessage("up", "up");
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Listeners are added before requestData so that the phone's reply reaches a registered
        // listener.
        Wearable.DataApi.addListener(apiClient, this);
        Wearable.MessageApi.addListener(apiClient, this);
        Log.i(TAG, "onconnect");
        requestData();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        Log.i(TAG, "ondatachanged");
        Iterator<DataEvent> dataEvents = dataEventBuffer.iterator();
        while (dataEvents.hasNext()) {
            DataEvent dataEvent = dataEvents.next();

            // Deleted items are ignored. Only paths under "/actions/" carry the data.
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED && dataEvent.getDataItem().getUri().getPath().startsWith("/actions/")) {
                Log.i(TAG, "index");
                // Each matching item may carry any subset of the three sections, and each section
                // present counts once toward the countdown.
                handleDataMap(DataMapItem.fromDataItem(dataEvent.getDataItem()));
            }
        }
    }

    public void handleIndex(DataMap dataItem) {

        followedIndex = parseIndex(dataItem);

        if (pendingCount.decrementAndGet() == 0) {
            populatePager();
        }
    }

    /**
     * Example: an item holding only "/ind/" and "/fav/" lowers the counter from 3 to 1, and the
     * pager waits for a later "/wal/".
     */
    public void handleDataMap(DataMapItem dataMapItem) {
        DataMap ind = dataMapItem.getDataMap().getDataMap("/ind/");
        ArrayList<DataMap> fav = dataMapItem.getDataMap().getDataMapArrayList("/fav/");
        ArrayList<DataMap> wal = dataMapItem.getDataMap().getDataMapArrayList("/wal/");
        if (ind != null)
            handleIndex(ind);
        if (fav != null)
            handleFavorites(fav);
        if (wal != null)
            handleWatchlist(wal);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

    }

    /**
     * The connected-node lookup and each send call await() and block, so they run on a new thread
     * instead of the UI thread. With no connected nodes the loop sends nothing.
     */
    protected void sendMessage(final String path, final String text) {
        Log.e(TAG, "Send Message to Smartphone.");
        new Thread(new Runnable() {
            public void run() {
                NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(
                        WearActivity.this.apiClient).await();
                List<Node> nodes = result.getNodes();
                for (Node node : nodes) {
                    // Nodes are sent to one at a time; each send finishes before the next starts.
                    Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, text.getBytes()).await();
                    Log.e(TAG, "Node : " + node.toString());
                }
            }
        }).start();
    }

    public void handleFavorites(List<DataMap> items) {
        // A new list replaces the old one, so a repeated delivery does not duplicate entries.
        stocks = new ArrayList<FollowedStock>();
        for (DataMap item : items) {
            FollowedStock stock = parseStock(item);
            stocks.add(stock);
        }
        if (pendingCount.decrementAndGet() == 0) {
            populatePager();
        }
    }

    /**
     * Trend comes from the sign of the variation text: "-0.45%" gives 0, while "+1.20%" or any
     * text not starting with "-" gives 1.
     */
    public FollowedIndex parseIndex(DataMap data) {
        FollowedIndex index = new FollowedIndex(
                data.getString("title"),
                data.getString("points"),
                data.getString("variation"),
                data.getString("variation").startsWith("-") ? 0 : 1
        );
        Log.i(TAG, data.getString("title"));
        return index;
    }

    public void handleWatchlist(List<DataMap> items) {
        // Built fresh on each call, like the favorites list.
        watchlist = new ArrayList<>();
        for (DataMap item : items) {
            FollowedStock stock = parseStock(item);
            watchlist.add(stock);

        }
        if (pendingCount.decrementAndGet() == 0) {
            populatePager();
        }
    }

    /**
     * Same parsing as parseIndex, except the value is read from "price" instead of "points".
     */
    public FollowedStock parseStock(DataMap data) {
        FollowedStock stock = new FollowedStock(
                data.getString("title"),
                data.getString("price"),
                data.getString("variation"),
                data.getString("variation").startsWith("-") ? 0 : 1
        );
        Log.i(TAG, data.getString("title"));
        return stock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);
        textView = (TextView) findViewById(R.id.text);
        if (textView == null)
            Log.i(TAG, "text");
        progressBar = (ProgressBar) findViewById(R.id.progress);
        pager = (GridViewPager) findViewById(R.id.pager);
        pageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
        // Ties the dots to the pager so they follow its page changes.
        pageIndicator.setPager(pager);

        // The client is only built here. It connects in onStart, and listeners are added in
        // onConnected; onStop removes them and disconnects.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The pair of onStart's connect. Listeners are removed while the client is still
        // connected, before the disconnect.
        Wearable.DataApi.removeListener(apiClient, this);
        Wearable.MessageApi.removeListener(apiClient, this);
        apiClient.disconnect();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onresume");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting is asynchronous; onConnected then runs requestData, so each return to the
        // foreground fetches the data again.
        apiClient.connect();
        Log.i(TAG, "onStart");
    }
}
