/*
 * Handles the reply to ResourceManager.checkScriptUpdate, which carries the server's MD5 of the
 * game script. It clears the owner's pending script request first. It then either starts the game
 * or, when the hash differs from the local script, starts the script download that
 * ScriptDownloadCallback handles.
 */
package com.jalvedex.resource;

final class ScriptCheckCallback extends HttpConnection.ConnectionAdapter {
    private ResourceManager owner;

    ScriptCheckCallback(ResourceManager owner) {
        this.owner = owner;
    }

    @Override
    public final void connectionFailed(HttpConnection connection, int reason) {
        this.owner.scriptUpdateRequest = null;
        this.owner.startGame();
    }

    @Override
    public final void connectionFinished(HttpConnection connection) {
        this.owner.scriptUpdateRequest = null;
        try {
            // Compares case-insensitively against the local script, read with cacheOrAssets true
            // so that an earlier downloaded script counts. Any exception here falls back to
            // starting the game.
            if (!ValueUtils.utf8_decode(connection.getData()).equalsIgnoreCase(FileUtils.md5(this.owner.getScriptData(true)))) {
                // The download request is stored on the owner, so checkScriptUpdate treats the
                // check as still pending while the script downloads.
                this.owner.scriptUpdateRequest = new HttpRequest(GameConfig.url(GameConfig.scriptName), false);
                this.owner.scriptUpdateRequest.setRequireSid(false);
                this.owner.scriptUpdateRequest.setDispatchable(false);
                this.owner.scriptUpdateRequest.setDelegate(this.owner.scriptUpdateCallback);
                this.owner.scriptUpdateRequest.start(true);
                DialogManager.showOverlayDialog(12);
                return;
            }
            this.owner.startGame();
        } catch (Exception e) {
            Log.w("Failed to check script update: " + e);
            this.owner.startGame();
        }
    }
}
