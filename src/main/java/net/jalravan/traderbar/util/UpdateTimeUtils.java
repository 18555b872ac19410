package net.jalravan.traderbar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.jalravan.traderbar.R;
import net.jalravan.traderbar.db.DBOpenHelper;

/**
 * The time of the last quotes received, as text for the screens and the widget.
 */
@SuppressLint("SimpleDateFormat")
public class UpdateTimeUtils {

    /**
     * Gives the listener, at once, "Updated dd/MM/yyyy HH:mm" for the latest quote stored, or
     * the never_updated text when none is.
     */
    public static void getDateUpdate(OnUpdateTimeListener listener, boolean background, Context context) {
        Cursor cursor = DBOpenHelper.getDatabase(context, null).rawQuery(
                "SELECT MAX(lastupdate) FROM (SELECT lastupdate FROM traderindex UNION ALL SELECT lastupdate FROM traderaction);", null);
        String last = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        String text = context.getString(R.string.never_updated);
        if (last != null) {
            try {
                text = context.getString(R.string.last_update,
                        new SimpleDateFormat("dd/MM/yyyy HH:mm").format(CClient.DB_DATETIME_FORMATTER.parse(last)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        listener.onUpdateTime(text);
    }

    public interface OnUpdateTimeListener {
        void onUpdateTime(String time);
    }
}
