/*
 * Finds game resource files in two places, a download cache directory and the bundled assets,
 * preferring the cache, and downloads missing files from the game's base URL. Cache files are
 * named by the MD5 of the resource name. Bundled names come from the game-resources.lst asset,
 * read when the cache is initialized. pendingRequests tracks downloads by file name so each file
 * is fetched at most once at a time, and the callbacks report results to the engine. The script
 * check fetches the script's MD5 and, through the two script callbacks, may download a newer
 * script into the cache before startGame runs.
 */
package com.jalvedex.resource;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvedex.game.CanvasActivity;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

public final class ResourceManager extends CacheBase implements HttpConnection.ConnectionDelegate {
    /**
     * Scratch buffer used only inside the static synchronized normalizeAssetName, whose class lock
     * serializes access to it.
     */
    private static StringBuilder pathBuilder = new StringBuilder();
    /**
     * Both static caches are capped at 1000 entries. When the cap is exceeded, the alphabetically
     * first key is evicted, not the oldest one.
     */
    private static TreeMap<String, String> assetNameCache = new TreeMap<>();
    private static TreeMap<String, File> cacheFileCache = new TreeMap<>();
    /**
     * bundleFD and getFullPath look up normalized names here, while isInAssets looks up the name
     * exactly as given.
     */
    private HashSet<String> bundleAssets = new HashSet<>(1000);

    /**
     * Keyed by file name. An entry lives from the start of a request until its callback removes
     * it, and it blocks duplicate requests for that file.
     */
    HashMap<String, ResourceRequest> pendingRequests = new HashMap<>(100);
    HttpRequest scriptUpdateRequest = null;
    private HttpConnection.ConnectionDelegate scriptCheckCallback = new ScriptCheckCallback(this);
    HttpConnection.ConnectionDelegate scriptUpdateCallback = new ScriptDownloadCallback(this);
    private HttpConnection.ConnectionDelegate resTableCallback = new ResTableCallback(this);

    /**
     * Script bytes memoized by getScriptData. ScriptDownloadCallback clears them after saving a
     * new script.
     */
    byte[] scriptBytes;

    public ResourceManager(String dirName, Context context) {
        super(dirName, context);
    }

    private FileSource bundleFD(String key) {
        String assetName = normalizeAssetName(key);
        if (this.bundleAssets.contains(assetName)) {
            return new FileSource(assetName);
        }
        return null;
    }

    private FileSource cacheFD(String key) {
        File file = cacheFile(key);
        if (file.exists()) {
            return new FileSource(file);
        }
        return null;
    }

    final synchronized File cacheFile(String key) {
        // Memoizes the File for a name whether or not the file exists yet.
        File file = cacheFileCache.get(key);
        if (file == null) {
            String storeName = keyToStoreName(key);
            file = new File(this.cacheDir, storeName);
            cacheFileCache.put(key, file);
            if (cacheFileCache.size() > 1000) {
                cacheFileCache.remove(cacheFileCache.firstKey());
            }
        }
        return file;
    }

    private void collectAssets() {
        try {
            FileUtils.linesFromStream(this.context.getAssets().open("game-resources.lst"), this.bundleAssets);
        } catch (Exception e) {
            Log.w("Failed to collect game assets: " + e);
        }
    }

    final void hideDialogs() {
        DialogManager.removeOverlayDialog(11);
        DialogManager.removeOverlayDialog(12);
    }

    public static synchronized String normalizeAssetName(String fileName) {
        String normalized = assetNameCache.get(fileName);
        if (normalized == null) {
            // A bare name goes straight under game-resources/, so "a.png" becomes
            // "game-resources/a.png".
            if (!fileName.contains("/")) {
                normalized = "game-resources/" + fileName;
            } else {
                String[] parts = fileName.split("/");
                pathBuilder.setLength(0);
                pathBuilder.append("game-resources").append('/');
                int len = parts.length;
                for (int i = 0; i < len; i++) {
                    String part = parts[i];
                    // Drops "." and ".." segments, so "../img/./b.png" becomes
                    // "game-resources/img/b.png". Empty segments from doubled slashes are kept.
                    if (!part.equals("..") && !part.equals(".")) {
                        pathBuilder.append(part);
                        if (i < len - 1) {
                            pathBuilder.append('/');
                        }
                    }
                }
                normalized = pathBuilder.toString();
            }
            assetNameCache.put(fileName, normalized);
            if (assetNameCache.size() > 1000) {
                assetNameCache.remove(assetNameCache.firstKey());
            }
        }
        return normalized;
    }

