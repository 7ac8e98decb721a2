/*
 * Loads the game settings from the bundled game.config asset into static fields that the rest of
 * the program reads directly. initialize must run before url or any field is used. It throws if
 * base_url is missing or malformed, or if social_key or script_name is empty. When it throws, the
 * fields after the failing check keep their defaults. url resolves relative paths against the
 * parsed base URL.
 */
package com.jalvedex.resource;

import android.content.Context;

import java.net.URL;
import java.util.Map;

public final class GameConfig {
    private static String baseUrlText;
    private static URL baseUrl;
    public static int orientation = 1;
    public static String socialKey;
    public static String scriptName;
    public static boolean bundleScript = true;
    public static boolean socialGame = false;
    public static boolean forceUpdate = false;
    public static String wallpaperSettingsUrl;
    public static String versionCode;

    private GameConfig() {
    }

    public static void initialize(Context context) throws Exception {
        Map<String, String> cfg = FileUtils.mapFromStream(context.getAssets().open("game.config"), null);
        baseUrlText = cfg.get("base_url");
        if (baseUrlText == null) throw new IllegalArgumentException("invalid game.config, base_url is empty");
        baseUrl = UrlUtils.createURL(baseUrlText);
        if (baseUrl == null) throw new IllegalArgumentException("invalid game.config, invalid base_url value: "
                + baseUrlText);
        orientation = ValueUtils.intValue(cfg.get("orientation"), 1);
        socialKey = cfg.get("social_key");
        if (ValueUtils.isEmpty(socialKey)) throw new IllegalArgumentException(
                "invalid game.config, social_key is empty");
        scriptName = cfg.get("script_name");
        if (ValueUtils.isEmpty(scriptName)) throw new IllegalArgumentException(
                "invalid game.config, script_name is empty");
        // Strips only the last extension, so "main.js" becomes "main". A name without a dot stays
        // as it is.
        int delimIndex = scriptName.lastIndexOf('.');
        if (delimIndex != -1) scriptName = scriptName.substring(0, delimIndex);
        // bundle_script overrides its default of true only when the key is present, and then any
        // value other than "1" turns it off. The other flags become false when their key is
        // absent.
        if (cfg.containsKey("bundle_script")) bundleScript = "1".equals(cfg.get("bundle_script"));
        socialGame = "1".equals(cfg.get("social_game"));
        forceUpdate = "1".equals(cfg.get("force_update"));
        wallpaperSettingsUrl = cfg.get("wallpaper_settings_url");
        versionCode = cfg.get("version_code");
        AppSettings.tabName = cfg.get("tab_name");
    }

    public static URL url(String postfix) {
        // baseUrl is set only by initialize, so this depends on initialize having succeeded.
        return UrlUtils.createURL(postfix, baseUrl);
    }
}
