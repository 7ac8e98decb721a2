/*
 * Hands the application context and this activity to the static holders first, because the later
 * steps use them, then loads game.config. A config that fails to load finishes the launcher before
 * any resource work starts. After that it builds the shared ResourceManager, readies its cache and
 * the page manager, and sends the update request. A true result from the script check starts the
 * canvas at once, while a false result leaves that start to a later step.
 */
package com.jalvedex.game;

import android.app.Activity;
import android.os.Bundle;

import com.jalvedex.resource.AppSettings;
import com.jalvedex.resource.ControllerManager;
import com.jalvedex.resource.DialogManager;
import com.jalvedex.resource.GameConfig;
import com.jalvedex.resource.Log;
import com.jalvedex.resource.PageManager;
import com.jalvedex.resource.ResourceManager;

/** The launcher: reads the config, sets the resource layer going, and lets the controllers bring up the canvas. */
public class LaunchActivity extends Activity {
    /**
     * Shared with CanvasActivity, which reads the script through it, so the launcher has to run
     * first.
     */
    public static ResourceManager resourceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.context = getApplicationContext();
        DialogManager.activity = this;
        try {
            GameConfig.initialize(this);
        } catch (Exception e) {
            Log.e(e, "Failed to load game.config");
            finish();
            return;
        }
        Log.i("game.config read: base %s, script %s", GameConfig.url(""), GameConfig.scriptName);
        resourceManager = new ResourceManager("cg", this);
        resourceManager.initCache();
        PageManager.getInstance().initialize(this);
        PageManager.getInstance().sendUpdateRequest();
        if (resourceManager.checkScriptUpdate()) {
            ControllerManager.getInstance().startAllControllers();
        }
    }
}
