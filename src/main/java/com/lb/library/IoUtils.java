package com.lb.library;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes whole UTF-8 texts. Failures are logged and reported through the return value,
 * never thrown.
 */
public class IoUtils {

    /**
     * The file's whole text, or null when it is missing or cannot be read.
     */
    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return readText(new FileInputStream(file));
        } catch (IOException e) {
            Logger.error("IoUtils", e);
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it. Returns null for a null stream or a read error.
     */
    public static String readText(InputStream input) {
        if (input == null) {
            return null;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copy(input, output);
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error("IoUtils", e);
            return null;
        } finally {
            CloseUtils.close(input);
        }
    }

    /**
     * Copies the stream to its end into the output; neither is closed.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    /**
     * Writes text to file, appending or replacing its content. Returns false on failure; the parent
     * directory must already exist.
     */
    public static boolean writeText(String text, File file, boolean append) {
        if (text == null || file == null) {
            return false;
        }
        OutputStream output = null;
        try {
            output = new FileOutputStream(file, append);
            output.write(text.getBytes(StandardCharsets.UTF_8));
            output.flush();
            return true;
        } catch (IOException e) {
            Logger.error("IoUtils", e);
            return false;
        } finally {
            CloseUtils.close(output);
        }
    }
}
