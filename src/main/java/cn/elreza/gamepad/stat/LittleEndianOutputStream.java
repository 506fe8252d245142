/*
 * Writes shorts and ints least significant byte first to a wrapped stream and counts the bytes
 * written.
 */
package cn.elreza.gamepad.stat;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LittleEndianOutputStream extends OutputStream {
    int bytesWritten = 0;
    private OutputStream out;
    private byte[] scratch = new byte[8];

    public LittleEndianOutputStream(DataOutputStream out) {
        this.out = new DataOutputStream(out);
    }

    /**
     * The IntBuffer view writes into intInBytes using little-endian order, so 0x01020304 becomes
     * 04 03 02 01.
     */
    public static byte[] toLittleEndianBytes(int theInt) {
        byte[] intInBytes = new byte[4];

        ByteBuffer buf = ByteBuffer.wrap(intInBytes);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.asIntBuffer().put(theInt);

        return intInBytes;
    }

    /**
     * The count saturates at Integer.MAX_VALUE instead of wrapping negative.
     */
    private void advance(int amount) {
        if ((bytesWritten += amount) < 0) {
            this.bytesWritten = Integer.MAX_VALUE;
        }
    }

    public final void writeShort(short theShort) throws IOException {
        // The low byte is written first: 9001 is 0x2329, so 0x29 is written, then 0x23.
        out.write((int) (theShort) >> 0 & 0xff);
        out.write((int) (theShort) >> 8 & 0xff);
        advance(2);
    }

    public final void writeInt(int theInt) throws IOException {
        out.write(theInt >> 0 & 0xff);
        out.write(theInt >> 8 & 0xff);
        out.write(theInt >> 16 & 0xff);
        out.write(theInt >> 24 & 0xff);
        advance(4);
    }

    @Override
    public final void close() throws IOException {
        out.close();
    }

    @Override
    public final void flush() throws IOException {
        out.flush();
    }

    @Override
    public final void write(int b) throws IOException {
        out.write((byte) b);
        advance(1);
    }
}
