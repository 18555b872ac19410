package net.jalravan.traderbar;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.jalravan.traderbar.activity.MainActivity;
import net.jalravan.traderbar.db.DBOpenHelper;
import net.jalravan.traderbar.fragment.DefaultFragment;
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
     * A new start of the app, pointed at the server, with the database opened and its tables
     * made.
     */
    public static Application start(String url) throws Exception {
        Application app = reset(url);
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
     * A new start of the app, pointed at the server: the singletons of the last start cleared.
     */
    public static Application reset(String url) throws Exception {
        setStatic(DBOpenHelper.class, "instance", null);
        setStatic(DBOpenHelper.class, "database", null);
        setStatic(FavoritesManager.class, "instance", null);
        setStatic(WalletManager.class, "instance", null);
        setStatic(IndexListManager.class, "list", null);
        setStatic(IndexManager.class, "instances", new HashMap<String, IndexManager>());
        CClient.setServerUrl(url);
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the phone app as the launcher would, on the given section (0: the one that the last start left), with
     * the drawer already known to the user, and runs it until the tables are made.
     */
    public static ActivityController<MainActivity> startMain(int lastSection) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("navigation_drawer_learned", true).commit();
        if (lastSection > 0) {
            app.getSharedPreferences("traderbarpreferences", 0).edit().putInt("back_from", lastSection).commit();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !(shown(controller.get()) instanceof DefaultFragment));
        return controller;
    }

    /**
     * The section shown.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(MainActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds, for 20 s at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    /**
     * Runs the main looper for about the given time, so that the loads started finish.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts shown on the screen, one a line, and a PNG of it.
     */
    public static String showScreen(View root, String pngFile) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(pngFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts(root);
    }

    /**
     * The texts of the visible views, one a line.
     */
    public static String texts(View root) {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
