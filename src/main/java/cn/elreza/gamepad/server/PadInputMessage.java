package cn.elreza.gamepad.server;

import java.io.IOException;

/**
 * 手柄事件 (command 7): one input report of a virtual gamepad. mode 1 reports keys (keyFlags
 * holds one bit per pressed standard key, keyCode and action the key that changed), any other
 * mode the stick position in axisX and axisY (-1 to 1).
 */
public final class PadInputMessage {

    static final PadInputMessage DEFAULT = new PadInputMessage(0, 0, 0, 0, 0f, 0f);

    private final int mode;
    private final int keyCode;
    private final int action;
    private final int keyFlags;
    private final float axisX;
    private final float axisY;

    private PadInputMessage(int mode, int keyCode, int action, int keyFlags, float axisX, float axisY) {
        this.mode = mode;
        this.keyCode = keyCode;
        this.action = action;
        this.keyFlags = keyFlags;
        this.axisX = axisX;
        this.axisY = axisY;
    }

    public int getMode() {
        return mode;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getAction() {
        return action;
    }

    public int getKeyFlags() {
        return keyFlags;
    }

    public float getAxisX() {
        return axisX;
    }

    public float getAxisY() {
        return axisY;
    }

    public byte[] toByteArray() {
        return new ProtoCodec.Writer()
                .writeInt(1, mode)
                .writeInt(2, keyCode)
                .writeInt(3, action)
                .writeInt(4, keyFlags)
                .writeFloat(5, axisX)
                .writeFloat(6, axisY)
                .toByteArray();
    }

    public static PadInputMessage parseFrom(byte[] data) throws IOException {
        int mode = 0;
        int keyCode = 0;
        int action = 0;
        int keyFlags = 0;
        float axisX = 0f;
        float axisY = 0f;
        ProtoCodec.Reader reader = new ProtoCodec.Reader(data);
        while (reader.next()) {
            switch (reader.field()) {
                case 1:
                    mode = reader.readInt();
                    break;
                case 2:
                    keyCode = reader.readInt();
                    break;
                case 3:
                    action = reader.readInt();
                    break;
                case 4:
                    keyFlags = reader.readInt();
                    break;
                case 5:
                    axisX = reader.readFloat();
                    break;
                case 6:
                    axisY = reader.readFloat();
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
        return new PadInputMessage(mode, keyCode, action, keyFlags, axisX, axisY);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        ProtoCodec.appendField(builder, "mode", mode);
        ProtoCodec.appendField(builder, "keyCode", keyCode);
        ProtoCodec.appendField(builder, "action", action);
        ProtoCodec.appendField(builder, "keyFlags", keyFlags);
        ProtoCodec.appendField(builder, "axisX", axisX);
        ProtoCodec.appendField(builder, "axisY", axisY);
        return builder.toString();
    }
}
