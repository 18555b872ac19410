package net.jalravan.traderbar.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import net.jalravan.traderbar.db.ActionAdapter;
import net.jalravan.traderbar.db.IndexAdapter;
import net.jalravan.traderbar.http.HTTPRequest;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Index;
import net.jalravan.traderbarmodel.IndexList;

/**
 * The list of every index and currency with their stocks, kept in memory for all screens.
 */
public class IndexListManager {

    private static IndexList list = null;

    public boolean hasAnIndexListInMemory() {
        return list != null;
    }

    /**
     * Null until a list is loaded, and when loading failed.
     */
    public static IndexList getList() {
        return list;
    }

    /**
     * Fetches every index with its stocks and stores them. When the server can't be reached, the
     * list is rebuilt from the database. Every call asks the server, whatever the callers' flags.
     */
    public void updateIndexList(final OnIndexListUpdatedListener listener, final Context context, boolean background, boolean forced) {
        CClient.fetch(context, "/index", Arrays.asList(CClient.INDEX_ARRAY), new HTTPRequest.OnFinish() {
            @Override
            public void onSuccess(String response, HTTPRequest request) {
                ArrayList<Index> indexes = CClient.toIndexes(response);
                store(context, indexes);
                list = new IndexList(indexes);
                listener.onIndexListUpdated();
            }

            @Override
            public void onFailed(HTTPRequest request) {
                list = loadList(context);
                listener.onIndexListUpdated();
            }
        });
    }

    /**
     * Stores the indexes, then their stocks under each index's id.
     */
    static void store(Context context, ArrayList<Index> indexes) {
        IndexAdapter indexAdapter = new IndexAdapter(context, null);
        ActionAdapter actionAdapter = new ActionAdapter(context, null);
        indexAdapter.updateList(new IndexList(indexes));
        for (Index index : indexes) {
            int indexId = indexAdapter.getIndexIdWithSymbol(index.getSymbol());
            for (Action action : index.getActions()) {
                actionAdapter.updateAction(action, indexId);
            }
        }
    }

    /**
     * The stored index with its stocks, or null when it was never stored.
     */
    static Index loadIndex(Context context, String symbol) {
        IndexAdapter indexAdapter = new IndexAdapter(context, null);
        int indexId = indexAdapter.getIndexIdWithSymbol(symbol);
        return indexId < 0 ? null : indexAdapter.getIndexWithSymbol(symbol, new ActionAdapter(context, null).getActionsWithIndexID(indexId));
    }

    /**
     * One entry per symbol of INDEX_ARRAY, null where nothing is stored; null when nothing is.
     */
    private static IndexList loadList(Context context) {
        ArrayList<Index> indexes = new ArrayList<Index>();
        boolean found = false;
        for (String symbol : CClient.INDEX_ARRAY) {
            Index index = loadIndex(context, symbol);
            found = found || index != null;
            indexes.add(index);
        }
        return found ? new IndexList(indexes) : null;
    }

    public interface OnIndexListUpdatedListener {
        void onIndexListUpdated();
    }
}
