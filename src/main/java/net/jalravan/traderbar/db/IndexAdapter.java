package net.jalravan.traderbar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.ArrayList;

import net.jalravan.traderbar.util.CClient;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Index;
import net.jalravan.traderbarmodel.IndexList;

/**
 * Reads and writes traderindex rows through the shared DBOpenHelper database.
 */
public class IndexAdapter {

    private SQLiteDatabase database;

    /**
     * Constructeur de la classe IndexAdapter
     */
    public IndexAdapter(Context context, Handler handler) {
        this.database = DBOpenHelper.getDatabase(context, handler);
    }

    /**
     * Methode qui retourne l'index qui possede le symbole passé en parametre
     *
     * @param symbol symbole de l'index à retourner
     * @return Index l'index recherché
     */
    public Index getIndexWithSymbol(String symbol, ArrayList<Action> actions) {
        // Requête SQL
        String sql = "SELECT * FROM traderindex WHERE symbol = ?";

        // Execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{symbol});

        // Return index
        Index result = null;

        // Returns null when no row matches. The Index is built without lastupdate, and actions is
        // attached as given, which may be null.
        if (cursor.moveToFirst()) {
            // Generate index
            Index index = new Index(cursor.getString(cursor.getColumnIndex("label")),
                    cursor.getString(cursor.getColumnIndex("symbol")),
                    cursor.getFloat(cursor.getColumnIndex("variation")),
                    cursor.getFloat(cursor.getColumnIndex("point")));
            // Set actions
            index.setActions(actions);

            result = index;
            cursor.close();
        } else {
            // No corresponding index, return null
            cursor.close();
        }

        return result;
    }

    /**
     * Methode qui retourne la clé primaire d'un index en fonction de son symbol
     *
     * @param symbol le symbol de l'index
     * @return identifiant de l'index dans la base de donnée
     */
    public int getIndexIdWithSymbol(String symbol) {
        // Default return value
        int id = -1;

        // -1 means a null symbol or no stored index.
        if (symbol != null) {
            // Requête SQL
            String sql = "SELECT * FROM traderindex WHERE symbol = ? ORDER BY lastupdate DESC LIMIT 1;";
            // Execute the query
            Cursor cursor = database.rawQuery(sql, new String[]{symbol});

            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Methode qui ajoute ou met à jour un index dans la bdd
     *
     * @param index l'index à ajouter ou à mettre à jour
     */
    public void update(Index index) {
        // We will add a new index or update the index if it exists
        Index matchIndex = getIndexWithSymbol(index.getSymbol(), null);
        // An existing symbol gets only point, variation and lastupdate rewritten; its label stays
        // unchanged.
        if (matchIndex != null) {
            // Update data in database
            ContentValues values = new ContentValues();

            values.put("point", index.getPoints());
            values.put("variation", index.getVariation());
            // getLastUpdate must not be null here. Unlike in ActionAdapter, a missing date is not
            // skipped.
            values.put("lastupdate", CClient.DB_DATETIME_FORMATTER.format(index.getLastUpdate().getTime()));

            // Update index
            database.update("traderindex", values, "symbol = ?", new String[]{index.getSymbol()});
        } else {
            // Insert data in database
            ContentValues values = new ContentValues();

            values.put("label", index.getName());
            values.put("symbol", index.getSymbol());

            values.put("point", index.getPoints());
            values.put("variation", index.getVariation());

            values.put("lastupdate", CClient.DB_DATETIME_FORMATTER.format(index.getLastUpdate().getTime()));

            // Add into database
            database.insert("traderindex", null, values);
        }
    }

    /**
     * Methode qui ajoute ou met à jour la liste d'index en parametre dans la bdd
     *
     * @param list liste d'index
     */
    public void updateList(IndexList list) {
        // Applies the same upsert as update() to each index, but indexes with a null symbol are
        // skipped. Each index costs one select plus one write, with no transaction around the
        // loop.
        for (Index index : list.getList()) {
            if (index.getSymbol() != null) {
                // We will add a new index or update the index if it exists
                Index matchIndex = getIndexWithSymbol(index.getSymbol(), null);
                if (matchIndex != null) {
                    // Update data in database
                    ContentValues values = new ContentValues();

                    values.put("point", index.getPoints());
                    values.put("variation", index.getVariation());
                    values.put("lastupdate", CClient.DB_DATETIME_FORMATTER.format(index.getLastUpdate().getTime()));

                    // Update index
                    database.update("traderindex", values, "symbol = ?", new String[]{index.getSymbol()});
                } else {
                    // Insert data in database
                    ContentValues values = new ContentValues();

                    values.put("label", index.getName());
                    values.put("symbol", index.getSymbol());

                    values.put("point", index.getPoints());
                    values.put("variation", index.getVariation());

                    values.put("lastupdate", CClient.DB_DATETIME_FORMATTER.format(index.getLastUpdate().getTime()));

                    // Add into database
                    database.insert("traderindex", null, values);
                }
            }
        }
    }
}
