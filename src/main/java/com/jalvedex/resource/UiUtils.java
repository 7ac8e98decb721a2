/*
 * Helpers for posting to the main thread and decoding bitmaps.
 */
package com.jalvedex.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public final class UiUtils {
    private UiUtils() {
    }

    /** Runs the task on the main (UI) thread. */
    public static void runInHandlerThread(Runnable task) {
        // Always posts, even from the main thread, so the task runs later rather than inline;
        // tasks posted from one thread run in the order posted.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static Bitmap bitmapFromFD(FileSource fd) {
        try (InputStream input = fd.openInput()) {
            // Null comes from a failed open or an undecodable image; the stream is closed either
            // way.
            return input != null ? BitmapFactory.decodeStream(input) : null;
        } catch (Exception e) {
            Log.w(e, "Failed to decode bitmap");
            return null;
        }
    }
}
