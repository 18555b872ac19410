package net.jalravan.traderbar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import net.jalravan.traderbar.http.HTTPRequest;
import net.jalravan.traderbar.http.HTTPSender;
import net.jalravan.traderbarmodel.Action;
import net.jalravan.traderbarmodel.Index;
import net.jalravan.traderbarmodel.Price;

/**
 * The client side of the quote and news server: its address, the indexes it is asked for, and
 * the reading of its answers.
 */
@SuppressLint("SimpleDateFormat")
public class CClient {

    /**
     * The form dates are stored in, which SQLite's Datetime() reads.
     */
    public static final SimpleDateFormat DB_DATETIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The indexes and currencies, in the order of R.array.indexList. The currencies (0, 6, 8, 9,
     * 11, 19, 21, 26, 29) have no component stocks.
     */
    public static final String[] INDEX_ARRAY = {
            "EURUSD=X", "^DJI", "^IXIC", "^GSPC", "^GSPTSE", "^FCHI", "GBPUSD=X", "^GDAXI", "EURGBP=X", "USDJPY=X",
            "^FTSE", "EURCHF=X", "^IBEX", "FTSEMIB.MI", "^AEX", "^BFX", "^SSMI", "^N225", "^HSI", "EURJPY=X",
            "^AXJO", "USDCAD=X", "^BSESN", "^BVSP", "^MXX", "^KS11", "AUDUSD=X", "^STOXX50E", "^OMX", "USDCHF=X"};

    /**
     * The server address, taken from the server_url setting when the application starts.
     */
    private static String serverUrl;

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Asks the server's path for the symbols. onFinish is called on the calling thread, which
     * needs a Looper (see HTTPSender).
     */
    public static void fetch(Context context, String path, Iterable<String> symbols, HTTPRequest.OnFinish onFinish) {
        HTTPRequest request = new HTTPRequest(serverUrl + path, HTTPRequest.HTTP_REQUEST, context);
        request.addGetParameter("s", TextUtils.join(",", symbols));
        HTTPSender sender = new HTTPSender(request);
        sender.setOnFinish(onFinish);
        sender.start();
    }

    /**
     * The server answers one quote a line: kind;symbol;name;value;currency;variation;index, where
     * kind is I for an index and S for a stock, and index is the symbol of a stock's index. The
     * quotes come by symbol, in the answer's order.
     */
    public static LinkedHashMap<String, String[]> readQuotes(String response) {
        LinkedHashMap<String, String[]> quotes = new LinkedHashMap<String, String[]>();
        for (String line : response.split("\n")) {
            if (line.trim().length() > 0) {
                String[] quote = line.split(";", -1);
                quotes.put(quote[1], quote);
            }
        }
        return quotes;
    }

    /**
     * The stock of a quote line, updated now.
     */
    public static Action toAction(String[] quote) {
        Action action = new Action(quote[2], quote[1], Float.parseFloat(quote[5]),
                new Price(Float.parseFloat(quote[3]), quote[4]));
        action.setLastUpdate(new Date());
        return action;
    }

    /**
     * The indexes of an answer, each with the stocks whose lines follow its own.
     */
    public static ArrayList<Index> toIndexes(String response) {
        ArrayList<Index> indexes = new ArrayList<Index>();
        for (String[] quote : readQuotes(response).values()) {
            if (quote[0].equals("I")) {
                indexes.add(new Index(quote[2], quote[1], Float.parseFloat(quote[5]), Float.parseFloat(quote[3])));
            } else if (!indexes.isEmpty()) {
                indexes.get(indexes.size() - 1).getActions().add(toAction(quote));
            }
        }
        return indexes;
    }
}
