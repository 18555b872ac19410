package net.jalravan.traderbar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.jalravan.traderbar.model.News;
import net.jalravan.traderbar.util.CClient;

/**
 * Classe utilisée pour l'insertion des news dans la bdd
 *
 */
public class NewsAdapter {
	
	private SQLiteDatabase database;
	
	/**
	 * Constructeur de la classe NewsAdapter
	 */
	public NewsAdapter(Context context, Handler handler){
		this.database = DBOpenHelper.getDatabase(context, handler);
	}

    /**
     * page is zero-based with 10 news per page. For example, page 2 gives LIMIT 20, 10, which is
     * rows 21 to 30.
     */
    public ArrayList<News> getLastNews(Calendar date, String feed, int page) {
        // Final Result
        ArrayList<News> liste = new ArrayList<News>();

        // Requete SQL
        String sql = "SELECT DISTINCT * FROM tradernewsv2 WHERE feed LIKE ? AND " +
                "date < Datetime('" + CClient.DB_DATETIME_FORMATTER.format(date.getTime()) + "') " +
                "ORDER BY date DESC LIMIT " + (page * 10) + ", " + 10 + ";";

        // Execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(feed)});

        News news;

        // feed is matched with LIKE, so % and _ act as wildcards, and a null feed is sent as the
        // text "null". The date bound is strict, so news at exactly that time are left out.
        if (cursor.moveToFirst()) {
            for (int i = 1; i <= cursor.getCount(); i++) {
                news = cursorToNews(cursor);
                liste.add(news);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return liste;
    }

	/**
	 * Methode qui permet de récuperer les news inferieures à la date date en base de données
	 * @param date date à partir de laquelle on recupere les News
	 */
	public ArrayList<News> getNews(Calendar date, String feed){
		// Final Result
		ArrayList<News> liste = new ArrayList<News>();

        // Requete SQL
		String sql = "SELECT DISTINCT * FROM tradernewsv2 WHERE feed LIKE ? AND " +
                 "date < Datetime('" + CClient.DB_DATETIME_FORMATTER.format(date.getTime()) + "') ORDER BY date DESC;";

        // Execute the query
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(feed)});
		
		News news;
		
		// An unparseable date makes cursorToNews return null, and that null is added to the list
		// as is.
		if(cursor.moveToFirst()){
			for(int i = 1; i <= cursor.getCount(); i++){
				news = cursorToNews(cursor);
				liste.add(news);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		
		return liste;
	}

	/**
	 * Methode qui permet de récuperer une news en fonction de son url
	 * @param url url de la News
	 * @return News la news recherché, si cette news n'existe pas on retourne null
	 */
	public News getNewsWithUrl(String url){
		// Returns null when the url is absent; if several rows match, the first one is used.
		News result;
		
		// Requete SQL
		String sql = "SELECT DISTINCT * FROM tradernewsv2 WHERE url = ?;";
		
		// Execution requete
		Cursor cursor = database.rawQuery(sql, new String[]{url});
		
		if(cursor.moveToFirst()){
			result = cursorToNews(cursor);
			cursor.close();
		}else{
			result = null;
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Methode qui cree une instance de News à partir de la ligne où pointe le curseur
	 * @param cursor curseur de la requete
	 * @return News une news cree à partir de la ligne où pointe le curseur
	 */
	private News cursorToNews(Cursor cursor){
		// Final result
		News news;
		
		// Parsing date
		Date date;
        // Any row whose date cannot be parsed gives a null News instead of an exception.
        try {
            date = CClient.DB_DATETIME_FORMATTER.parse(cursor.getString(cursor.getColumnIndex("date")));

            // Generate news
            news = new News(
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    date);
        } catch (ParseException e) {
            e.printStackTrace();
            news = null;
        }

        return news;
    }

	/**
	 * Methode qui ajoute une news en bdd
	 * @param news la news à ajouter
	 */
	public void addNews(News news, String feed){
		// Recuperation de la news avec l'url de la news donnée
		News bddNews = getNewsWithUrl(news.getUrl());
		// Only urls not yet stored are inserted. A news already saved under another feed is not
		// added again for this feed.
		if(bddNews == null){
			// Values
			ContentValues values = new ContentValues();
			
			values.put("title", news.getTitle());
			values.put("description", news.getDesc());
			values.put("url", news.getUrl());
			values.put("date", CClient.DB_DATETIME_FORMATTER.format(news.getDate().getTime()));
			values.put("feed", feed);
			
			// Insertion en base
			database.insert("tradernewsv2", null, values);
		}
	}

    /**
     * Retourne le nombre de news d'un feed et qui sont inférieurs à la date passé en paramètre
     * @param date date limite à comparer avec les news
     * @param feed symbole du stream trader ou pour tous les feeds
     * @return nombre de news
     */
    public int getNewsCount(Calendar date, String feed) {
        // Final Result
        int count = 0;

        // Requete SQL
        String sql = "SELECT DISTINCT * FROM tradernewsv2 WHERE feed LIKE ? AND " +
                "date < Datetime('" + CClient.DB_DATETIME_FORMATTER.format(date.getTime()) + "') ORDER BY date;";

        // Execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(feed)});

        // Counts by fetching every matching row. DISTINCT folds fully identical rows into one.
        if(cursor.moveToFirst()){
            count = cursor.getCount();
		}
		cursor.close();
		
		return count;
	}
}
