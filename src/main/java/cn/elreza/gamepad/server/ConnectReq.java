package cn.elreza.gamepad.server;

import java.io.IOException;

/**
 * 连接请求 (command 3): a client asking to join as a virtual gamepad, with its name, an extra id
 * and its client version.
 */
public final class ConnectReq {

    static final ConnectReq DEFAULT = new ConnectReq("", "", "");

    private final String name;
    private final String pid;
    private final String clientVersion;

    private ConnectReq(String name, String pid, String clientVersion) {
        this.name = name;
        this.pid = pid;
        this.clientVersion = clientVersion;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public byte[] toByteArray() {
        return new ProtoCodec.Writer()
                .writeString(1, name)
                .writeString(2, pid)
                .writeString(3, clientVersion)
                .toByteArray();
    }

    public static ConnectReq parseFrom(byte[] data) throws IOException {
        String name = "";
        String pid = "";
        String clientVersion = "";
        ProtoCodec.Reader reader = new ProtoCodec.Reader(data);
        while (reader.next()) {
            switch (reader.field()) {
                case 1:
                    name = reader.readString();
                    break;
                case 2:
                    pid = reader.readString();
                    break;
                case 3:
                    clientVersion = reader.readString();
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
        return new ConnectReq(name, pid, clientVersion);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        ProtoCodec.appendField(builder, "name", name);
        ProtoCodec.appendField(builder, "pid", pid);
        ProtoCodec.appendField(builder, "clientVersion", clientVersion);
        return builder.toString();
    }
}
