/*
 * Tests the start screen, the menu and the exit screen, and in particular the exit screen's app
 * list, which it fetches over HTTP and caches in preferences together with a save time. One server
 * process, held in a static field, is started by the first @Before and reused by every later test,
 * then killed after the class. A test that takes the port for its own server must null that field
 * so the next test starts a fresh process. The cache tests seed the preference keys exit_json and
 * time_of_get_app_EXIT directly and then count the grid's cells.
 */
package telnomex.funnygifmaker.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.server_data.CallAPI;
import telnomex.funnygifmaker.server_data.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen, the menu and the exit screen, whose app list comes from the stand-in
 * app-list server of stubs/, started here on the port that the app's setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMenuExitTest {
    private static Process server;

    @Before
    public void startServer() throws Exception {
        // Back_Activity keeps its app lists in static fields, so they are emptied before each
        // test; otherwise an earlier test's entries would add to the three names expected below.
        Back_Activity.listUrl1.clear();
        Back_Activity.listName1.clear();
        Back_Activity.listIcon1.clear();
        if (server != null) {
            return;
        }
        // Only the port is taken from the configured URL, and the Python server is run on it
        // locally so the app's requests reach it as configured.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.app_list_url)).getPort();
        server = new ProcessBuilder("python3", "stubs/app_list_server.py", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls up to 100 times, 100 ms apart (about ten seconds), returning as soon as the server
        // accepts a connection.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    public void startScreenOpensMenuWhoseButtonsOpenTheirScreens() {
        MainActivity start = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        start.findViewById(R.id.btn_start).performClick();
        Menu_Activity menu = Screens.next(start, Menu_Activity.class);
        menu.findViewById(R.id.img_gif).performClick();
        Screens.next(menu, GifGridActivity.class);
        menu.findViewById(R.id.img_ViewGallery).performClick();
        Screens.next(menu, ViewGalleryActivity.class);
        // Back on the menu must start the start screen rather than just close the menu.
        menu.onBackPressed();
        Screens.next(menu, MainActivity.class);
    }

    @Test
    public void exitScreenListsServerAppsOpensThemAndReturnsToStart() throws Exception {
        MainActivity start = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Back on the start screen opens the exit screen instead of leaving the app.
        start.onBackPressed();
        Back_Activity exit = Screens.next(start, Back_Activity.class);
        GridView apps = (GridView) exit.findViewById(R.id.applist3);
        Screens.waitFor(() -> apps.getAdapter() != null);
        assertEquals(Arrays.asList("Photo Frames", "Sticker Studio", "Color Puzzle"), Back_Activity.listName1);
        assertEquals("http://127.0.0.1:8086/icons/frames.png", Back_Activity.listIcon1.get(0));

        // Position 1 is Sticker Studio in the list checked above, so its market link is the one
        // that must be opened.
        shadowOf(apps).performItemClick(1);
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.stickers", view.getDataString());

        exit.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Declining in the exit dialog must lead back to the start screen, whose own grid must
        // then list the same three apps.
        dialog.findViewById(R.id.btn_no).performClick();
        MainActivity again = Screens.next(exit, MainActivity.class);
        ListAdapter listed = ((GridView) again.findViewById(R.id.applist)).getAdapter();
        assertEquals(3, listed.getCount());
    }

    @Test
    public void cacheIsKeptSixHoursAndWhileOffline() throws Exception {
        // A cache saved 5 hours ago is still used (1 app). One saved 7 hours ago is replaced by
        // the server's 3 apps, while at 7 hours with no network the old entry stays. The offline
        // case must run last, because nothing in this test turns the network back on.
        assertEquals(1, exitScreenApps(5, true));
        assertEquals(3, exitScreenApps(7, true));
        assertEquals(1, exitScreenApps(7, false));
    }

    @Test
    public void emptyCacheAsksServerEvenOffline() throws Exception {
        // With no cache at all, the screen must fetch even when the device reports no network, and
        // the local server answers with its 3 apps.
        assertEquals(3, exitScreenApps(-1, false));
    }

    @Test
    public void emptyAnswerIsAskedForOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The shared server is stopped and waited for so that its port is free for the server
        // below, and nulling the field makes the next @Before start a new one.
        server.destroy();
        server.waitFor();
        server = null;
        AtomicInteger asked = new AtomicInteger();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(app.getString(R.string.app_list_url)).getPort()), 0);
        empty.createContext("/", exchange -> {
            asked.incrementAndGet();
            // Status 200 with a length of -1 sends no body at all, so the app receives an empty
            // answer.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            PreferencesUtils.getInstance(app).setPrefString("exit_json", "");
            Screens.open(Back_Activity.class, new Intent(app, Back_Activity.class));
            // Gives any repeated requests time to arrive; exactly one must have been made, so an
            // empty answer must not trigger a retry.
            Thread.sleep(1000);
            assertEquals(1, asked.get());
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void serverRefusalAndUnreachableServerReportFailure() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        CallAPI.ResultCallBack callBack = new CallAPI.ResultCallBack() {
            public void onSuccess(int code, String response) {
                // Successes are recorded negated so that one list tells them apart from the codes
                // of failures.
                codes.add(-code);
            }

            public void onFailure(int code, String response) {
                codes.add(code);
            }

            public void onCancelled() {
            }
        };
        CallAPI.callGet(RuntimeEnvironment.getApplication().getString(R.string.app_list_url), "category=exit", false, callBack);
        CallAPI.callGet("http://127.0.0.1:1/", "app_id=44&category=exit", false, callBack);
        // The expectation is that the app-list server refuses a query without app_id with 400, and
        // that port 1, where nothing listens, is reported as -1. Both callbacks must have run
        // before callGet returns, since the list is checked at once.
        assertEquals(Arrays.asList(400, -1), codes);
    }

    /**
     * Opens the exit screen with a cache of one app saved the given hours ago (none where
     * negative) and returns how many apps it lists once it has settled.
     */
    private int exitScreenApps(int hoursAgo, boolean online) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferencesUtils pref = PreferencesUtils.getInstance(app);
        String cached = hoursAgo < 0 ? "" : "[{\"app_name\":\"Cached\",\"url\":\"market://details?id=cached\",\"app_img\":\"\"}]";
        // The save time is written in the dd-MM-yyyy HH:mm:ss form the app is expected to read;
        // for 7 hours it lies 25,200,000 ms before now. Where hoursAgo is negative the time key is
        // emptied instead, so no age can be read.
        String time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
        pref.setPrefString("exit_json", cached);
        pref.setPrefString("time_of_get_app_EXIT", hoursAgo < 0 ? "" : time);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            // A null active network makes the app see no connection, and it stays that way for the
            // rest of the test.
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
        Back_Activity exit = Screens.open(Back_Activity.class, new Intent(app, Back_Activity.class));
        GridView apps = (GridView) exit.findViewById(R.id.applist3);
        Screens.waitFor(() -> apps.getAdapter() != null);
        // A refresh would be under way by now; give it time to land.
        Thread.sleep(500);
        Screens.idle();
        return apps.getAdapter().getCount();
    }
}
