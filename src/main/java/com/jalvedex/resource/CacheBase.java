/*
 * Base for file caches, each in its own folder under the app's cache folder; subclasses supply the
 * key-to-name mapping and the set-up and close steps.
 */
package com.jalvedex.resource;

import android.content.Context;

import java.io.File;

/** A cache of files in a folder of its own under the app's cache folder. */
public abstract class CacheBase {
    protected final Context context;
    protected final File cacheDir;

    protected CacheBase(String dirName, Context context) {
        this.context = context;
        this.cacheDir = new File(context.getCacheDir(), dirName);
    }

    public boolean initCache() {
        // Made before doInitCache, so a subclass can count on the folder existing.
        this.cacheDir.mkdirs();
        return doInitCache();
    }

    public synchronized boolean clearCache() {
        // The folder itself is deleted, so it is made again at once; the result reports only the
        // deletion.
        boolean deleted = FileUtils.deleteFile(this.cacheDir);
        this.cacheDir.mkdirs();
        return deleted;
    }

    public void close() {
        doClose();
    }

    public abstract boolean isInAssets(String key);

    protected abstract String keyToStoreName(String key);

    protected abstract boolean doInitCache();

    protected abstract void doClose();
}
