/*
 * Keeps at most one progress dialog per id. Both calls post their work to the main thread, so the
 * map is only touched there and needs no lock, and a show followed by a remove runs in the order
 * posted.
 */
package com.jalvedex.resource;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.HashMap;

/** Overlay progress dialogs, one per id, over the activity that the launcher hands in. */
public final class DialogManager {
    public static Activity activity;
    private static final HashMap<Integer, ProgressDialog> overlays = new HashMap<>();

    private DialogManager() {
    }

    public static void showOverlayDialog(final int id) {
        UiUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                // A null activity or an id that is already shown makes the call do nothing.
                if (activity != null && !overlays.containsKey(id)) {
                    overlays.put(id, ProgressDialog.show(activity, null, null, true));
                }
            }
        });
    }

    public static void removeOverlayDialog(final int id) {
        UiUtils.runInHandlerThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialog dialog = overlays.remove(id);
                if (dialog != null) dialog.dismiss();
            }
        });
    }
}
