package cn.elreza.gamepad.server;

import java.io.IOException;

/**
 * 手柄配置 (ControllerConfig on the wire): name is the game, port the player index, width the
 * button number, bitrate the stick type, height the stick ways, frameRate the controller id and
 * quality the extra flags.
 */
public final class ControllerConfigMessage {

    private final String name;
    private final int port;
    private final int width;
    private final int height;
    private final int bitrate;
    private final int frameRate;
    private final int quality;

    private ControllerConfigMessage(Builder builder) {
        name = builder.name;
        port = builder.port;
        width = builder.width;
        height = builder.height;
        bitrate = builder.bitrate;
        frameRate = builder.frameRate;
        quality = builder.quality;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public byte[] toByteArray() {
        return new ProtoCodec.Writer()
                .writeString(1, name)
                .writeInt(2, port)
                .writeInt(3, width)
                .writeInt(4, height)
                .writeInt(5, bitrate)
                .writeInt(6, frameRate)
                .writeInt(7, quality)
                .toByteArray();
    }

    public static ControllerConfigMessage parseFrom(byte[] data) throws IOException {
        Builder builder = newBuilder();
        ProtoCodec.Reader reader = new ProtoCodec.Reader(data);
        while (reader.next()) {
            switch (reader.field()) {
                case 1:
                    builder.setName(reader.readString());
                    break;
                case 2:
                    builder.setPort(reader.readInt());
                    break;
                case 3:
                    builder.setWidth(reader.readInt());
                    break;
                case 4:
                    builder.setHeight(reader.readInt());
                    break;
                case 5:
                    builder.setBitrate(reader.readInt());
                    break;
                case 6:
                    builder.setFrameRate(reader.readInt());
                    break;
                case 7:
                    builder.setQuality(reader.readInt());
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
        return builder.build();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        ProtoCodec.appendField(builder, "name", name);
        ProtoCodec.appendField(builder, "port", port);
        ProtoCodec.appendField(builder, "width", width);
        ProtoCodec.appendField(builder, "height", height);
        ProtoCodec.appendField(builder, "bitrate", bitrate);
        ProtoCodec.appendField(builder, "frameRate", frameRate);
        ProtoCodec.appendField(builder, "quality", quality);
        return builder.toString();
    }

    public static final class Builder {
        private String name = "";
        private int port;
        private int width;
        private int height;
        private int bitrate;
        private int frameRate;
        private int quality;

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name == null ? "" : name;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public ControllerConfigMessage build() {
            return new ControllerConfigMessage(this);
        }
    }
}
