/*
 * Builds URLs and JSON objects, turning parse errors into null.
 */
package com.jalvedex.resource;

import java.net.URL;

import org.json.JSONObject;

public final class UrlUtils {
    private UrlUtils() {
    }

    public static URL createURL(String spec) {
        return createURL(spec, null);
    }

    public static URL createURL(String spec, URL context) {
        try {
            return new URL(context, spec);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject parseJsonObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            Log.w("Invalid json: %s", text);
            return null;
        }
    }
}
