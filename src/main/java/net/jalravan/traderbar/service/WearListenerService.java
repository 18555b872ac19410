/*
 * Answers a wearable's "up" message by gathering three parts (the followed market index, the
 * favourite quotes and the wallet positions) and publishing them together as one Wear data item.
 * Control runs through asynchronous callbacks. updateData starts the wallet fetch directly. It
 * also calls initIndex, whose favourites update calls back onUpdate or onAnyFavoritesFound; those
 * fill the favourites and request the index, which arrives in onIndexUpdated and then buildIndex.
 * The three paths share pendingCount and the three buffers. Whichever path decrements the counter
 * to zero calls sendData, so updateData must reset them before any callback can run.
 */
package net.jalravan.traderbar.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.jalravan.traderbar.util.CClient;
import net.jalravan.traderbar.util.FavoritesManager;
import net.jalravan.traderbar.util.IndexManager;
import net.jalravan.traderbar.util.UpdateTimeUtils;
import net.jalravan.traderbar.util.WalletManager;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Index;
import net.jalravan.traderbarmodel.WalletAction;

public class WearListenerService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FavoritesManager.OnUpdateListener, IndexManager.OnIndexUpdatedListener {

    /**
     * Connected asynchronously in onCreate, awaited in onMessageReceived before a refresh, and
     * disconnected in onDestroy.
     */
    protected GoogleApiClient mGoogleApiClient;
    private Context context;
    private FavoritesManager favoritesManager;
    private ArrayList<DataMap> walletData;
    private ArrayList<DataMap> favoritesData;
    private static final String tag = WearListenerService.class.getCanonicalName();
    private ArrayList<WalletAction> walletActions;
    private ArrayList<Action> favorites;
    private WalletManager walletManager;
    private Index currentIndex;
    /**
     * Number of parts still outstanding for the current refresh. updateData resets it to 3, and
     * each of buildIndex, initFavoris and initWallet decrements it once.
     */
    private AtomicInteger pendingCount;
    private DataMap indexData;
    /**
     * Position in CClient.INDEX_ARRAY of the index to follow, read from preferences on each
     * refresh.
     */
    private int indexToFollow;
    private IndexManager indexManager;

