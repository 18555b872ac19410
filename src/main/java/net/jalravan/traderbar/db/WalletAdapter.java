/*
 * Reads and writes rows of the traderwallet table, turning each row into a WalletAction. The
 * database handle is fetched once from DBOpenHelper in the constructor and shared by every method.
 * updateWalletAction first looks the symbol up through getWalletActionWithSymbol, then either
 * updates the existing row or inserts a full new one. getAllWallet returns nothing and only logs
 * the name of each row.
 */
package net.jalravan.traderbar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import net.jalravan.traderbarmodel.Price;
import net.jalravan.traderbarmodel.WalletAction;

public class WalletAdapter {

	private SQLiteDatabase database;

	public WalletAdapter(final Context context, Handler handler) {
		this.database = DBOpenHelper.getDatabase(context, handler);
	}

	/**
	 * Returns the first row whose symbol matches, or null when no row matches; the cursor is
	 * closed on both paths before returning.
	 */
	public WalletAction getWalletActionWithSymbol(final String symbol) {
		final String queryString = "SELECT * FROM traderwallet WHERE symbol = ?;";

		final Cursor cursor = database.rawQuery(queryString, new String[] { symbol });
		final WalletAction action;
		if (cursor.moveToFirst()) {
			action = cursorToWalletAction(cursor);
			cursor.close();
		} else {
			cursor.close();
			action = null;
		}
		return action;
	}

	/**
	 * Walks every row and logs its name under the tag "DB". The loop runs getCount times and only
	 * after moveToFirst succeeds, so an empty table logs nothing.
	 */
	public void getAllWallet() {
		Cursor c = database.rawQuery("SELECT * FROM traderwallet", null);
		int count = c.getCount();
		WalletAction w = null;
		if (c.moveToFirst()) {
			for (int index = 1; index <= count; index++) {
				w = cursorToWalletAction(c);
				Log.d("DB", w.getName());
				c.moveToNext();
			}
		}
		c.close();
	}

	/**
	 * Columns are looked up by name, so the cursor must already sit on a row that has all six
	 * columns; priceunit and devise together form the Price.
	 */
	private WalletAction cursorToWalletAction(final Cursor cursor) {
		WalletAction action = new WalletAction(cursor.getString(cursor.getColumnIndex("label")),
				cursor.getString(cursor.getColumnIndex("symbol")),
				new Price(cursor.getFloat(cursor.getColumnIndex("priceunit")),
						cursor.getString(cursor.getColumnIndex("devise"))),
				cursor.getInt(cursor.getColumnIndex("quantity")), cursor.getFloat(cursor.getColumnIndex("profit")),
				cursor.getInt(cursor.getColumnIndex("value")));

		return action;

	}

	/**
	 * Met à jour une WalletAction déjà existante, ou l'ajoute si elle n'existe pas encore
	 *
	 * @param wa l'action du portefeuille
	 * @param action_db_id the action's id (foreign key)
	 */
	public void updateWalletAction(WalletAction wa, int action_db_id) {
		// The existence check is a separate query. On a match, only profit, value and fk_action
		// are rewritten, and label, symbol, quantity and the unit price keep their first stored
		// values.
		if (getWalletActionWithSymbol(wa.getSymbol()) != null) {
			ContentValues values = new ContentValues();

			values.put("profit", wa.getVarProfit());
			values.put("value", wa.getVarValue());
			values.put("fk_action", action_db_id);

			database.update("traderwallet", values, "symbol = ?", new String[]{wa.getSymbol()});
		} else { // Si pas encore la dans la BDD, on l'ajoute!
			ContentValues values = new ContentValues();
			values.put("label", wa.getName());
			values.put("symbol", wa.getSymbol());
			values.put("quantity", wa.getQuantity());
			values.put("priceunit", wa.getPriceUnit().getPrice());
			values.put("devise", wa.getPriceUnit().getCurrency());
			values.put("profit", wa.getVarProfit());
			values.put("value", wa.getVarValue());
            values.put("fk_action", action_db_id);
			database.insert("traderwallet", null, values);
		}
	}
}
