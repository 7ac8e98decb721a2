/*
 * Wraps either an asset path or a disk file, exactly one of them set by the constructor used, and
 * opens it as a stream.
 */
package com.jalvedex.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** A file to read: one of the app's assets, or a file on disk. */
public final class FileSource {
    private final String assetPath;
    private final File file;

    public FileSource(String assetPath) {
        this.assetPath = assetPath;
        this.file = null;
    }

    public FileSource(File file) {
        this.assetPath = null;
        this.file = file;
    }

    public final InputStream openInput() {
        try {
            // A file takes precedence over an asset path; any failure is logged and gives null,
            // which callers such as UiUtils.bitmapFromFD check.
            return file != null ? new FileInputStream(file) : AppSettings.context.getAssets().open(assetPath);
        } catch (Exception e) {
            Log.w(e, "Failed to open %s", file != null ? file : assetPath);
            return null;
        }
    }
}
