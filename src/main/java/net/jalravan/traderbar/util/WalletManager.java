/*
 * Keeps the user's wallet positions as one shared in-memory list. The list is read from a JSON
 * array in the app preferences when the single instance is built, and saveInstance writes it back.
 * update sends every position's symbol to the server's quotes path through CClient, stores each
 * returned stock, recomputes the position's gain against the unit price paid, writes the position
 * to the database and saves the list before calling the listener. update never changes a
 * position's quantity or unit price; only its two gain fields change.
 */
package net.jalravan.traderbar.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalravan.traderbar.db.ActionAdapter;
import net.jalravan.traderbar.db.IndexAdapter;
import net.jalravan.traderbar.db.WalletAdapter;
import net.jalravan.traderbar.http.HTTPRequest;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;
import net.jalravan.traderbarmodel.WalletAction;

/**
 * The user's wallet positions, kept in the "wallet" preference across starts.
 */
public class WalletManager {

    private static WalletManager instance = null;

    private Context context;
    private ArrayList<WalletAction> walletActions = new ArrayList<WalletAction>();

    /**
     * A malformed array, or an entry missing one of the seven fields, stops the reading at that
     * entry; the positions read before it are kept.
     */
    private WalletManager(Context context) {
        this.context = context;
        try {
            JSONArray saved = new JSONArray(context.getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).getString("wallet", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject o = saved.getJSONObject(i);
                walletActions.add(new WalletAction(o.getString("name"), o.getString("symbol"),
                        new Price((float) o.getDouble("price"), o.getString("currency")), o.getInt("quantity"),
                        (float) o.getDouble("profit"), (float) o.getDouble("value")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized WalletManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, since the instance stays
            // in a static field for as long as the process runs.
            instance = new WalletManager(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<WalletAction> getWalletActions() {
        return walletActions;
    }

    public int getCount() {
        return walletActions.size();
    }

    public void removeWalletAction(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1; the
        // preferences change only when saveInstance is called.
        walletActions.remove(position);
    }

    /**
     * A stock already in the wallet is not added twice.
     */
    public void addWalletAction(WalletAction walletAction) {
        // Symbols are compared exactly. The first position added for a stock wins, and a later add
        // with another price or quantity is dropped.
        for (WalletAction held : walletActions) {
            if (held.getSymbol().equals(walletAction.getSymbol())) {
                return;
            }
        }
        walletActions.add(walletAction);
    }

    /**
     * Writes the positions, with their last gains, to the preferences.
     */
    public void saveInstance() {
        JSONArray saved = new JSONArray();
        try {
            for (WalletAction wa : walletActions) {
                // The keys match those the constructor reads back; a JSONException ends the loop,
                // and the positions put so far are still written.
                saved.put(new JSONObject().put("name", wa.getName()).put("symbol", wa.getSymbol())
                        .put("price", wa.getPriceUnit().getPrice()).put("currency", wa.getPriceUnit().getCurrency())
                        .put("quantity", wa.getQuantity()).put("profit", wa.getVarProfit()).put("value", wa.getVarValue()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).edit().putString("wallet", saved.toString()).commit();
    }

    /**
     * Fetches the quote of each position's stock, stores the stock, and computes the position's
     * gain on its unit price, in percent and in currency. With an empty wallet,
     * onAnyWalletActionsFound is called instead. Every call asks the server, whether the user
     * asked for it (userRefresh) or not.
     */
    public void update(final OnUpdateListener listener, boolean background, Context context, boolean userRefresh) {
        if (walletActions.isEmpty()) {
            listener.onAnyWalletActionsFound();
            return;
        }
        ArrayList<String> symbols = new ArrayList<String>();
        for (WalletAction wa : walletActions) {
            symbols.add(wa.getSymbol());
        }
        final Context appContext = context.getApplicationContext();
        CClient.fetch(appContext, "/quotes", symbols, new HTTPRequest.OnFinish() {
            @Override
            public void onSuccess(String response, HTTPRequest request) {
                HashMap<String, String[]> quotes = CClient.readQuotes(response);
                ActionAdapter actionAdapter = new ActionAdapter(appContext, null);
                IndexAdapter indexAdapter = new IndexAdapter(appContext, null);
                WalletAdapter walletAdapter = new WalletAdapter(appContext, null);
                // The loop runs over the list as it stands when the answer arrives. A position
                // whose symbol is missing from the answer keeps its last gains.
                for (int i = 0; i < walletActions.size(); i++) {
                    WalletAction wa = walletActions.get(i);
                    String[] quote = quotes.get(wa.getSymbol());
                    if (quote != null) {
                        Action action = CClient.toAction(quote);
                        // The stock's row is written first, so getActionIdWithSymbol below can
                        // find its id for the wallet row.
                        actionAdapter.updateAction(action, indexAdapter.getIndexIdWithSymbol(quote[6]));
                        float unit = wa.getPriceUnit().getPrice();
                        // For example, with a unit price of 10, a new price of 12.5 and a quantity
                        // of 4, the gain is 2.5, varProfit is 25 (percent) and varValue is 10 in
                        // currency. A unit price of 0 gives an infinite or NaN percent.
                        float gain = action.getPrice().getPrice() - unit;
                        wa = new WalletAction(wa.getName(), wa.getSymbol(), wa.getPriceUnit(), wa.getQuantity(),
                                gain / unit * 100, gain * wa.getQuantity());
                        walletActions.set(i, wa);
                        walletAdapter.updateWalletAction(wa, actionAdapter.getActionIdWithSymbol(wa.getSymbol()));
                    }
                }
                // Saving comes first, so the preferences already hold the new gains when the
                // listener is told.
                saveInstance();
                listener.onUpdate(true);
            }

            @Override
            public void onFailed(HTTPRequest request) {
                // Nothing in memory or storage changes when the request fails; the listener only
                // learns there was no update.
                listener.onUpdate(false);
            }
        });
    }

    public interface OnUpdateListener {
        void onUpdate(boolean updated);

        void onAnyWalletActionsFound();
    }
}
