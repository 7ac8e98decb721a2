/*
 * Lenient conversions that fall back to defaults instead of throwing, plus formatting with a fixed
 * locale.
 */
package com.jalvedex.resource;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class ValueUtils {
    private ValueUtils() {
    }

    public static int intValue(String text, int defaultValue) {
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42; "4.2" or null text gives
            // defaultValue.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int intValue(Object value) {
        // A Number is truncated, 3.9 giving 3; anything else is parsed from its text, with null
        // and unparsable text giving 0.
        return value instanceof Number ? ((Number) value).intValue() : intValue(objectToString(value), 0);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String utf8String(byte[] data, String defaultValue) {
        return data == null ? defaultValue : new String(data, StandardCharsets.UTF_8);
    }

    public static String utf8_decode(byte[] data) {
        return utf8String(data, null);
    }

    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String format(String format, Object... args) {
        // Locale.US keeps '.' as the decimal point, so %.1f of 1.5 gives 1.5 on any device.
        return String.format(Locale.US, format, args);
    }
}
