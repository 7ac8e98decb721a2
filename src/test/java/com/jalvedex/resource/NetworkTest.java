/*
 * Checks the ResourceManager and HTTP layer against the server from GameTest: downloads into the
 * cache, bundled, pending and missing resources, resource tables, the script update check, and
 * POST bodies.
 */
package com.jalvedex.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalvedex.game.LaunchActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NetworkTest extends GameTest {
    @Test
    public void requestedResourceIsDownloadedIntoTheCache() throws Exception {
        answers.put("/hero.png", Files.readAllBytes(Paths.get("stubs/www/hero.png")));
        startServer();
        startGame();
        ResourceManager resources = LaunchActivity.resourceManager;
        assertTrue(resources.requestResource("hero.png"));
        // The engine is told of each finished request, with 1 for this success and 0 for the
        // failures below.
        await(() -> logged("engine: requestResponsed(hero.png, 1)"));
        assertArrayEquals(answers.get("/hero.png"), resources.data("hero.png"));
        // The cache file is named by the md5 of the key.
        assertTrue(resources.getFullPath("hero.png").endsWith("/" + FileUtils.md5("hero.png")));
        assertNotNull(resources.resourceImage("hero.png"));
        // After expiry the resource is gone, and a new request fetches it again.
        assertTrue(resources.expireResource("hero.png"));
        assertFalse(resources.existResource("hero.png"));
        assertTrue(resources.requestResource("hero.png"));
        await(() -> resources.existResource("hero.png"));
        resources.clearCache();
        assertFalse(resources.existResource("hero.png"));
    }

    @Test
    public void bundledPendingAndMissingResources() throws Exception {
        startServer();
        startGame();
        ResourceManager resources = LaunchActivity.resourceManager;
        // logo.png ships in the assets, so nothing is fetched and its path is the asset path.
        assertFalse(resources.requestResource("logo.png"));
        assertEquals("game-resources/logo.png", resources.getFullPath("logo.png"));
        assertNotNull(resources.data("logo.png"));
        // Holding the server's answer keeps the first request pending, so a second request for the
        // same key is refused.
        hold = new CountDownLatch(1);
        assertTrue(resources.requestResource("missing.png"));
        assertFalse(resources.requestResource("missing.png"));
        hold.countDown();
        // The 404 reaches the engine as a failure, and nothing is cached.
        await(() -> logged("engine: requestResponsed(missing.png, 0)"));
        assertFalse(resources.existResource("missing.png"));
    }

    @Test
    public void resourceTablesAreDownloadedAndHandedToTheEngine() throws Exception {
        serve("/items.tbl", "id,name\n1,sword\n");
        startServer();
        startGame();
        // A table that downloads is handed to the engine through addResTable; a missing one is
        // reported as a failed request.
        assertTrue(LaunchActivity.resourceManager.addResTableRequest("items.tbl"));
        await(() -> logged("engine: addResTable(items.tbl)"));
        LaunchActivity.resourceManager.addResTableRequest("missing.tbl");
        await(() -> logged("engine: requestResponsed(missing.tbl, 0)"));
    }

    @Test
    public void changedScriptIsDownloadedAndTheSameOneIsNot() throws Exception {
        byte[] script = "-- game script, update 3\n".getBytes(StandardCharsets.UTF_8);
        answers.put("/game", script);
        serve("/game.md5", FileUtils.md5(script));
        startServer();
        launch();
        ResourceManager resources = LaunchActivity.resourceManager;
        // The script fetched at launch is the one served, and two overlay dialogs were shown
        // during the check.
        assertArrayEquals(script, resources.getScriptData(true));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        int asked = requests.size();
        // With forceUpdate set, the check returns false and starts the canvas after only one more
        // request, so the unchanged script is not downloaded again.
        GameConfig.forceUpdate = true;
        assertFalse(resources.checkScriptUpdate());
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        assertEquals(asked + 1, requests.size());
        // A script name with no bundled copy and no bytes in memory goes through the same check.
        GameConfig.scriptName = "unbundled";
        resources.scriptBytes = null;
        serve("/unbundled.md5", FileUtils.md5(script));
        assertFalse(resources.checkScriptUpdate());
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        Context context = RuntimeEnvironment.getApplication();
        // Without an active network the check returns true at once.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertTrue(resources.checkScriptUpdate());
    }

    @Test
    public void postRequestSendsItsDataOrItsParams() throws Exception {
        serve("/post", "done");
        startServer();
        AtomicReference<byte[]> answer = new AtomicReference<>();
        // Only connectionFinished is overridden; the request is not dispatchable, so the answer
        // arrives on the connection thread, hence the AtomicReference.
        HttpConnection.ConnectionAdapter delegate = new HttpConnection.ConnectionAdapter() {
            @Override
            public void connectionFinished(HttpConnection connection) {
                answer.set(connection.getData());
            }
        };
        PostRequest raw = new PostRequest(0, GameConfig.url("post"), false, null,
                "raw body".getBytes(StandardCharsets.UTF_8), 0, null);
        raw.setDelegate(delegate);
        raw.start(true);
        await(() -> answer.get() != null);
        assertEquals("done", new String(answer.get(), StandardCharsets.UTF_8));
        // The server records the method, path and body of each request.
        assertTrue(requests.contains("POST /post raw body"));
        HashMap<Object, Object> params = new HashMap<>();
        // Form encoding turns the space in "1 2" into '+', and the int 3 is sent as 3.
        params.put("a", "1 2");
        params.put("b", 3);
        new PostRequest(0, GameConfig.url("post"), false, null, params, 0, null).start(true);
        await(() -> requests.contains("POST /post a=1+2&b=3"));
        // A String is neither raw bytes nor a params map, and passing one logs an incorrect data
        // format.
        new PostRequest(0, GameConfig.url("post"), false, null, "text", 0, null);
        assertTrue(logged("Incorrect data format"));
    }
}
