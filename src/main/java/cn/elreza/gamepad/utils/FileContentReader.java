package cn.elreza.gamepad.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileContentReader {

    /**
     * Returns null when the file does not exist, otherwise the bytes, read in chunks of up to
     * 1024 bytes, decoded as UTF-8.
     */
    public static String readFileToString(File file) throws IOException {
        String result = null;
        if (file.exists()) {
            final FileInputStream fis = new FileInputStream(file);
            final BufferedInputStream bis = new BufferedInputStream(fis);
            final byte[] buf = new byte[1024];
            final ByteArrayOutputStream builder = new ByteArrayOutputStream();
            int length = 0;
            // read() returns -1 at end of stream, which ends the loop.
            while ((length = bis.read(buf)) > 0) {
                builder.write(buf, 0, length);
            }
            bis.close();
            result = builder.toString("UTF-8");
        }
        return result;
    }
}
