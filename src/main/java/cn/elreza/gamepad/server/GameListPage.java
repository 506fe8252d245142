package cn.elreza.gamepad.server;

import java.io.IOException;

/**
 * 游戏列表应答 (command 9): one page of the game list as JSON. name is the server id, address
 * the JSON of the page and port the stage (1 for the first page, 2 for the pages after it).
 */
public final class GameListPage {

    private final String name;
    private final String address;
    private final int port;

    private GameListPage(Builder builder) {
        name = builder.name;
        address = builder.address;
        port = builder.port;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public byte[] toByteArray() {
        return new ProtoCodec.Writer()
                .writeString(1, name)
                .writeString(2, address)
                .writeInt(3, port)
                .toByteArray();
    }

    public static GameListPage parseFrom(byte[] data) throws IOException {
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
        return builder.toString();
    }

    public static final class Builder {
        private String name = "";
        private String address = "";
        private int port;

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

        public GameListPage build() {
            return new GameListPage(this);
        }
    }
}
