package net.jalravan.traderbar.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.jalravan.traderbar.http.HTTPRequest;
import net.jalravan.traderbarmodel.Index;

/**
 * One index, known by its symbol, that fetches its quote and its stocks from the server.
 */
public class IndexManager extends Index {

    private static HashMap<String, IndexManager> instances = new HashMap<String, IndexManager>();

    public IndexManager(String symbol) {
        super(null, symbol, 0, 0);
    }

    /**
     * The symbols of every index and currency, in the order of R.array.indexList.
     */
    public static String[] getIndexList() {
        return CClient.INDEX_ARRAY;
    }

    /**
     * One manager per symbol.
     */
    public static synchronized IndexManager getInstance(String symbol) {
        if (!instances.containsKey(symbol)) {
            instances.put(symbol, new IndexManager(symbol));
        }
        return instances.get(symbol);
    }

    /**
     * Fetches the index with its stocks and stores them. When the server can't be reached, the
     * stored index is given instead; with none stored, the listener is not called. Every call
     * asks the server, in the background or not.
     */
    public void updateIndex(final OnIndexUpdatedListener listener, final Context context, boolean background) {
        CClient.fetch(context, "/index", Collections.singletonList(getSymbol()), new HTTPRequest.OnFinish() {
            @Override
            public void onSuccess(String response, HTTPRequest request) {
                ArrayList<Index> indexes = CClient.toIndexes(response);
                IndexListManager.store(context, indexes);
                deliver(indexes.isEmpty() ? null : indexes.get(0));
            }

            @Override
            public void onFailed(HTTPRequest request) {
                deliver(IndexListManager.loadIndex(context, getSymbol()));
            }

            private void deliver(Index index) {
                if (index != null) {
                    listener.onIndexUpdated(index);
                }
            }
        });
    }

    public interface OnIndexUpdatedListener {
        void onIndexUpdated(Index index);
    }
}
