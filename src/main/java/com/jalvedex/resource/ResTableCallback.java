/*
 * Handles the end of resource-table downloads started by ResourceManager.addResTableRequest. On
 * either outcome it removes the request from the owner's pending map, locking on the owner as the
 * owner's synchronized methods do. It then tells the engine: a failure reports the key with status
 * 0, and a success hands the key to addResTable.
 */
package com.jalvedex.resource;

import com.jalvedex.game.CanvasActivity;

final class ResTableCallback extends HttpConnection.ConnectionAdapter {
    private ResourceManager owner;

    ResTableCallback(ResourceManager owner) {
        this.owner = owner;
    }

    @Override
    public final void connectionFailed(HttpConnection connection, int reason) {
        ResourceRequest request = (ResourceRequest) connection.getRequest();
        // Removing the key lets a later addResTableRequest for the same file start a new download.
        synchronized (this.owner) {
            this.owner.pendingRequests.remove(request.key);
        }
        // Without an activity or engine, the result is dropped after the pending entry is removed.
        if (CanvasActivity.instance != null && CanvasActivity.instance.engine != null) {
            CanvasActivity.instance.engine.requestResponsed(request.key, 0);
        }
    }

    @Override
    public final void connectionFinished(HttpConnection connection) {
        ResourceRequest request = (ResourceRequest) connection.getRequest();
        synchronized (this.owner) {
            this.owner.pendingRequests.remove(request.key);
        }
        if (CanvasActivity.instance != null && CanvasActivity.instance.engine != null) {
            CanvasActivity.instance.engine.addResTable(request.key);
        }
    }
}
