/*
 * An eagerly built singleton that starts the canvas activity when CanvasActivity.instance shows
 * that none is up.
 */
package com.jalvedex.resource;

import android.content.Intent;

import com.jalvedex.game.CanvasActivity;

public final class ControllerManager {
    private static final ControllerManager instance = new ControllerManager();

    private ControllerManager() {
    }

    public static ControllerManager getInstance() {
        return instance;
    }

    /** Brings up the game canvas unless it is up already. */
    public final void startAllControllers() {
        if (CanvasActivity.instance == null) {
            Log.i("starting the game canvas");
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context, not from an activity.
            AppSettings.context.startActivity(new Intent(AppSettings.context, CanvasActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
