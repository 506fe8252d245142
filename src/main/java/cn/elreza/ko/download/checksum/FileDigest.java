/*
 * Computes an uppercase hexadecimal SHA-1 fingerprint of a file, 40 characters long. sha1Hex
 * chooses between reading the whole file through readFileBytes and readFully, or reading three
 * fixed blocks through readSampledFileBytes and readSampled. It then digests those bytes and
 * hex-encodes the result. The reader wrappers open the stream, close it in finally and turn any
 * read exception into null, which sha1Hex reports as an empty string. Files of 61440 bytes or more
 * are fingerprinted only from their first block, a block at one third and their last block, so
 * such files that differ only elsewhere give the same result.
 */
package cn.elreza.ko.download.checksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileDigest {

    /**
     * Indexed by a 4-bit value from 0 to 15 to give one uppercase hex digit.
     */
    private static final char HEX_DIGITS[] = new char[]{
        '0', '1', '2', '3', '4', '5', '6', '7', '8',
        '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * SHA-1 of the whole file when it is smaller than 61440 bytes, otherwise of three sampled 20480-byte blocks.
     */
    public static String sha1Hex(File file) {
        byte[] bytes = null;
        if (file.exists() && file.isFile()) {
            long length = file.length();
            byte[] bs = null;
            // At exactly 61440 bytes the sampled path is taken, and its three blocks then cover
            // the whole file with no gaps.
            if (length < 61440) {
                bs = readFileBytes(file, (int) length);
            } else {
                bs = readSampledFileBytes(file, length);
            }
            if (bs != null) {
                MessageDigest md = newSha1Digest();
                byte[] digest = md.digest(bs);
                bytes = digest;
            }
        }
        // A missing path, a directory or a read error yields the empty string, not null.
        String ret = "";
        if (bytes != null) {
            StringBuilder sb = new StringBuilder(2 * bytes.length);
            for (byte b : bytes) {
                // The mask undoes sign extension of the signed byte. For 0xA5 (-91), -91 >> 4 is
                // -6 and & 0x0f gives 10, 'A'; -91 & 0x0f gives 5, '5'.
                sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[(b >> 0) & 0x0f]);
            }
            ret = sb.toString();
        }
        return ret;
    }

    private static MessageDigest newSha1Digest() {
        MessageDigest ret = null;
        try {
            ret = MessageDigest.getInstance("SHA-1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static byte[] readFileBytes(File file, int length) {
        // If reading throws, the exception is caught here and null is returned, so nothing
        // is hashed.
        byte[] bs = new byte[length];
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            bs = readFully(inputStream, length);
        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bs;
    }

    private static byte[] readSampledFileBytes(File file, long length) {
        // This array is replaced by readSampled's result, or by null on failure.
        byte[] bs = new byte[61440];
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            bs = readSampled(inputStream, length);
        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bs;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] buffer = new byte[length];
        // A single read may return fewer bytes than asked for, so the loop keeps reading into the
        // rest of the buffer until it is full or read reports end of stream.
        int count = in.read(buffer);
        int read = 1;
        while (read > 0 && count != length) {
            read = in.read(buffer, count, length - count);
            if (read > 0) {
                count += read;
            }
        }
        // A file that shrank between length() and the read ends up short here, and it is rejected
        // rather than hashed as a partial buffer.
        if (count != length) {
            throw new IOException("InputStream(" + in + ", streamlength=" + length + ", readedlength=" + count + ") read fail");
        }
        return buffer;
    }

    /**
     * Reads the first block, a block at one third of the stream and the last block.
     */
    private static byte[] readSampled(InputStream in, long length) throws IOException {
        byte[] buffer = new byte[61440];
        int count = in.read(buffer, 0, 20480);
        int read = count;
        while (read > 0 && count != 20480) {
            read = in.read(buffer, count, 20480 - count);
            if (read > 0) {
                count += read;
            }
        }
        // Trace for a 90000-byte file: after the first block the stream is at 20480. Skipping
        // 30000 - 20480 = 9520 puts it at 30000, so the second block covers 30000 to 50480.
        long skip = (length / 3) - 20480;
        long skipped = in.skip(skip);
        long skippedcount = skipped;
        // skip may move fewer bytes than asked, so it is repeated until the full distance is
        // covered or it returns 0.
        while (skipped > 0 && skippedcount != skip) {
            skipped = in.skip(skip - skippedcount);
            if (skipped > 0) {
                skippedcount += skipped;
            }
        }
        count = in.read(buffer, 20480, 20480);
        read = count;
        while (read > 0 && count != 20480) {
            read = in.read(buffer, 20480 + count, 20480 - count);
            if (read > 0) {
                count += read;
            }
        }
        // Continuing the 90000-byte trace: 90000 - 30000 - 40960 = 19040 moves the stream from
        // 50480 to 69520, so the third block ends exactly at 90000. For a 61440-byte file both
        // skips are 0 and the three blocks are contiguous.
        skip = length - length / 3 - 40960;
        skipped = in.skip(skip);
        skippedcount = skipped;
        while (skipped > 0 && skippedcount != skip) {
            skipped = in.skip(skip - skippedcount);
            if (skipped > 0) {
                skippedcount += skipped;
            }
        }
        count = in.read(buffer, 40960, 20480);
        read = count;
        while (read > 0 && count != 20480) {
            read = in.read(buffer, 40960 + count, 20480 - count);
            if (read > 0) {
                count += read;
            }
        }
        if (count != 20480) {
            throw new IOException("InputStream(" + in + ", streamlength=" + length + ") sampled read fail");
        }
        return buffer;
    }
}
