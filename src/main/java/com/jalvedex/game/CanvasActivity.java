/*
 * Shows the game screen: a black chat list fills the activity, and a GameEngine is built from the
 * script bytes held by the launcher's shared ResourceManager. The static instance is set in
 * onCreate and cleared in onDestroy, and ControllerManager reads it to decide whether a canvas
 * must be started.
 */
package com.jalvedex.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.jalvedex.resource.Log;
import com.jalvedex.resource.MessageAdapter;

/** The game canvas: the engine, given the game script, with the chat list over it. */
public class CanvasActivity extends Activity {
    public static CanvasActivity instance;
    public GameEngine engine;
    public MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        messageAdapter = new MessageAdapter(this);
        ListView chat = new ListView(this);
        chat.setBackgroundColor(Color.BLACK);
        chat.setAdapter(messageAdapter);
        setContentView(chat);
        // Any failure while building the engine, including reading the script, is only logged, and
        // engine stays null.
        try {
            engine = new GameEngine(LaunchActivity.resourceManager.getScriptData());
        } catch (Exception e) {
            Log.e(e, "Failed to load the game script");
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
