package cn.elreza.gamepad.server;

import java.io.IOException;

/**
 * 发现应答 (command 2): the server's id and name, sent to a client looking for servers.
 */
public final class StringPairMessage {

    private final String first;
    private final String second;

    private StringPairMessage(Builder builder) {
        first = builder.first;
        second = builder.second;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public byte[] toByteArray() {
        return new ProtoCodec.Writer()
                .writeString(1, first)
                .writeString(2, second)
                .toByteArray();
    }

    public static StringPairMessage parseFrom(byte[] data) throws IOException {
        Builder builder = newBuilder();
        ProtoCodec.Reader reader = new ProtoCodec.Reader(data);
        while (reader.next()) {
            switch (reader.field()) {
                case 1:
                    builder.setFirst(reader.readString());
                    break;
                case 2:
                    builder.setSecond(reader.readString());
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
        ProtoCodec.appendField(builder, "first", first);
        ProtoCodec.appendField(builder, "second", second);
        return builder.toString();
    }

    public static final class Builder {
        private String first = "";
        private String second = "";

        private Builder() {
        }

        public Builder setFirst(String first) {
            this.first = first == null ? "" : first;
            return this;
        }

        public Builder setSecond(String second) {
            this.second = second == null ? "" : second;
            return this;
        }

        public StringPairMessage build() {
            return new StringPairMessage(this);
        }
    }
}