    public final synchronized boolean addRequest(String fileName) {
        // Returns false without starting anything when the file is already pending. Otherwise the
        // download writes to the file's cache path and reports back to this object.
        if (this.pendingRequests.containsKey(fileName)) {
            return false;
        }
        ResourceRequest request = new ResourceRequest(fileName, GameConfig.url(fileName), cacheFile(fileName));
        request.setDelegate(this);
        this.pendingRequests.put(fileName, request);
        request.start(false);
        return true;
    }

    public final synchronized boolean addResTableRequest(String fileName) {
        if (this.pendingRequests.containsKey(fileName)) {
            return false;
        }
        ResourceRequest request = new ResourceRequest(fileName, GameConfig.url(fileName), cacheFile(fileName));
        // Same as addRequest, except that ResTableCallback handles completion, so the engine gets
        // addResTable instead of requestResponsed.
        request.setDelegate(this.resTableCallback);
        this.pendingRequests.put(fileName, request);
        request.start(false);
        return true;
    }

    public final synchronized FileSource cacheOrBundleFD(String fileName) {
        // A cached download shadows the bundled copy of the same name.
        FileSource fd = cacheFD(fileName);
        if (fd == null) {
            fd = bundleFD(fileName);
        }
        return fd;
    }

    public final boolean checkScriptUpdate() {
        if (!NetworkUtils.isNetworkAvailable()) {
            // Returns true when the game may start at once: there is no network, or the check
            // could not be sent. Returns false when a check is pending, and then a script callback
            // calls startGame later.
            return true;
        } else if (this.scriptUpdateRequest != null) {
            return false;
        }
        try {
            DialogManager.showOverlayDialog(11);
            // Fetches only the script's MD5 text first. ScriptCheckCallback compares it and
            // downloads the script itself only when the hashes differ.
            this.scriptUpdateRequest = new HttpRequest(GameConfig.url(GameConfig.scriptName + ".md5"), false);
            this.scriptUpdateRequest.connectTimeout = 5000;
            this.scriptUpdateRequest.readTimeout = 10000;
            this.scriptUpdateRequest.setRequireSid(false);
            this.scriptUpdateRequest.setDispatchable(false);
            this.scriptUpdateRequest.setDelegate(this.scriptCheckCallback);
            this.scriptUpdateRequest.start(true);
            return false;
        } catch (Exception e) {
            Log.w("Failed to send update request: " + e);
            return true;
        }
    }

    @Override
    public final synchronized boolean clearCache() {
        // Cancels and forgets pending downloads before the base class clears the cache.
        clearRequests();
        return super.clearCache();
    }

    public final synchronized void clearRequests() {
        for (ResourceRequest request : this.pendingRequests.values()) {
            request.cancel();
        }
        this.pendingRequests.clear();
    }

    @Override
    public final synchronized void connectionFailed(HttpConnection connection, int reason) {
        ResourceRequest request = (ResourceRequest) connection.getRequest();
        // The entry is removed before the engine is told, so the engine can request the same file
        // again from inside its callback.
        this.pendingRequests.remove(request.key);
        try {
            if (CanvasActivity.instance != null && CanvasActivity.instance.engine != null) {
                // Status 0 tells the engine the download failed, and 1 in connectionFinished tells
                // it the download succeeded. Exceptions from the engine are only logged.
                CanvasActivity.instance.engine.requestResponsed(request.key, 0);
            }
        } catch (Exception e) {
            Log.w("Failed to call engine requestResponsed: " + e);
        }
    }

