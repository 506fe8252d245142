package cn.elreza.gamepad.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Protocol buffers wire format for the messages exchanged with virtual gamepad clients: varints
 * for ints, fixed32 for floats, length-delimited UTF-8 for strings and nested messages. As in
 * proto3, zero numbers and empty strings are not written; a set nested message always is.
 */
final class ProtoCodec {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final int WIRE_VARINT = 0;
    private static final int WIRE_FIXED64 = 1;
    private static final int WIRE_LENGTH_DELIMITED = 2;
    private static final int WIRE_FIXED32 = 5;

    private ProtoCodec() {
    }

    static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer writeInt(int field, int value) {
            if (value != 0) {
                writeTag(field, WIRE_VARINT);
                // Negative ints are sign-extended to 64 bits, ten bytes on the wire.
                writeVarint(value);
            }
            return this;
        }

        Writer writeFloat(int field, float value) {
            if (value != 0f) {
                writeTag(field, WIRE_FIXED32);
                int bits = Float.floatToIntBits(value);
                out.write(bits);
                out.write(bits >> 8);
                out.write(bits >> 16);
                out.write(bits >> 24);
            }
            return this;
        }

        Writer writeString(int field, String value) {
            if (value != null && value.length() > 0) {
                writeBytes(field, value.getBytes(UTF_8));
            }
            return this;
        }

        Writer writeMessage(int field, byte[] message) {
            if (message != null) {
                writeBytes(field, message);
            }
            return this;
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }

        private void writeBytes(int field, byte[] bytes) {
            writeTag(field, WIRE_LENGTH_DELIMITED);
            writeVarint(bytes.length);
            out.write(bytes, 0, bytes.length);
        }

        private void writeTag(int field, int wireType) {
            writeVarint((field << 3) | wireType);
        }

        private void writeVarint(long value) {
            while ((value & ~0x7FL) != 0) {
                out.write((int) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
            out.write((int) value);
        }
    }

    static final class Reader {
        private final byte[] data;
        private int position;
        private int tag;

        Reader(byte[] data) {
            this.data = data;
        }

        /**
         * Reads the next tag.
         *
         * @return false at the end of the data
         */
        boolean next() throws IOException {
            if (position >= data.length) {
                return false;
            }
            tag = (int) readVarint();
            if ((tag >>> 3) == 0) {
                throw new IOException("invalid tag " + tag);
            }
            return true;
        }

        int field() {
            return tag >>> 3;
        }

        int readInt() throws IOException {
            return (int) readVarint();
        }

        float readFloat() throws IOException {
            require(4);
            int bits = (data[position] & 0xff) | (data[position + 1] & 0xff) << 8
                    | (data[position + 2] & 0xff) << 16 | (data[position + 3] & 0xff) << 24;
            position += 4;
            return Float.intBitsToFloat(bits);
        }

        String readString() throws IOException {
            return new String(readBytes(), UTF_8);
        }

        byte[] readBytes() throws IOException {
            int length = (int) readVarint();
            if (length < 0) {
                throw new IOException("negative length " + length);
            }
            require(length);
            byte[] bytes = new byte[length];
            System.arraycopy(data, position, bytes, 0, length);
            position += length;
            return bytes;
        }

        /**
         * Skips the value of a field this reader does not know.
         */
        void skip() throws IOException {
            switch (tag & 7) {
                case WIRE_VARINT:
                    readVarint();
                    break;
                case WIRE_FIXED64:
                    require(8);
                    position += 8;
                    break;
                case WIRE_LENGTH_DELIMITED:
                    readBytes();
                    break;
                case WIRE_FIXED32:
                    require(4);
                    position += 4;
                    break;
                default:
                    throw new IOException("unsupported wire type " + (tag & 7));
            }
        }

        private long readVarint() throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                require(1);
                byte b = data[position++];
                result |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }

        private void require(int count) throws IOException {
            if (position + count > data.length) {
                throw new IOException("truncated message");
            }
        }
    }

    /**
     * Appends "name: value" for a set value, in the text format of protocol buffers.
     */
    static void appendField(StringBuilder builder, String name, Object value) {
        if (value instanceof String) {
            if (((String) value).length() > 0) {
                builder.append(name).append(": \"").append(value).append("\"\n");
            }
        } else if (value instanceof Number) {
            if (((Number) value).doubleValue() != 0) {
                builder.append(name).append(": ").append(value).append('\n');
            }
        } else if (value != null) {
            String text = value.toString();
            builder.append(name).append(" {\n");
            for (String line : text.split("\n")) {
                if (line.length() > 0) {
                    builder.append("  ").append(line).append('\n');
                }
            }
            builder.append("}\n");
        }
    }
}
