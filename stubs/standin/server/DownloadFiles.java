/*
 * Stand-in for the game platform's servers: the files it serves under /download/, made here (no real
 * game, patch or APK is shipped). NAME.apk is a stand-in game file for package NAME: an APK-like zip
 * whose AndroidManifest.xml names the package, which the plugin engine's stand-in reads. The data files
 * name a file's checksums as ${sha1:NAME} (the download engine's fileCid: SHA-1, upper-case hex),
 * ${md5:NAME} (lower-case hex) and ${size:NAME}. Files are served whole (200) or from the byte range asked
 * for (206, as the app's download engines resume).
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class DownloadFiles {

    private static final Pattern CHECKSUM = Pattern.compile("\\$\\{(sha1|md5|size):([^}]+)\\}");

    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /** While set, a download waits for it (as on a slow line), so a test can pause one under way. */
    private static volatile CountDownLatch held;

    private DownloadFiles() {
    }

    /** The file served as /download/NAME (made once, so its checksum stays the same). */
    static synchronized byte[] file(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            String pkg = name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
            bytes = zip("AndroidManifest.xml", "<manifest package=\"" + pkg + "\"/>\n");
            files.put(name, bytes);
        }
        return bytes;
    }

    private static byte[] zip(String entry, String text) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bos);
            ZipEntry e = new ZipEntry(entry);
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts each ${sha1:NAME}, ${md5:NAME} and ${size:NAME} of a data file's text. */
    static String fillChecksums(String text) {
        Matcher m = CHECKSUM.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            byte[] bytes = file(m.group(2));
            String value = "size".equals(m.group(1)) ? String.valueOf(bytes.length)
                    : hex(digest("sha1".equals(m.group(1)) ? "SHA-1" : "MD5", bytes));
            m.appendReplacement(out, "md5".equals(m.group(1)) ? value.toLowerCase(Locale.US) : value);
        }
        m.appendTail(out);
        return out.toString();
    }

    static void hold(boolean hold) {
        CountDownLatch h = held;
        held = hold ? new CountDownLatch(1) : null;
        if (h != null) {
            h.countDown();
        }
    }

    /** The answer to GET /download/NAME, with "Range: bytes=FROM-" honoured. */
    static Routes.Reply serve(String name, String range) {
        CountDownLatch h = held;
        try {
            if (h != null) {
                h.await(30, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] bytes = file(name);
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-'));
            from = start.isEmpty() ? 0 : Math.min(Integer.parseInt(start.trim()), bytes.length);
        }
        byte[] body = new byte[bytes.length - from];
        System.arraycopy(bytes, from, body, 0, body.length);
        Routes.Reply reply = new Routes.Reply(body, "application/vnd.android.package-archive");
        if (range != null) {
            reply.status = 206;
            reply.contentRange = "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length;
        }
        return reply;
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
