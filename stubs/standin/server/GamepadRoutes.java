/*
 * Stand-in for the gamepad SDK's hosts (the mapping collector, open.gamepad.example/gpMappingCollector, and the
 * stats host that GamepadStatistics sends its TCP packets to), which can't be had. The app reaches both through
 * its server setting (open_calvilio_url, statusup_url). Mappings come from data/gamepad_mappings.json and from
 * what the app uploads; the DES text is made by the app's own cn.elreza.gamepad.sign.SignCrypto.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class GamepadRoutes {

    /** The first int (little-endian) of a GamepadStatistics packet: how the front port tells it from HTTP. */
    static final int STATS_FIRST_BYTE = 10;

    /** Mappings uploaded with opt=update, by descriptor; they win over the data file's. */
    private final Map<String, JsonObject> uploaded = new ConcurrentHashMap<String, JsonObject>();
    /** Every stats record taken, its eight name/value pairs as one object. */
    final List<JsonObject> stats = new CopyOnWriteArrayList<JsonObject>();
    private final DataStore store;

    private GamepadRoutes(DataStore store) {
        this.store = store;
    }

    static GamepadRoutes addTo(Routes routes, DataStore store) {
        final GamepadRoutes gamepad = new GamepadRoutes(store);
        // GamePadManager: opt=get asks for the mapping of a pad by descriptor (the answer is the URL-encoded DES
        // of one MappingBean, empty when none is known); opt=update uploads one.
        routes.add("gpMappingCollector", Routes.Mode.RAW, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                return new JsonPrimitive(gamepad.mapping(call.param("opt"), call.param("data")));
            }
        });
        return gamepad;
    }

    private String mapping(String opt, String data) {
        JsonObject bean = StandInServer.parseObject(des("decryptDesWithDefaultKey", data));
        if (bean == null || !bean.has("descriptor")) {
            return "";
        }
        String descriptor = bean.get("descriptor").getAsString();
        if ("update".equals(opt)) {
            uploaded.put(descriptor, bean);
            return "ok";
        }
        JsonObject found = uploaded.get(descriptor);
        for (JsonElement e : store.data("gamepad_mappings.json").getAsJsonArray()) {
            if (found == null && descriptor.equals(e.getAsJsonObject().get("descriptor").getAsString())) {
                found = e.getAsJsonObject();
            }
        }
        try {
            return found == null ? "" : URLEncoder.encode(des("encryptDes", found.toString()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static String des(String method, String text) {
        try {
            return (String) Class.forName("cn.elreza.gamepad.sign.SignCrypto").getMethod(method, String.class)
                    .invoke(null, text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads GamepadStatistics' packets (StatsPacket: a 16-byte little-endian header whose last int is the length
     * of the rest, a 32-byte token, then name/value pairs) until the app closes the connection.
     */
    void takeStats(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[16];
        while (readFully(data, header)) {
            byte[] body = new byte[ByteBuffer.wrap(header, 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
            data.readFully(body);
            ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            b.position(8 + 4 + 32);
            JsonObject record = new JsonObject();
            for (int pairs = b.getInt(); pairs > 0; pairs--) {
                record.addProperty(text(b), text(b));
            }
            stats.add(record);
        }
    }

    private static boolean readFully(DataInputStream in, byte[] buf) throws IOException {
        int n = 0;
        for (int r; n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0; n += r) {
            // reading
        }
        return n == buf.length;
    }

    private static String text(ByteBuffer b) {
        byte[] bytes = new byte[b.getInt()];
        b.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
