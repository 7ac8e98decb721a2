/*
 * Checks that GameConfig reads the shipped game.config asset. It also checks that a config lacking
 * base_url, social_key or script_name, or one whose base_url is not a URL, is rejected with
 * IllegalArgumentException.
 */
package com.jalvedex.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {
    @Test
    public void readsTheShippedConfig() throws Exception {
        // Reads the config shipped in the app's assets, which also sets AppSettings.tabName.
        GameConfig.initialize(RuntimeEnvironment.getApplication());
        assertEquals("local", GameConfig.socialKey);
        assertEquals("game", GameConfig.scriptName);
        assertFalse(GameConfig.bundleScript);
        assertEquals("game", AppSettings.tabName);
        assertEquals("/misc/json_update", GameConfig.url("misc/json_update").getPath());
    }

    @Test
    public void refusesAConfigThatLacksAKey() throws Exception {
        // Each config drops one required key, and the last keeps all keys but has a base_url that
        // cannot be parsed as a URL.
        String[] configs = { "social_key=k\nscript_name=s", "base_url=http://127.0.0.1/\nscript_name=s",
                "base_url=http://127.0.0.1/\nsocial_key=k", "base_url=nothing\nsocial_key=k\nscript_name=s" };
        for (String config : configs) {
            // A mocked Context returns the config text when the asset game.config is opened, so no
            // file is needed; the config itself is the failure message.
            Context context = mock(Context.class);
            AssetManager assets = mock(AssetManager.class);
            when(context.getAssets()).thenReturn(assets);
            when(assets.open("game.config")).thenReturn(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
            assertThrows(config, IllegalArgumentException.class, () -> GameConfig.initialize(context));
        }
    }
}
