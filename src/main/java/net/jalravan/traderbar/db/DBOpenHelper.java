package net.jalravan.traderbar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

/**
 * A process-wide singleton. The context and handler of the first caller are kept, and later
 * arguments are ignored.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static DBOpenHelper instance = null;
    private static SQLiteDatabase database = null;

    private Handler handler;

    public static DBOpenHelper getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance =
                    new DBOpenHelper(context, "traderbar.db", null, 1, handler);
            // The first getWritableDatabase call is what triggers onCreate or onUpgrade.
            database = instance.getWritableDatabase();
        }
        return instance;
    }

    public static SQLiteDatabase getDatabase(Context context, Handler handler) {
        DBOpenHelper.getInstance(context, handler);
        return database;
    }

    private DBOpenHelper(Context context,
                         String nom,
                         SQLiteDatabase.CursorFactory cursor,
                         int version, Handler handler) {
        super(context,
                nom,
                cursor,
                version);

        this.handler = handler;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Tables are created before onCreate returns, so queries made right after opening find
        // them. The handler gets message 0 when work starts and 1 when all tables are created.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }

        createIndexTable(database);
        createActionTable(database);

        createWalletTable(database);

        createNewsTable(database);

        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Any version change drops every table, including the older tradernews one. All stored data is
     * lost and the tables are rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drop all actual tables
        database.execSQL("DROP TABLE IF EXISTS traderaction;");
        database.execSQL("DROP TABLE IF EXISTS traderindex;");
        database.execSQL("DROP TABLE IF EXISTS traderwallet;");

        database.execSQL("DROP TABLE IF EXISTS tradernewsv2;");
        database.execSQL("DROP TABLE IF EXISTS tradernews;");

        // Recreate tables
        onCreate(database);
    }

    /**
     * Methode privée qui créee la table traderindex en base de données
     *
     * @param db base de donnée
     */
    private void createIndexTable(SQLiteDatabase db) {
        // Creation de la table traderindex
        String query = "CREATE TABLE IF NOT EXISTS traderindex ("
                + "_id INTEGER PRIMARY KEY, "
                + "label VARCHAR(50), "
                + "symbol VARCHAR(10), "
                + "point REAL, "
                + "variation REAL, "
                + "lastupdate DATETIME);";

        // Execution de la requete
        db.execSQL(query);
    }

    /**
     * Methode privée qui créee la table traderaction en base de données
     *
     * @param db base de donnée
     */
    private void createActionTable(SQLiteDatabase db) {
        // Creation de la table traderaction
        String query = "CREATE TABLE IF NOT EXISTS traderaction ("
                + "_id INTEGER PRIMARY KEY, "
                + "label VARCHAR(50), "
                + "symbol VARCHAR(10), "
                + "point REAL, "
                + "devise VARCHAR(10), "
                + "variation REAL, "
                + "fk_index INTEGER, "
                + " lastupdate DATETIME);";

        // Execution de la requete
        db.execSQL(query);
    }

    /**
     * Methode privée qui créee la table traderwallet en base de données
     *
     * @param db base de donnée
     */
    private void createWalletTable(SQLiteDatabase db) {
        // Creation de la table traderwallet
        String query = "CREATE TABLE IF NOT EXISTS traderwallet ("
                + "_id INTEGER PRIMARY KEY, "
                + "label VARCHAR(50), "
                + "symbol VARCHAR(10), "
                + "priceunit REAL, "
                + "devise VARCHAR(10), "
                + "quantity INTEGER, "
                + "profit REAL, "
                + "value INTEGER, "
                + "fk_action INTEGER);";

        // Execution de la requete
        db.execSQL(query);
    }

    /**
     * Methode privée qui créee la table tradernewsv2 en base de données
     *
     * @param db base de donnée
     */
    private void createNewsTable(SQLiteDatabase db) {
        // This table has no key or unique constraint. Duplicate urls are held off only by the
        // lookup in NewsAdapter.addNews.
        String query = "CREATE TABLE IF NOT EXISTS tradernewsv2 ("
                + "title VARCHAR(50), "
                + "description VARCHAR(200), "
                + "url VARCHAR(200), "
                + "date DATETIME, "
                + "feed VARCHAR(200));";

        // Execution de la requete
        db.execSQL(query);
    }

}