    public void onCreate() {

        super.onCreate();
        Log.i(tag, "oncreate");
        this.context = this;
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
		favoritesManager = FavoritesManager.getInstance(this);
        walletManager = WalletManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.e(tag, "onMessageReceived");
        Log.i(tag,messageEvent.getPath());

        // Blocks for up to 30 seconds so that a refresh only starts once the client can deliver
        // its result.
        ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        if (!connectionResult.isSuccess()) {
            Log.e(tag, "Failed to connect to GoogleApiClient.");
        } else if (messageEvent.getPath().equals("up")) { // actualiser
            Log.e(tag, "dde up bien recu.");
            updateData();
        }
    }


    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(tag, "start");
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
		super.onDestroy();
        mGoogleApiClient.disconnect();


    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
    }

    @Override public void onConnected(Bundle connectionHint) {
    }

    @Override public void onConnectionSuspended(int cause) {
    }

    @Override public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Fresh buffers are created before any fetch starts, so results from an earlier refresh are
     * never mixed into this one.
     */
    public void updateData() {
        pendingCount = new AtomicInteger(3);
        indexData = new DataMap();
        favoritesData = new ArrayList<>();
        walletData = new ArrayList<>();

        initIndex();

        walletManager.update(new WalletManager.OnUpdateListener() {

            public void onUpdate(boolean isBackground) {

                // The callback ignores the update time. initWallet runs right after the request,
                // without waiting for it.
                UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {

                    public void onUpdateTime(String date) {
                    }
                }, false, context);

                initWallet();
            }

            public void onAnyWalletActionsFound() {
                 initWallet();
            }
        }, false, context, false);
    }



	/**
	 * indexManager must be assigned before the favourites update, because its listener callbacks
	 * call indexManager.updateIndex.
	 */
	public void initIndex() {

		// Defaults to 5 when the preference is unset. A stored value outside CClient.INDEX_ARRAY
		// throws ArrayIndexOutOfBoundsException on the next line.
		indexToFollow = context.getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).getInt("index_to_follow", 5);
		indexManager = new IndexManager(CClient.INDEX_ARRAY[indexToFollow]);
		favoritesManager.update(this, false, this.context, false);

	}


    /**
     * When no index has arrived, nothing is written and the counter is not decremented, so no data
     * item is sent for this refresh.
     */
    public void buildIndex() {

        if (currentIndex != null) {

            Log.i(tag, "buildindex");
             indexData.putString("title", currentIndex.getName());
            indexData.putString("points", String.valueOf(currentIndex.getPoints()));
            indexData.putString("variation", currentIndex.getVariationToString());
            // The current time makes each put differ from the last one, since the data layer only
            // reports items whose content changed.
            indexData.putString("timestamp", new Date().toString());
            Log.i(tag, currentIndex.getName());

            // Example: the counter starts at 3, the wallet and favourites bring it to 1, and this
            // decrement reaches 0 and sends.
            if (pendingCount.decrementAndGet() == 0) {
                sendData();
            }
        }
    }

    /**
     * Builds one DataMap per non-null favourite, with the price formatted for the device language.
     * An empty list still decrements the counter, so an empty "/fav/" list is sent.
     */
    public void initFavoris() {
        favorites = favoritesManager.getFavorites();
        Log.i("TTT","initfav");
        Log.i("TTT","size wallet1 " + favorites.size());

        for (Action action : favorites) {
            DataMap map = new DataMap();

            if (action != null) {

                Log.i(tag, action.getName() + action.getVariationToString());
                map.putString("title", action.getName());
                map.putString("price", action.getPrice().toString(Locale.getDefault().getLanguage()));
                map.putString("variation", action.getVariationToString());
                favoritesData.add(map);
                // The timestamp still reaches the sent data even though it is added after the map,
                // because the list holds the same DataMap object.
                map.putString("timestamp", new Date().toString());
            }
        }

        if (pendingCount.decrementAndGet() == 0) {
            sendData();
        }
    }

    /**
     * For wallet rows the "price" key carries the profit variation and "variation" the value
     * variation, mirroring the keys used for favourites.
     */
    public void initWallet() {

		Log.i(tag, "initwallet");
		walletActions = walletManager.getWalletActions();

        Log.i(tag,"size wallet1 " + walletActions.size());

        for (WalletAction action: walletActions) {
            DataMap map = new DataMap();
			if(action!=null) {
				map.putString("title", action.getName());
				map.putString("price", action.getVarProfitToString());
				map.putString("variation", action.getVarValueToString());
				walletData.add(map);
				map.putString("timestamp", new Date().toString());
			}
        }
        Log.i(tag,"size wallet2 " + walletData.size());

        if (pendingCount.decrementAndGet() == 0) {
            sendData();
            }
    }



    /**
     * Packs all three parts into a single item at "/actions/" under "/wal/", "/fav/" and "/ind/".
     * If the client is not connected, the item is silently dropped, and the put's result is never
     * awaited.
     */
    protected void sendData() {
        Log.i(tag,"sendData");
        PutDataMapRequest dataMap = PutDataMapRequest.create("/actions/");
        dataMap.getDataMap().putDataMapArrayList("/wal/", walletData);
        dataMap.getDataMap().putDataMapArrayList("/fav/", favoritesData);
        dataMap.getDataMap().putDataMap("/ind/", indexData);
        if (mGoogleApiClient.isConnected()) {
            Wearable.DataApi.putDataItem(mGoogleApiClient, dataMap.asPutDataRequest());
        }
    }


    /**
     * Requests the index first; its result comes back later through onIndexUpdated, while the
     * favourites are filled at once.
     */
    @Override
    public void onUpdate(boolean isBackground) {
        Log.i("TTT","onup");
        indexManager.updateIndex(this, context, false);
		initFavoris();
    }

    @Override
    public void onAnyFavoritesFound() {
        Log.i("TTT","onfavfound");
        indexManager.updateIndex(this, context, false);
		initFavoris();
    }

    /**
     * buildIndex waits for the update-time lookup to finish; the date itself is only logged.
     */
    @Override
    public void onIndexUpdated(Index index) {

        currentIndex = index;

        UpdateTimeUtils.getDateUpdate(new UpdateTimeUtils.OnUpdateTimeListener() {

            public void onUpdateTime(String date) {
                buildIndex();
                Log.d("Widget", date);
            }
        }, false, context);
    }
}
