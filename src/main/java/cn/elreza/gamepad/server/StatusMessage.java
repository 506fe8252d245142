package cn.elreza.gamepad.server;

import java.io.IOException;

/**
 * 状态消息 (command 6): tells a client which server page it is on; sent when the client is not
 * (or no longer) connected.
 */
public final class StatusMessage {

    private final String pageName;
    private final int pageIndex;

    private StatusMessage(Builder builder) {
        pageName = builder.pageName;
        pageIndex = builder.pageIndex;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPageName() {
        return pageName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public byte[] toByteArray() {
        return new ProtoCodec.Writer()
                .writeString(1, pageName)
                .writeInt(2, pageIndex)
                .toByteArray();
    }

    public static StatusMessage parseFrom(byte[] data) throws IOException {
        Builder builder = newBuilder();
        ProtoCodec.Reader reader = new ProtoCodec.Reader(data);
        while (reader.next()) {
            switch (reader.field()) {
                case 1:
                    builder.setPageName(reader.readString());
                    break;
                case 2:
                    builder.setPageIndex(reader.readInt());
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
        ProtoCodec.appendField(builder, "pageName", pageName);
        ProtoCodec.appendField(builder, "pageIndex", pageIndex);
        return builder.toString();
    }

    public static final class Builder {
        private String pageName = "";
        private int pageIndex;

        private Builder() {
        }

        public Builder setPageName(String pageName) {
            this.pageName = pageName == null ? "" : pageName;
            return this;
        }

        public Builder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public StatusMessage build() {
            return new StatusMessage(this);
        }
    }
}
