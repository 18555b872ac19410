/*
 * Keeps the user's favorite stocks as one shared in-memory list. The list is read from a JSON
 * array in the app preferences when the single instance is built, and saveInstance writes it back.
 * Callers add or remove entries; update then fetches fresh quotes for all their symbols through
 * CClient, replaces each matched entry, stores the stocks in the database and saves the list
 * before telling the listener. getFavorites hands out that same list, so changes made through it
 * are what gets saved.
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
import net.jalravan.traderbar.http.HTTPRequest;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;

/**
 * The user's favorite stocks, kept in the "favorites" preference across starts.
 */
public class FavoritesManager {

    private static FavoritesManager instance = null;

    private Context context;
    private ArrayList<Action> favorites = new ArrayList<Action>();

    /**
     * A malformed array, or an entry missing one of the five fields, stops the reading at that
     * entry; the favorites read before it are kept and the rest are dropped.
     */
    private FavoritesManager(Context context) {
        this.context = context;
        try {
            JSONArray saved = new JSONArray(context.getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).getString("favorites", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject o = saved.getJSONObject(i);
                favorites.add(new Action(o.getString("name"), o.getString("symbol"), (float) o.getDouble("variation"),
                        new Price((float) o.getDouble("price"), o.getString("currency"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized FavoritesManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, since the instance stays
            // in a static field for as long as the process runs.
            instance = new FavoritesManager(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<Action> getFavorites() {
        return favorites;
    }

    public int getCount() {
        return favorites.size();
    }

    public void removeFavorites(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1; the
        // preferences change only when saveInstance is called.
        favorites.remove(position);
    }

    /**
     * A stock already among the favorites is not added twice.
     */
    public void addFavorite(Action action) {
        // Symbols are compared exactly, so the same symbol in another case counts as a new stock.
        for (Action favorite : favorites) {
            if (favorite.getSymbol().equals(action.getSymbol())) {
                return;
            }
        }
        favorites.add(action);
    }

    /**
     * Writes the favorites, with their last quotes, to the preferences.
     */
    public void saveInstance() {
        JSONArray saved = new JSONArray();
        try {
            for (Action action : favorites) {
                // The keys match those the constructor reads back; a JSONException ends the loop,
                // and the entries put so far are still written.
                saved.put(new JSONObject().put("name", action.getName()).put("symbol", action.getSymbol())
                        .put("variation", action.getVariation()).put("price", action.getPrice().getPrice())
                        .put("currency", action.getPrice().getCurrency()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.getSharedPreferences("traderbarpreferences", Context.MODE_PRIVATE).edit().putString("favorites", saved.toString()).commit();
    }

    /**
     * Refreshes the quotes of the favorites from the server and stores them. With no favorites,
     * onAnyFavoritesFound is called instead. Every call asks the server, whether the user asked
     * for it (userRefresh) or not.
     */
    public void update(final OnUpdateListener listener, boolean background, Context context, boolean userRefresh) {
        if (favorites.isEmpty()) {
            listener.onAnyFavoritesFound();
            return;
        }
        ArrayList<String> symbols = new ArrayList<String>();
        for (Action action : favorites) {
            symbols.add(action.getSymbol());
        }
        final Context appContext = context.getApplicationContext();
        CClient.fetch(appContext, "/quotes", symbols, new HTTPRequest.OnFinish() {
            @Override
            public void onSuccess(String response, HTTPRequest request) {
                HashMap<String, String[]> quotes = CClient.readQuotes(response);
                ActionAdapter actionAdapter = new ActionAdapter(appContext, null);
                IndexAdapter indexAdapter = new IndexAdapter(appContext, null);
                // The loop runs over the list as it stands when the answer arrives, looking each
                // entry up by symbol. For example, with favorites A and B and an answer holding
                // only A, A becomes a fresh stock with the server's name, price and variation,
                // while B keeps its old quote.
                for (int i = 0; i < favorites.size(); i++) {
                    String[] quote = quotes.get(favorites.get(i).getSymbol());
                    if (quote != null) {
                        favorites.set(i, CClient.toAction(quote));
                        // quote[6] is the symbol of the stock's index, whose database id the stock
                        // is stored under.
                        actionAdapter.updateAction(favorites.get(i), indexAdapter.getIndexIdWithSymbol(quote[6]));
                    }
                }
                // Saving comes first, so the preferences already hold the new quotes when the
                // listener is told.
                saveInstance();
                listener.onUpdate(true);
            }

            @Override
            public void onFailed(HTTPRequest request) {
                listener.onUpdate(false);
            }
        });
    }

    public interface OnUpdateListener {
        void onUpdate(boolean updated);

        void onAnyFavoritesFound();
    }
}