    @Override
    public final synchronized void connectionFinished(HttpConnection connection) {
        ResourceRequest request = (ResourceRequest) connection.getRequest();
        this.pendingRequests.remove(request.key);
        try {
            if (CanvasActivity.instance != null && CanvasActivity.instance.engine != null) {
                CanvasActivity.instance.engine.requestResponsed(request.key, 1);
            }
        } catch (Exception e) {
            Log.w("Failed to call engine requestResponsed: " + e);
        }
    }

    public final synchronized byte[] data(String fileName) {
        // Returns null for a null name or for a file found in neither the cache nor the bundle.
        if (fileName == null) {
            return null;
        }
        FileSource fd = cacheOrBundleFD(fileName);
        return fd != null ? FileUtils.dataFromStream(fd.openInput()) : null;
    }

    @Override
    protected final void doClose() {
        clearRequests();
    }

    @Override
    protected final boolean doInitCache() {
        // Always reports success. If the resource list cannot be read, this only logs and leaves
        // bundleAssets empty.
        collectAssets();
        return true;
    }

    public final synchronized boolean existResource(String fileName) {
        return cacheOrBundleFD(fileName) != null;
    }

    public final synchronized boolean expireResource(String fileName) {
        // Refuses while the file is downloading, and otherwise returns deleteFile's result.
        // Bundled copies are untouched, so existResource can still be true afterwards.
        return !this.pendingRequests.containsKey(fileName) && FileUtils.deleteFile(cacheFile(fileName));
    }

    public final synchronized String getFullPath(String fileName) {
        String fullPath;
        File file = cacheFile(fileName);
        // A cache hit gives an absolute file path, a bundle hit gives the "game-resources/..."
        // asset name rather than a file path, and a miss gives null.
        if (file.exists()) {
            fullPath = file.getAbsolutePath();
        } else {
            fullPath = normalizeAssetName(fileName);
            if (!this.bundleAssets.contains(fullPath)) {
                fullPath = null;
            }
        }
        return fullPath;
    }

    public final byte[] getScriptData() throws Exception {
        return getScriptData(false);
    }

    public final byte[] getScriptData(boolean cacheOrAssets) throws Exception {
        if (this.scriptBytes == null) {
            File cacheFile = cacheFile(GameConfig.scriptName);
            // && binds before ||. Assets are read when bundleScript is set and cacheOrAssets is
            // false, or when no cached script exists. With cacheOrAssets true, the cached script
            // wins whenever it exists. Once loaded, the bytes are returned regardless of the flag
            // until scriptBytes is cleared.
            if (!cacheOrAssets && GameConfig.bundleScript || !cacheFile.exists()) {
                this.scriptBytes = FileUtils.dataFromStream(this.context.getAssets().open(GameConfig.scriptName));
            } else {
                this.scriptBytes = FileUtils.dataFromFile(cacheFile);
            }
        }
        return this.scriptBytes;
    }

    @Override
    public final boolean isInAssets(String fileName) {
        return this.bundleAssets.contains(fileName);
    }

    @Override
    protected final String keyToStoreName(String fileName) {
        // Hashing the whole name gives every resource a single flat file name in cacheDir,
        // whatever directories the name contains.
        return FileUtils.md5(fileName);
    }

    public final synchronized boolean requestResource(String fileName) {
        // Starts a download only when the file is neither cached nor bundled and not already
        // pending, and returns whether one was started.
        return !existResource(fileName) && addRequest(fileName);
    }

    public final synchronized Bitmap resourceImage(String fileName) {
        FileSource fd = cacheOrBundleFD(fileName);
        return fd != null ? UiUtils.bitmapFromFD(fd) : null;
    }

    public final void startGame() {
        // With forceUpdate set, controllers are started here only when no CanvasActivity exists
        // yet. Overlay dialogs 11 and 12 are hidden in every case.
        if (GameConfig.forceUpdate && CanvasActivity.instance == null) {
            UiUtils.runInHandlerThread(new Runnable() {
                public final void run() {
                    ControllerManager.getInstance().startAllControllers();
                }
            });
        }
        hideDialogs();
    }
}
