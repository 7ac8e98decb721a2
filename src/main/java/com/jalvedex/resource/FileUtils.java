/*
 * Stream, file and hash helpers for the resource layer. Most of them catch their own errors, log a
 * warning and report failure as false or null instead of throwing, and the readers close the
 * stream they are handed. dataFromFile and md5 are the only ones that can throw.
 */
package com.jalvedex.resource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** Reads the stream's key=value lines into map (a new one when null). */
    public static Map<String, String> mapFromStream(InputStream input, Map<String, String> map) {
        if (map == null) map = new HashMap<>();
        for (String line : linesFromStream(input, new ArrayList<String>())) {
            // Only the first '=' splits, and a line whose '=' is first or absent is skipped: "a =
            // b=c" gives key a and value b=c, and a later duplicate key replaces the earlier one.
            int delim = line.indexOf('=');
            if (delim > 0) map.put(line.substring(0, delim).trim(), line.substring(delim + 1).trim());
        }
        return map;
    }

    /** Adds the stream's lines, trimmed, less the empty ones, to lines. */
    public static <T extends Collection<String>> T linesFromStream(InputStream input, T lines) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0) lines.add(line.trim());
            }
        } catch (Exception e) {
            // A read error is only logged, so the lines read up to that point are still returned.
            Log.w(e, "Failed to read lines");
        }
        return lines;
    }

    public static boolean decompressGZipToFile(InputStream input, File file) {
        // Closing the gzip stream also closes input; any error, bad gzip data included, is logged
        // and gives false.
        try (InputStream gzip = new GZIPInputStream(input); FileOutputStream output = new FileOutputStream(file)) {
            copy(gzip, output);
            return true;
        } catch (Exception e) {
            Log.w(e, "Failed to decompress to %s", file);
            return false;
        }
    }

    public static byte[] dataFromStream(InputStream input) {
        // Binding input in the try closes it after reading, also on failure; null means the read
        // failed.
        try (InputStream in = input; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            copy(in, output);
            return output.toByteArray();
        } catch (Exception e) {
            Log.w(e, "Failed to read data");
            return null;
        }
    }

    private static void copy(InputStream input, OutputStream output) throws Exception {
        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
        byte[] buffer = new byte[8192];
        for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
            output.write(buffer, 0, n);
        }
    }

    public static byte[] dataFromFile(File file) throws Exception {
        // Throws when the file cannot be opened; a later read error gives null through
        // dataFromStream.
        return dataFromStream(new FileInputStream(file));
    }

    public static boolean writeBytesToFile(File file, byte[] data) {
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(data);
            return true;
        } catch (Exception e) {
            Log.w(e, "Failed to write %s", file);
            return false;
        }
    }

    /** Deletes the file, or the folder with all that it holds. */
    public static boolean deleteFile(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion;
        // children go first because a folder must be empty before it can be deleted, and only the
        // top file's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xff stops a negative byte from sign-extending, so byte -1 prints
                // as ff, not ffffffff; the 16-byte digest gives 32 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so a failure here is turned into an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }
}
