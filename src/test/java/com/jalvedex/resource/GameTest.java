/*
 * Base for tests that start the game. Before each test it resets the static state that would
 * otherwise carry over. On request it runs an HTTP server at the port of the configured base URL,
 * which answers from the answers map and records every request. It drives the launcher and the
 * canvas under Robolectric. Tests poll through await, which runs the main looper so that posted
 * delegate calls and dialog changes happen while background requests finish.
 */
package com.jalvedex.resource;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.jalvedex.game.CanvasActivity;
import com.jalvedex.game.LaunchActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as the launcher does, with the game's server in this JVM when a test asks for it. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /** What the server answers, by path; other paths get 404. */
    protected final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /** What it was asked: "METHOD path?query body". */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    /** While set, the server holds its answers until it is released. */
    protected volatile CountDownLatch hold;
    private HttpServer server;

    @Before
    public void resetGame() {
        // Sends app logs to stdout; logged reads them back through ShadowLog.
        ShadowLog.stream = System.out;
        // Static state survives from one test to the next, so the page manager is emptied and the
        // canvas marker cleared, which lets ControllerManager start a fresh canvas.
        PageManager.getInstance().clear();
        CanvasActivity.instance = null;
    }

    @After
    public void stopServer() {
        // Stops at once so that the next test can bind the same port.
        if (server != null) server.stop(0);
    }

    protected final void serve(String path, String answer) {
        answers.put(path, answer.getBytes(StandardCharsets.UTF_8));
    }

    protected final void startServer() throws Exception {
        // The config must be read first, since the port comes from its base URL.
        GameConfig.initialize(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", GameConfig.url("/").getPort()), 0);
        server.createContext("/", exchange -> {
            // The body is read before any hold, so requests records a call as soon as it arrives.
            byte[] body = FileUtils.dataFromStream(exchange.getRequestBody());
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(body, StandardCharsets.UTF_8));
            try {
                // Waits at most 5 s and then answers anyway, since await only returns false on
                // timeout.
                if (hold != null) hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] answer = answers.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(answer != null ? 200 : 404, answer != null ? answer.length : -1);
            if (answer != null) exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** Runs the launcher until it has started the canvas and its overlays are gone; gives the canvas's intent. */
    protected static Intent launch() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        await(() -> {
            Dialog overlay = ShadowDialog.getLatestDialog();
            // peek leaves the started intent in place for getNextStartedActivity below; the dialog
            // check waits until the launcher's latest progress dialog is gone.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                    && (overlay == null || !overlay.isShowing());
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches, then runs the canvas that the launcher started. */
    protected static CanvasActivity startGame() throws Exception {
        return Robolectric.buildActivity(CanvasActivity.class, launch()).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs posted delegate calls and dialog changes before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Pauses so that the request threads can make progress between checks.
            Thread.sleep(20);
        }
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Log.TAG)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }
}
