/*
 * Loads a resource relative to this class and returns its text with every line break removed,
 * because lines are appended back to back, so "a\nb" comes back as "ab".
 */
package cn.elreza.gamepad.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class ResourceReader {
    private static final Charset CHARSET = Charset.forName("UTF-8");

    public static String readResourceAsString(String resource) throws IOException {
        InputStream in = ResourceReader.class.getResourceAsStream(resource);
        // A missing resource is reported as an IOException rather than returned as null.
        if (in == null) {
            throw new IOException("Resource not found: " + resource);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String tempString = null;
        StringBuilder builder = new StringBuilder();
        while ((tempString = reader.readLine()) != null) {
            builder.append(tempString);
        }
        reader.close();
        return builder.toString();
    }
}
