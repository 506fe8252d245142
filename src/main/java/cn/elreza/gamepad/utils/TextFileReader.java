/*
 * Reads a whole text file into one string. It returns an empty string when the file is missing or
 * unreadable, or when a read fails.
 */
package cn.elreza.gamepad.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class TextFileReader {
    public final static String readText(File file) {
        String content = "";
        if (file.exists() && file.canRead()) {
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                fis = new FileInputStream(file);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                String tempLine;
                StringBuilder builder = new StringBuilder();
                while ((tempLine = br.readLine()) != null) {
                    // Lines are joined with the platform line separator, with none before the
                    // first line or after the last, so a trailing newline in the file is lost.
                    if (builder.length() > 0) {
                        builder.append(String.format("%n"));
                    }
                    builder.append(tempLine);
                }
                content = builder.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The finally block closes the reader, the stream reader and the file stream on
                // every path, and a close error is only printed.
                closeQuietly(br);
                closeQuietly(isr);
                closeQuietly(fis);
            }
        }
        return content;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
