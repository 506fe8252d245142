package cn.elreza.gamepad.server;

import java.io.IOException;

/**
 * 更新消息 (command 4): the server (name is its id, address its name, port the next player
 * index, extra the protocol version) and the config of the current game.
 */
public final class HostInfo {

    private final String name;
    private final String address;
    private final int port;
    private final String extra;
    private final ControllerConfigMessage config;

    private HostInfo(Builder builder) {
        name = builder.name;
        address = builder.address;
        port = builder.port;
        extra = builder.extra;
        config = builder.config;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public byte[] toByteArray() {
        return new ProtoCodec.Writer()
                .writeString(1, name)
                .writeString(2, address)
                .writeInt(3, port)
                .writeString(4, extra)
                .writeMessage(5, config != null ? config.toByteArray() : null)
                .toByteArray();
    }

    public static HostInfo parseFrom(byte[] data) throws IOException {
        Builder builder = newBuilder();
        ProtoCodec.Reader reader = new ProtoCodec.Reader(data);
        while (reader.next()) {
            switch (reader.field()) {
                case 1:
                    builder.setName(reader.readString());
                    break;
                case 2:
                    builder.setAddress(reader.readString());
                    break;
                case 3:
                    builder.setPort(reader.readInt());
                    break;
                case 4:
                    builder.setExtra(reader.readString());
                    break;
                case 5:
                    builder.setConfig(ControllerConfigMessage.parseFrom(reader.readBytes()));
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
        ProtoCodec.appendField(builder, "address", address);
        ProtoCodec.appendField(builder, "port", port);
        ProtoCodec.appendField(builder, "extra", extra);
        ProtoCodec.appendField(builder, "config", config);
        return builder.toString();
    }

    public static final class Builder {
        private String name = "";
        private String address = "";
        private int port;
        private String extra = "";
        private ControllerConfigMessage config;

        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name == null ? "" : name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address == null ? "" : address;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra == null ? "" : extra;
            return this;
        }

        public Builder setConfig(ControllerConfigMessage config) {
            this.config = config;
            return this;
        }

        public HostInfo build() {
            return new HostInfo(this);
        }
    }
}
