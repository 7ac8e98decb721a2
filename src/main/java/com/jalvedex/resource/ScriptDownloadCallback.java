/*
 * Handles the download of a newer game script by writing it over the cached script file. Whatever
 * the outcome, it clears the owner's pending request and then calls startGame.
 */
package com.jalvedex.resource;

final class ScriptDownloadCallback extends HttpConnection.ConnectionAdapter {
    private ResourceManager owner;

    ScriptDownloadCallback(ResourceManager owner) {
        this.owner = owner;
    }

    @Override
    public final void connectionFailed(HttpConnection connection, int reason) {
        this.owner.scriptUpdateRequest = null;
        this.owner.startGame();
        Log.i("Failed to update game script: " + reason);
    }

    @Override
    public final void connectionFinished(HttpConnection connection) {
        this.owner.scriptUpdateRequest = null;
        try {
            byte[] data = connection.getData();
            // An empty or missing body leaves the old cached script in place.
            if (data != null && data.length > 0) {
                FileUtils.writeBytesToFile(this.owner.cacheFile(GameConfig.scriptName), data);
                Log.i("script is updated: %s", FileUtils.md5(data));
                // Clearing the memoized bytes makes the next getScriptData call load the script
                // again.
                this.owner.scriptBytes = null;
            }
        } catch (Exception e) {
            Log.w("Failed to save script data: " + e);
        }
        this.owner.startGame();
    }
}
