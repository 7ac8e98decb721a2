/*
 * Static values shared across the app, filled in at launch and while game.config is read.
 */
package com.jalvedex.resource;

import android.content.Context;

public final class AppSettings {
    /** The application context, for the callers that are handed none; the launcher sets it. */
    public static Context context;
    public static String tabName;

    private AppSettings() {
    }
}
