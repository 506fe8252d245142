package cn.elreza.gamepad.server;

import java.io.IOException;

/**
 * 服务端与虚拟手柄之间的消息. sequence is the command, and the message it carries depends on it:
 * <pre>
 *  1 client looks for servers            -
 *  2 server answers                      payload  (StringPairMessage)
 *  3 client connects                     audio    (ConnectReq)
 *  4 server sends the game config        config   (HostInfo)
 *  5 client disconnects                  power    (Envelope.Power)
 *  6 server status                       info     (StatusMessage)
 *  7 client input                        network  (PadInputMessage)
 *  8 client asks for the game list       -
 *  9 server sends a game list page       extra    (GameListPage)
 * 10 client picks a game                 detail   (Envelope.Detail)
 * </pre>
 * Encoded in the protocol buffers wire format with the field numbers 1 (sequence) to 10 in the
 * order of this table (the commands without a message leave 8 unused). As in generated protocol
 * buffers code, the getters of a message that is absent return an empty one, never null.
 */
public final class Envelope {

    private final int sequence;
    private final StringPairMessage payload;
    private final ConnectReq audio;
    private final HostInfo config;
    private final Power power;
    private final StatusMessage info;
    private final PadInputMessage network;
    private final GameListPage extra;
    private final Detail detail;

    private Envelope(int sequence, StringPairMessage payload, ConnectReq audio, HostInfo config, Power power,
                     StatusMessage info, PadInputMessage network, GameListPage extra, Detail detail) {
        this.sequence = sequence;
        this.payload = payload;
        this.audio = audio;
        this.config = config;
        this.power = power;
        this.info = info;
        this.network = network;
        this.extra = extra;
        this.detail = detail;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getSequence() {
        return sequence;
    }

    public ConnectReq getAudio() {
        return audio != null ? audio : ConnectReq.DEFAULT;
    }

    public Power getPower() {
        return power != null ? power : Power.DEFAULT;
    }

    public PadInputMessage getNetwork() {
        return network != null ? network : PadInputMessage.DEFAULT;
    }

    public Detail getDetail() {
        return detail != null ? detail : Detail.DEFAULT;
    }

    public byte[] toByteArray() {
        return new ProtoCodec.Writer()
                .writeInt(1, sequence)
                .writeMessage(2, payload != null ? payload.toByteArray() : null)
                .writeMessage(3, audio != null ? audio.toByteArray() : null)
                .writeMessage(4, config != null ? config.toByteArray() : null)
                .writeMessage(5, power != null ? power.toByteArray() : null)
                .writeMessage(6, info != null ? info.toByteArray() : null)
                .writeMessage(7, network != null ? network.toByteArray() : null)
                .writeMessage(9, extra != null ? extra.toByteArray() : null)
                .writeMessage(10, detail != null ? detail.toByteArray() : null)
                .toByteArray();
    }

    public static Envelope parseFrom(byte[] data) throws IOException {
        int sequence = 0;
        StringPairMessage payload = null;
        ConnectReq audio = null;
        HostInfo config = null;
        Power power = null;
        StatusMessage info = null;
        PadInputMessage network = null;
        GameListPage extra = null;
        Detail detail = null;
        ProtoCodec.Reader reader = new ProtoCodec.Reader(data);
        while (reader.next()) {
            switch (reader.field()) {
                case 1:
                    sequence = reader.readInt();
                    break;
                case 2:
                    payload = StringPairMessage.parseFrom(reader.readBytes());
                    break;
                case 3:
                    audio = ConnectReq.parseFrom(reader.readBytes());
                    break;
                case 4:
                    config = HostInfo.parseFrom(reader.readBytes());
                    break;
                case 5:
                    power = Power.parseFrom(reader.readBytes());
                    break;
                case 6:
                    info = StatusMessage.parseFrom(reader.readBytes());
                    break;
                case 7:
                    network = PadInputMessage.parseFrom(reader.readBytes());
                    break;
                case 9:
                    extra = GameListPage.parseFrom(reader.readBytes());
                    break;
                case 10:
                    detail = Detail.parseFrom(reader.readBytes());
                    break;
                default:
                    reader.skip();
                    break;
            }
        }
        return new Envelope(sequence, payload, audio, config, power, info, network, extra, detail);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        ProtoCodec.appendField(builder, "sequence", sequence);
        ProtoCodec.appendField(builder, "payload", payload);
        ProtoCodec.appendField(builder, "audio", audio);
        ProtoCodec.appendField(builder, "config", config);
        ProtoCodec.appendField(builder, "power", power);
        ProtoCodec.appendField(builder, "info", info);
        ProtoCodec.appendField(builder, "network", network);
        ProtoCodec.appendField(builder, "extra", extra);
        ProtoCodec.appendField(builder, "detail", detail);
        return builder.toString();
    }

    public static final class Builder {
        private int sequence;
        private StringPairMessage payload;
        private HostInfo config;
        private StatusMessage info;
        private GameListPage extra;

        private Builder() {
        }

        public Builder setSequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder setPayload(StringPairMessage payload) {
            this.payload = payload;
            return this;
        }

        public Builder setConfig(HostInfo config) {
            this.config = config;
            return this;
        }

        public Builder setInfo(StatusMessage info) {
            this.info = info;
            return this;
        }

        public Builder setExtra(GameListPage extra) {
            this.extra = extra;
            return this;
        }

        public Envelope build() {
            return new Envelope(sequence, payload, null, config, null, info, null, extra, null);
        }
    }

    /**
     * 断开请求 (command 5); it carries no fields.
     */
    public static final class Power {

        static final Power DEFAULT = new Power();

        private Power() {
        }

        public byte[] toByteArray() {
            return new byte[0];
        }

        static Power parseFrom(byte[] data) throws IOException {
            ProtoCodec.Reader reader = new ProtoCodec.Reader(data);
            while (reader.next()) {
                reader.skip();
            }
            return new Power();
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 选择游戏 (command 10): the index of the game the client picked.
     */
    public static final class Detail {

        static final Detail DEFAULT = new Detail(0);

        private final int page;

        private Detail(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }

        public byte[] toByteArray() {
            return new ProtoCodec.Writer().writeInt(1, page).toByteArray();
        }

        static Detail parseFrom(byte[] data) throws IOException {
            int page = 0;
            ProtoCodec.Reader reader = new ProtoCodec.Reader(data);
            while (reader.next()) {
                if (reader.field() == 1) {
                    page = reader.readInt();
                } else {
                    reader.skip();
                }
            }
            return new Detail(page);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            ProtoCodec.appendField(builder, "page", page);
            return builder.toString();
        }
    }
}
