/*
 * Stand-in for the game platform's servers: the route table. Each path the app calls (matched on the
 * end of the request path, since every host of the app is pointed at this one server) has its handler,
 * reading the data files and what the client sent, and the reply form the app's worker for that path
 * reads: plain JSON (ResultWorker, KORequestWorker with isResponseEncrypted=false), JSON encrypted with
 * EncryptUtils (KORequestWorker defaults, the user SDK's ApiRequestWorker), or Base64 in {"Message":..}
 * (Base64ResultWorker, the /points service).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

final class Routes {

    /** How the app's worker for a path reads the answer. */
    enum Mode { PLAIN, ENCRYPTED, BASE64, RAW }

    interface Handler {
        JsonElement handle(StandInServer.Call call) throws Failure;
    }

    /** An answer with a nonzero status: the app's onResponseFailure gets code and message. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Reply {
        final byte[] body;
        final String contentType;
        int status = 200;
        String contentRange;

        /** Where a redirect sends the client, else null. */
        String location;

        Reply(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }

        static Reply redirect(String location) {
            Reply reply = new Reply(new byte[0], "text/plain; charset=UTF-8");
            reply.location = location;
            reply.status = 302;
            return reply;
        }
    }

    private static final class Route {
        final Mode mode;
        final Handler handler;

        Route(Mode mode, Handler handler) {
            this.mode = mode;
            this.handler = handler;
        }
    }

    // UserManager error codes
    static final int ERROR_CODE_REQ_ARGS_ERROR = 12;
    static final int ERROR_CODE_NOT_EXISTS = 13;
    static final int ERROR_CODE_AUTH_FAILURE = 15;
    static final int ERROR_CODE_TOKEN_EXPIRE = 16;
    // an exchange the stand-in does not pay
    static final int ERROR_CODE_PAY_REFUSED = 1001;

    private final DataStore store;
    final GamepadRoutes gamepad;
    final LeRoutes leRoutes;
    /** Each user's bag (the diamonds of getUserGameInfo). */
    private PayRoutes pay;
    /** The races' rounds and rankings (HomeRoutes' race records). */
    BattleRoutes battles;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    /** Every call answered so far, in order (StandInServer.received). */
    final List<StandInServer.Call> received = new CopyOnWriteArrayList<StandInServer.Call>();

    Routes(DataStore store) {
        this.store = store;
        leRoutes = new LeRoutes(store);
        addConfigRoutes();
        addLauncherRoutes();
        addUserRoutes();
        addApiRoutes();
        addMailRoutes();
        addStoreRoutes();
        addOtherHostRoutes();
        UserRoutes.register(this, store);
        pay = new PayRoutes(store);
        pay.addTo(this);
        battles = BattleRoutes.register(this, store);
        gamepad = GamepadRoutes.addTo(this, store);
        new HomeRoutes(this, store, pay);
    }

    void expireTokens() {
        store.expireTokens();
    }

    void setBaseUrl(String baseUrl) {
        store.setBaseUrl(baseUrl);
    }

    /** ServerConfig JSON: every host key of data/config.json, pointing here. */
    JsonObject serverConfig() {
        return store.data("config.json").getAsJsonObject();
    }

    void add(String path, Mode mode, Handler handler) {
        routes.put(path, new Route(mode, handler));
    }

    /** The handler added for path (null for none). */
    Handler handler(String path) {
        Route route = routes.get(path);
        return route == null ? null : route.handler;
    }

    /** The user SDK's ApiRequestWorker reads encrypted answers unless -Dstandin.calvilio.plain=true. */
    static Mode calvilioMode() {
        return Boolean.getBoolean("standin.calvilio.plain") ? Mode.PLAIN : Mode.ENCRYPTED;
    }

    // ---------------------------------------------------------------- config
    private void addConfigRoutes() {
        Handler config = new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                return serverConfig();
            }
        };
        // ServerConfigsManager.requestServerConfigs, one file per environment
        add("url_config.js", Mode.PLAIN, config);
        add("test_url_config.js", Mode.PLAIN, config);
        add("test_develop_url_config.js", Mode.PLAIN, config);
        add("test_inner_url_config.js", Mode.PLAIN, config);
    }

    // ---------------------------------------------------------------- launcher, arena, games
    private void addLauncherRoutes() {
        add("arena/mp/cp/getAdsPictures.do", Mode.PLAIN, new Handler() {
            private int turn;

            @Override
            public synchronized JsonElement handle(StandInServer.Call call) {
                // the ads in turn: each request starts at the next one, so each start shows another
                JsonArray all = store.data("ads.json").getAsJsonArray();
                JsonArray out = new JsonArray();
                for (int i = 0; i < all.size(); i++) {
                    out.add(all.get((turn + i) % all.size()));
                }
                turn++;
                return out;
            }
        });
        add("rocket/wc6/getArenaInfo", Mode.PLAIN, file("arena.json"));
        add("json/grade/battlegrade", Mode.PLAIN, file("arena_grades.json"));
        add("rocket/wc6/getGameInfo", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Failure {
                JsonObject config = byGame("game_configs.json", call.intParam("gameID", 0));
                if (config == null) {
                    throw new Failure(ERROR_CODE_NOT_EXISTS, "no such game");
                }
                return config;
            }
        });
        add("arena/getArenaGameList.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonArray all = store.data("games.json").getAsJsonArray();
                int pageNo = call.intParam("pageNo", 0);
                int pageSize = call.intParam("pageSize", 20);
                JsonArray page = new JsonArray();
                for (int i = pageNo * pageSize; i < all.size() && i < (pageNo + 1) * pageSize; i++) {
                    page.add(all.get(i));
                }
                JsonObject list = new JsonObject();
                list.add("gameList", page);
                return list;
            }
        });
        Handler gameDetail = new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Failure {
                JsonObject game = byGame("games.json", call.intParam("gameID", 0));
                if (game == null) {
                    throw new Failure(ERROR_CODE_NOT_EXISTS, "no such game");
                }
                return gameDetail(game);
            }
        };
        // GameDownloader, GameDetailActivityS, MissionFragment, BattleDetailActivity, share views
        add("getOnlineGameInfo.do", Mode.PLAIN, gameDetail);
        add("searchSooRom.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonArray out = new JsonArray();
                for (JsonElement e : store.data("games.json").getAsJsonArray()) {
                    out.add(gameInfo(e.getAsJsonObject()));
                }
                return out;
            }
        });
        add("mix/game/guide.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Failure {
                int gameId = call.intParam("gameID", 0);
                JsonObject guide = byGame("guides.json", gameId);
                if (guide == null) {
                    guide = new JsonObject();
                    guide.addProperty("gameID", gameId);
                    guide.add("guides", new JsonArray());
                }
                return guide;
            }
        });
        add("arena/getHotFixPatch.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                // the data's patch to a client with an older one (patch: the version it has), none otherwise
                JsonObject patch = store.data("misc.json#hotFixPatch").getAsJsonObject();
                return patch.get("patch").getAsInt() > call.intParam("patch", 0) ? patch : null;
            }
        });
        add("mix/app/upgrade.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                // the data's version when it is newer than the one asking, else the asker's own
                JsonObject info = store.data("misc.json#upgrade").getAsJsonObject();
                int version = call.intParam("version", 0);
                if (info.get("latest_vercode").getAsInt() <= version) {
                    info.addProperty("latest_vercode", version);
                    info.addProperty("latest_vername", call.param("versionName") != null ? call.param("versionName") : "");
                }
                return info;
            }
        });
        add("getRecommendList.do", Mode.PLAIN, file("recommend.json"));
        add("reportTaskLog.do", Mode.PLAIN, empty());
        add("arena/mp/updateUserActions.do", Mode.PLAIN, empty());
    }

    // ---------------------------------------------------------------- user SDK (com.calvilio.user) and user host
    private void addUserRoutes() {
        Mode m = calvilioMode();
        add("regit.do", m, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                DataStore.User user = store.register(call.param("mac"), call.param("deviceid"), call.intParam("gender", -1));
                user.headUrl = store.baseUrl() + "/res/img/avatar.png";
                JsonObject data = new JsonObject();
                data.addProperty("userid", String.valueOf(user.id));
                data.addProperty("userID", String.valueOf(user.id));
                data.addProperty("token", user.token);
                return data;
            }
        });
        add("login.do", m, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Failure {
                int userId = call.intParam("userid", 0);
                if (userId <= 0) {
                    throw new Failure(ERROR_CODE_REQ_ARGS_ERROR, "userid missing");
                }
                if (store.isExpired(call.param("token"))) {
                    throw new Failure(ERROR_CODE_TOKEN_EXPIRE, "token expired");
                }
                DataStore.User user = store.login(userId, call.param("token"));
                if (user == null) {
                    throw new Failure(ERROR_CODE_AUTH_FAILURE, "wrong token");
                }
                if (user.headUrl.isEmpty()) {
                    user.headUrl = store.baseUrl() + "/res/img/avatar.png";
                }
                JsonObject data = new JsonObject();
                data.addProperty("token", user.token);
                return data;
            }
        });
        add("getuserinfo.do", m, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Failure {
                return signedIn(call, "userid").toInfo();
            }
        });
        add("getlobbyuserinfo.do", m, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonArray out = new JsonArray();
                for (int id : ids(call.params.get("userids"))) {
                    DataStore.User user = store.user(id);
                    if (user != null) {
                        out.add(user.toInfo());
                    }
                }
                return out;
            }
        });
        // UserAccountManager (user host, wc6): plain answers
        add("wc6/getAvatar", Mode.PLAIN, file("user.json#avatars"));
        add("wc6/changeAvatar", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Failure {
                DataStore.User user = knownUser(call);
                JsonArray avatars = store.data("user.json#avatars").getAsJsonArray();
                String resId = call.param("resID");
                if (store.uploaded(resId) != null) {
                    user.headUrl = store.baseUrl() + "/upload/avatar/" + resId + ".jpg";
                }
                for (JsonElement e : avatars) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.has("resID") && a.get("resID").getAsString().equals(resId)) {
                        user.headUrl = a.get("url").getAsString();
                    }
                }
                return new JsonObject();
            }
        });
        add("wc6/changeNickName", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Failure {
                DataStore.User user = knownUser(call);
                String name = call.param("nickName");
                if (name == null || name.trim().isEmpty()) {
                    throw new Failure(ERROR_CODE_REQ_ARGS_ERROR, "nickName missing");
                }
                user.nickName = name.trim();
                return new JsonObject();
            }
        });
    }

    // ---------------------------------------------------------------- cn.elreza.ko.api (open/rocket and sns hosts)
    private void addApiRoutes() {
        add("rocket/wc6/getUserGameInfo", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                int gameId = call.intParam("gameID", 0);
                JsonArray out = new JsonArray();
                int[] userIds = ids(call.params.get("userIDs"));
                if (userIds.length == 0) {
                    userIds = new int[] {call.intParam("userID", 0)};
                }
                for (int id : userIds) {
                    JsonObject p = store.data("user.json#gameInfo").getAsJsonObject();
                    p.addProperty("userID", id);
                    p.addProperty("gameID", gameId);
                    p.addProperty("diamond", pay.count(id, PayRoutes.DIAMOND_ID));
                    out.add(p);
                }
                return out;
            }
        });
        add("rocket/wc6/getFieldInfo", Mode.PLAIN, file("races.json#fields"));
        add("arena/mp/standings/getCurrent.do", Mode.PLAIN, file("races.json#standings"));
        add("arena/mp/standings/getRuleAndRecord.do", Mode.PLAIN, file("races.json#qualifying"));
        add("arena/mp/onlineNumber.do", Mode.PLAIN, file("races.json#online"));
    }

    // ---------------------------------------------------------------- cn.elreza.ko.mobile.mail
    private void addMailRoutes() {
        add("getMailList.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonArray mail = store.data("mail.json").getAsJsonArray();
                DataStore.User user = store.user(call.intParam("userID", 0));
                for (JsonElement e : mail) {
                    JsonObject m = e.getAsJsonObject();
                    boolean read = user != null && user.readMail.contains(m.get("msgID").getAsInt());
                    m.addProperty("isRead", read ? 1 : 0);
                }
                return mail;
            }
        });
        add("markMailStatus.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Failure {
                DataStore.User user = store.check(call.intParam("userID", 0), call.param("token"));
                if (user == null) {
                    throw new Failure(ERROR_CODE_TOKEN_EXPIRE, "not signed in");
                }
                JsonElement list = call.params.get("msgList");
                if (list != null && list.isJsonArray()) {
                    for (JsonElement e : list.getAsJsonArray()) {
                        JsonObject s = e.getAsJsonObject();
                        int id = s.get("msgID").getAsInt();
                        if (s.has("isRead") && s.get("isRead").getAsInt() == 1) {
                            user.readMail.add(id);
                        } else {
                            user.readMail.remove(id);
                        }
                    }
                }
                return new JsonPrimitive("ok");
            }
        });
    }

    // ---------------------------------------------------------------- store, exchange
    private void addStoreRoutes() {
        // StoreApi: a game mall's banner and goods are the game's, the platform's mall (gameID 0) has its own
        add("arena/mix/store/res.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonObject res = byGame("store.json#res", call.intParam("gameID", 0));
                return res != null ? res : byGame("store.json#res", 0);
            }
        });
        add("arena/mix/store/goods/list.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonArray goods = new JsonArray();
                for (JsonElement e : store.data("store.json#goods").getAsJsonArray()) {
                    if (e.getAsJsonObject().get("gameID").getAsInt() == call.intParam("gameID", 0)) {
                        goods.add(e);
                    }
                }
                return goods;
            }
        });
        add("arena/store/mp/exchange/list.do", Mode.PLAIN, file("store.json#exchanges"));
    }

    // ---------------------------------------------------------------- hosts the code names outside ServerConfig
    private void addOtherHostRoutes() {
        // ExchangeManager (pay host): an exchange is a payment, and the stand-in answers unpaid
        add("wc4/safeExchange.do", Mode.PLAIN, new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Failure {
                throw new Failure(ERROR_CODE_PAY_REFUSED, "not paid: the stand-in takes no payment");
            }
        });
        // SettingFeedbackActivity (stat host) and OpenStatReporter (openstat host): taken, nothing kept
        add("wc4/eventStatReport.do", Mode.PLAIN, noData());
        add("wc4/eventStatReportM.do", Mode.PLAIN, noData());
        // FestivalEffectManager (client host): no festival effect
        add("client_process.php", Mode.ENCRYPTED, file("misc.json#festival"));
        // com.cx.comm.utils.ReportUtils (api host): plugin app reports, taken
        add("api/app/report", Mode.PLAIN, noData());
    }

    // ---------------------------------------------------------------- helpers
    private Handler file(final String name) {
        return new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                return store.data(name);
            }
        };
    }

    private static Handler noData() {
        return new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                return null;
            }
        };
    }

    private static Handler empty() {
        return new Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                return new JsonObject();
            }
        };
    }

    private JsonObject byGame(String file, int gameId) {
        for (JsonElement e : store.data(file).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("gameID") && o.get("gameID").getAsInt() == gameId) {
                return o;
            }
        }
        return null;
    }

    /** GameDetail (getOnlineGameInfo.do) from a games.json entry. */
    private static JsonObject gameDetail(JsonObject g) {
        JsonObject d = new JsonObject();
        d.add("gameID", g.get("gameID"));
        d.add("gameName", g.get("gameName"));
        d.add("gameIcon", g.get("iconImage"));
        d.add("midIcon", g.get("iconImage"));
        d.add("iconA", g.get("iconImage"));
        d.add("deskIcon", g.get("iconImage"));
        d.add("logoIcon", g.get("iconImage"));
        d.add("fileURL", g.get("downloadUrl"));
        d.add("fileCid", g.get("fileCid"));
        d.add("fileSize", g.get("fileSize"));
        d.add("type", g.get("fileType"));
        d.add("packageName", g.get("pkgName"));
        d.add("gameVersionCode", g.get("gameVersionCode"));
        d.add("gameSlogan", g.get("gameSlogan"));
        d.add("historyNum", g.get("historyNum"));
        d.add("isPlugin", g.get("isPlugin"));
        d.add("sdkType", g.get("sdkType"));
        d.add("lobbyBg", g.get("lobbyBg"));
        d.add("gameScreen", g.get("gameScreen"));
        d.add("description", g.get("gameSlogan"));
        return d;
    }

    /** GameInfo (searchSooRom.do) from a games.json entry. */
    private static JsonObject gameInfo(JsonObject g) {
        JsonObject d = new JsonObject();
        d.add("icon", g.get("iconImage"));
        d.add("gameName", g.get("gameName"));
        d.addProperty("fileSize", g.get("fileSize").getAsString());
        d.add("fileURL", g.get("downloadUrl"));
        d.add("fileCID", g.get("fileCid"));
        d.add("searchKey", g.get("gameName"));
        return d;
    }

    /** Ids sent as a JSON array, a JSON array in a string, or "1,2,3". */
    static int[] ids(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return new int[0];
        }
        JsonArray array = null;
        if (e.isJsonArray()) {
            array = e.getAsJsonArray();
        } else {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) {
                array = new JsonParser().parse(s).getAsJsonArray();
            } else {
                array = new JsonArray();
                for (String part : s.split(",")) {
                    if (!part.trim().isEmpty()) {
                        array.add(new JsonPrimitive(part.trim()));
                    }
                }
            }
        }
        int[] out = new int[array.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.get(i).getAsInt();
        }
        return out;
    }

    /** The signed-in user named by userIdKey and token, else a token-expired failure. */
    private DataStore.User signedIn(StandInServer.Call call, String userIdKey) throws Failure {
        DataStore.User user = store.check(call.intParam(userIdKey, 0), call.param("token"));
        if (user == null) {
            throw new Failure(ERROR_CODE_TOKEN_EXPIRE, "token expired");
        }
        return user;
    }

    private DataStore.User knownUser(StandInServer.Call call) throws Failure {
        DataStore.User user = store.user(call.intParam("userID", 0));
        if (user == null) {
            throw new Failure(ERROR_CODE_NOT_EXISTS, "no such user");
        }
        return user;
    }

    // ---------------------------------------------------------------- answering
    Reply answer(StandInServer.Call call) throws IOException {
        received.add(call);
        Reply le = leRoutes.answer(call);
        if (le != null) {
            return le;
        }
        String path = call.path.trim();
        while (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith("/web/")) {
            // pages that ads, banners, mail and web games open (data/web)
            return new Reply(store.page(lastSegment(path)), "text/html; charset=UTF-8");
        }
        byte[] uploaded = store.uploaded(lastSegment(path).replace(".jpg", ""));
        if (path.startsWith("/upload/avatar/") && uploaded != null) {
            return new Reply(uploaded, "image/jpeg");
        }
        if (path.startsWith("/res/img/") || path.startsWith("/upload/avatar/")) {
            return new Reply(placeholderPng(path), "image/png");
        }
        if (path.startsWith("/download/")) {
            return DownloadFiles.serve(lastSegment(path), call.range);
        }
        if ("points".equals(lastSegment(path)) && call.params.has("Message")) {
            JsonObject inner = StandInServer.parseObject(new String(
                    Base64.getMimeDecoder().decode(call.param("Message")), StandardCharsets.UTF_8));
            if (inner != null) {
                for (Map.Entry<String, JsonElement> e : inner.entrySet()) {
                    call.params.add(e.getKey(), e.getValue());
                }
            }
        }
        String best = null;
        for (String key : routes.keySet()) {
            if ((path.equals("/" + key) || path.endsWith("/" + key)) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        if (best == null) {
            return null;
        }
        Route route = routes.get(best);
        if (route.mode == Mode.RAW) {
            try {
                return new Reply(route.handler.handle(call).getAsString().getBytes(StandardCharsets.UTF_8),
                        "text/plain; charset=UTF-8");
            } catch (Failure f) {
                return null;
            }
        }
        JsonObject envelope = new JsonObject();
        try {
            JsonElement data = route.handler.handle(call);
            envelope.addProperty("status", 0);
            envelope.addProperty("code", 0);
            envelope.addProperty("message", "");
            if (data != null) {
                envelope.add("data", data);
            }
        } catch (Failure f) {
            envelope.addProperty("status", 1);
            envelope.addProperty("code", f.code);
            envelope.addProperty("message", f.getMessage());
        }
        return new Reply(encode(envelope.toString(), route.mode).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=UTF-8");
    }

    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * KORequestWorker URL-decodes every answer before it decrypts and parses it. Plain JSON keeps '+'
     * and '%' as \\u escapes so that step leaves it as sent; an encrypted answer is URL-encoded.
     */
    private static String encode(String json, Mode mode) throws UnsupportedEncodingException {
        if (mode == Mode.ENCRYPTED) {
            String cipher = Crypto.encrypt(json);
            if (cipher != null) {
                return URLEncoder.encode(cipher, "UTF-8");
            }
        } else if (mode == Mode.BASE64) {
            JsonObject message = new JsonObject();
            message.addProperty("Message", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
            return message.toString();
        }
        return json.replace("+", "\\u002b").replace("%", "\\u0025");
    }

    /**
     * A plain one-colour PNG for the image addresses the data files and the code name (/res/img/, /upload/avatar/);
     * its hue follows the address (its hash spread by the golden ratio, so race1.png and race2.png differ), muted
     * enough for text over it.
     */
    private static byte[] placeholderPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() * 0x9E3779B9 >>> 8) / (float) (1 << 24), 0.5f, 0.6f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bos);
        return bos.toByteArray();
    }
}
