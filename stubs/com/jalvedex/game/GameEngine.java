/*
 * STAND-IN for the native game engine (the renderer that runs the game script). It is not part of this project
 * and is not rebuilt here: it only logs what the resource layer and the canvas hand it.
 */
package com.jalvedex.game;

import com.jalvedex.resource.FileUtils;
import com.jalvedex.resource.Log;

public class GameEngine {
    public GameEngine(byte[] script) {
        Log.i("engine: given the game script, %d bytes, md5 %s", script.length, FileUtils.md5(script));
    }

    public void requestResponsed(String key, int status) {
        Log.i("engine: requestResponsed(%s, %d)", key, status);
    }

    public void addResTable(String key) {
        Log.i("engine: addResTable(%s)", key);
    }
}
