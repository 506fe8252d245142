package cn.elreza.gamepad.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileContentReader {

    /**
     * Returns null when the file does not exist, otherwise the bytes decoded as UTF-8 in chunks of
     * up to 1024 bytes.
     */
    public static String readFileToString(File file) throws IOException {
        String result = null;
        if (file.exists()) {
            final FileInputStream fis = new FileInputStream(file);
            final BufferedInputStream bis = new BufferedInputStream(fis);
            final byte[] buf = new byte[1024];
            final StringBuilder builder = new StringBuilder();
            int length = 0;
            // read() returns -1 at end of stream, which ends the loop.
            while ((length = bis.read(buf)) > 0) {
                builder.append(new String(buf, 0, length, "UTF-8"));
            }
            bis.close();
            result = builder.toString();
        }
        return result;
    }
}
