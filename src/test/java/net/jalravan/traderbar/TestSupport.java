package net.jalravan.traderbar;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import net.jalravan.traderbar.db.DBOpenHelper;
import net.jalravan.traderbar.util.CClient;
import net.jalravan.traderbar.util.FavoritesManager;
import net.jalravan.traderbar.util.IndexListManager;
import net.jalravan.traderbar.util.IndexManager;
import net.jalravan.traderbar.util.WalletManager;

/**
 * Starts the stand-in server of stubs/server once, on a free port, and gives each test a new
 * start of the app: its singletons cleared, the database opened with its tables made.
 */
public final class TestSupport {

    private static String serverUrl;

    public static synchronized String serverUrl() throws Exception {
        if (serverUrl == null) {
            ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/QuoteServer.java", "0");
            builder.redirectErrorStream(true);
            final Process server = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            serverUrl = line.substring(line.indexOf("http://"));
        }
        return serverUrl;
    }

    /**
     * An address where no server listens.
     */
    public static String deadServerUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * A new start of the app, pointed at the server.
     */
    public static Application start(String url) throws Exception {
        setStatic(DBOpenHelper.class, "instance", null);
        setStatic(DBOpenHelper.class, "database", null);
        setStatic(FavoritesManager.class, "instance", null);
        setStatic(WalletManager.class, "instance", null);
        setStatic(IndexListManager.class, "list", null);
        setStatic(IndexManager.class, "instances", new HashMap<String, IndexManager>());
        CClient.setServerUrl(url);
        Application app = RuntimeEnvironment.getApplication();
        final boolean[] created = {false};
        DBOpenHelper.getInstance(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                created[0] = msg.what == 1;
            }
        });
        waitFor(() -> created[0]);
        return app;
    }

    /**
     * Runs the main looper until the condition holds, for 20 s at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
