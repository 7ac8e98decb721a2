/*
 * A thin wrapper over android.util.Log that writes every message under one tag and formats it with
 * ValueUtils.format.
 */
package com.jalvedex.resource;

public final class Log {
    static final String TAG = "jalvedex";

    private Log() {
    }

    private static String text(String format, Object[] args) {
        // With no args the text is logged as it is, so a lone '%' as in "100%" cannot break
        // formatting.
        return args.length == 0 ? format : ValueUtils.format(format, args);
    }

    public static void i(String format, Object... args) {
        android.util.Log.i(TAG, text(format, args));
    }

    public static void w(String format, Object... args) {
        android.util.Log.w(TAG, text(format, args));
    }

    public static void w(Throwable e, String format, Object... args) {
        android.util.Log.w(TAG, text(format, args), e);
    }

    public static void e(String format, Object... args) {
        android.util.Log.e(TAG, text(format, args));
    }

    public static void e(Throwable e, String format, Object... args) {
        android.util.Log.e(TAG, text(format, args), e);
    }
}
