package net.jalravan.traderbar.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import net.jalravan.traderbar.util.CClient;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Price;

/**
 * Reads and writes traderaction rows through the single database shared by DBOpenHelper.
 */
@SuppressLint("SimpleDateFormat")
public class ActionAdapter {

    private SQLiteDatabase database;

    /**
     * Constructeur de la classe ActionAdapter
     */
    public ActionAdapter(Context context, Handler handler) {
        this.database = DBOpenHelper.getDatabase(context, handler);
    }

    /**
     * Methode qui retourne l'action qui possede le symbole passé en parametre
     *
     * @param symbol symbole de l'action à retourner
     * @return Action l'action recherché
     */
    public Action getActionWithSymbol(String symbol) {
        // Requête SQL
        String sql = "SELECT * FROM traderaction WHERE symbol = ? ORDER BY lastupdate DESC LIMIT 1;";

        // Execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{symbol});

        // This is null when no row has the symbol. Symbol is not unique in the schema, so the
        // query keeps the row with the latest lastupdate.
        Action action = null;

        if (cursor.moveToFirst()) {
            action = cursorToAction(cursor);
            cursor.close();
        } else {
            cursor.close();
        }

        // Return action
        return action;
    }

    /**
     * The primary key of the latest row with the symbol, or -1 when there is none.
     */
    public int getActionIdWithSymbol(String symbol) {
        Cursor cursor = database.rawQuery("SELECT _id FROM traderaction WHERE symbol = ? ORDER BY lastupdate DESC LIMIT 1;", new String[]{symbol});
        int id = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return id;
    }

    /**
     * Methode de test
     */
    public void test() {
        // Requête SQL
        String sql = "SELECT * FROM traderaction";

        // Execute the query
        Cursor cursor = database.rawQuery(sql, null);

        Action action;

        if (cursor.moveToFirst()) {
            for (int i = 1; i <= cursor.getCount(); i++) {
                action = cursorToAction(cursor);
                Log.d("DB", action.getName());
                cursor.moveToNext();
            }
        }

        cursor.close();
    }

    /**
     * Methode qui retourne la date de la dernière mise a jour de l'action
     *
     * @param symbol symbole de l'action
     * @return lastupdate dernière mise à jour de l'action
     */
    public Calendar getLastUpdateAction(String symbol) {
        // Default Date
        Calendar lastupdate = Calendar.getInstance();
        // Time 0 (the epoch) is returned when no row matches, or its date is unset or fails to
        // parse.
        lastupdate.setTimeInMillis(0);

        // Requête SQL
        String sql = "SELECT * FROM traderaction WHERE symbol = ? ORDER BY lastupdate DESC LIMIT 1;";

        // Execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{symbol});

        if (cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("lastupdate"))) {
            // Parse the date
            try {
                lastupdate.setTime(CClient.DB_DATETIME_FORMATTER.parse(cursor.getString((cursor.getColumnIndex("lastupdate")))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Close cursor after using
        cursor.close();

        return lastupdate;
    }

    /**
     * Methode qui retourne la liste des actions de l'index avec l'id passé en parametre
     *
     * @param id clé primaire de l'index en bdd
     * @return ArrayList<Action> la listes des actions de l'index
     */
    public ArrayList<Action> getActionsWithIndexID(int id) {
        // An index without actions gives an empty list, never null. Rows come sorted by label,
        // descending.
        ArrayList<Action> liste = new ArrayList<Action>();

        // Requête SQL
        String sql = "SELECT * FROM traderaction WHERE fk_index = ? ORDER BY label DESC;";

        // Execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(id)});

        if (cursor.moveToFirst()) {
            // Walks every row once. The cursor is already on the first row from moveToFirst.
            for (int i = 1; i <= cursor.getCount(); i++) {
                liste.add(cursorToAction(cursor));
                cursor.moveToNext();
            }
        }

        cursor.close();

        return liste;
    }

    /**
     * Methode qui cree une action à partir de la ligne où pointe le curseur
     *
     * @param cursor curseur de la requete
     * @return Action
     */
    private Action cursorToAction(Cursor cursor) {
        // Generate action
        Action action = new Action(
                cursor.getString(cursor.getColumnIndex("label")), // label
                cursor.getString(cursor.getColumnIndex("symbol")), // symbol
                cursor.getFloat(cursor.getColumnIndex("variation")), // actual variation
                new Price(cursor.getFloat(cursor.getColumnIndex("point")), // price and currency
                        cursor.getString(cursor.getColumnIndex("devise"))));

        // Get the last update date and try to make a date object
        String date = cursor.getString(cursor.getColumnIndex("lastupdate"));
        // lastupdate may be null, because inserts skip it when the Action has no date. In that
        // case, and on a parse failure, the Action's last update stays unset.
        if (date != null) {
            // Parse the date
            try {
                action.setLastUpdate(CClient.DB_DATETIME_FORMATTER.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return action;
    }

    /**
     * Methode qui ajoute ou met à jour une action dans la bdd
     *
     * @param action  l'action à ajouter
     * @param indexID clé primaire de l'index auquel cette action appartient
     */
    public void updateAction(Action action, int indexID) {
        // We will add a new action or update the action if it exists
        Action matchAction = getActionWithSymbol(action.getSymbol());
        // Updating matches by symbol, so every row with that symbol is changed. label and devise
        // are never changed here; only point, variation, lastupdate and fk_index are written.
        if (matchAction != null) {
            // Update data in database
            ContentValues values = new ContentValues();

            values.put("point", action.getPrice().getPrice());
            values.put("variation", action.getVariation());
            // Without a new date, the stored lastupdate is kept as is.
            if (action.getLastUpdate() != null) {
                values.put("lastupdate", CClient.DB_DATETIME_FORMATTER.format(action.getLastUpdate().getTime()));
            }
            values.put("fk_index", indexID);

            // Update action
            database.update("traderaction", values, "symbol = ?", new String[]{action.getSymbol()});
        } else {
            // Insert data in database
            ContentValues values = new ContentValues();

            values.put("label", action.getName());
            values.put("symbol", action.getSymbol());

            values.put("point", action.getPrice().getPrice());
            values.put("devise", action.getPrice().getCurrency());

            values.put("variation", action.getVariation());

            if (action.getLastUpdate() != null) {
                values.put("lastupdate", CClient.DB_DATETIME_FORMATTER.format(action.getLastUpdate().getTime()));
            }

            // Add into database
            values.put("fk_index", indexID);
            database.insert("traderaction", null, values);
        }
    }
}
