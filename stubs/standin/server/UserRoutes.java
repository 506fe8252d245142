/*
 * Stand-in for the game platform's servers: the user host's third-party binding (a WeChat, QQ or Baidu user
 * bound to the phone's guest user, or answered with the user it was bound to before; then logged in with
 * login.do), the user-centre API for games
 * (getbattledetail.do), the avatar upload (upload/uploadRes.do) and the contact a user saves
 * (standings/updateUserInfo.do, registUserInfo.do, queryUserInfo.do). Registered by Routes.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class UserRoutes {

    private UserRoutes() {
    }

    static void register(Routes routes, final DataStore store) {
        // UserManager.fastBindWeixin (wxid, userid) and bindThirdParty (openid, userid, nickname)
        routes.add("fastubind.do", Routes.calvilioMode(), bind(store, "wxid"));
        routes.add("third_oauth_bind.do", Routes.calvilioMode(), bind(store, "openid"));
        // UserManager.bindBaidu (baiduid, userid)
        routes.add("baidubind.do", Routes.calvilioMode(), bind(store, "baiduid"));
        // CalviLioUserCenter.queryUserBattleDetails: one row a known user, with his battles in the game asked (gameid):
        // all of them and today's, won (a), lost (b), drawn (c)
        routes.add("getbattledetail.do", Routes.calvilioMode(), new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                if (store.check(call.intParam("userid", 0), call.param("token")) == null) {
                    throw new Routes.Failure(Routes.ERROR_CODE_TOKEN_EXPIRE, "token expired");
                }
                JsonArray out = new JsonArray();
                for (int id : Routes.ids(call.params.get("userids"))) {
                    DataStore.User user = store.user(id);
                    if (user != null) {
                        JsonObject row = store.data("user.json#battleDetail").getAsJsonObject();
                        for (java.util.Map.Entry<String, JsonElement> e : user.toInfo().entrySet()) {
                            row.add(e.getKey(), e.getValue());
                        }
                        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
                        synchronized (store) {
                            for (JsonObject battle : user.battles) {
                                if (battle.get("gameID").getAsInt() != call.intParam("gameid", 0)) {
                                    continue;
                                }
                                row.addProperty("totalRound", row.get("totalRound").getAsInt() + 1);
                                for (String k : new String[] {"a", "b", "c"}) {
                                    row.addProperty(k, row.get(k).getAsInt() + battle.get(k).getAsInt());
                                    if (battle.get("time").getAsLong() >= today) {
                                        row.addProperty("day" + k, row.get("day" + k).getAsInt() + battle.get(k).getAsInt());
                                    }
                                }
                            }
                        }
                        out.add(row);
                    }
                }
                return out;
            }
        });
        // UserInfoManager (profile, contact) and PersonalInfoEditActivity: what a user saves comes back
        Routes.Handler saveContact = new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                JsonObject contact = signedIn(store, call).contact;
                for (String key : new String[] {"realName", "mobile", "qq", "address", "receiverMobile"}) {
                    if (call.param(key) != null) {
                        contact.addProperty(key, call.param(key));
                    }
                }
                return new JsonObject();
            }
        };
        routes.add("arena/mp/standings/updateUserInfo.do", Routes.Mode.PLAIN, saveContact);
        routes.add("arena/mp/standings/registUserInfo.do", Routes.Mode.PLAIN, saveContact);
        routes.add("arena/mp/standings/queryUserInfo.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonObject contact = store.data("user.json#contact").getAsJsonObject();
                DataStore.User user = store.check(call.intParam("userID", 0), call.param("token"));
                if (user != null) {
                    for (java.util.Map.Entry<String, JsonElement> e : user.contact.entrySet()) {
                        contact.add(e.getKey(), e.getValue());
                    }
                }
                return contact;
            }
        });
        // ImageUploadUtils.upLoadUserAvatar: a multipart body with one image; data.resID names it for
        // wc6/changeAvatar, and it is served at /upload/avatar/<resID>.jpg
        routes.add("upload/uploadRes.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                byte[] image = filePart(call.raw);
                if (image == null || image.length == 0) {
                    throw new Routes.Failure(Routes.ERROR_CODE_REQ_ARGS_ERROR, "no file");
                }
                JsonObject res = new JsonObject();
                res.addProperty("resID", store.upload(image));
                return res;
            }
        });
    }

    private static DataStore.User signedIn(DataStore store, StandInServer.Call call) throws Routes.Failure {
        DataStore.User user = store.check(call.intParam("userID", 0), call.param("token"));
        if (user == null) {
            throw new Routes.Failure(Routes.ERROR_CODE_TOKEN_EXPIRE, "token expired");
        }
        return user;
    }

    private static Routes.Handler bind(final DataStore store, final String openIdKey) {
        return new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                String openId = call.param(openIdKey);
                int userId = call.intParam("userid", 0);
                if (openId == null || openId.isEmpty()) {
                    throw new Routes.Failure(Routes.ERROR_CODE_REQ_ARGS_ERROR, openIdKey + " missing");
                }
                DataStore.User user = store.bind(openId, userId);
                if (user == null) {
                    throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no such user");
                }
                // an openId bound before is a login of the user it is bound to
                String nickName = call.param("nickname");
                if (user.id == userId && nickName != null && !nickName.trim().isEmpty()) {
                    user.nickName = nickName.trim();
                }
                JsonObject data = new JsonObject();
                data.addProperty("userid", String.valueOf(user.id));
                data.addProperty("token", user.token);
                data.addProperty("openID", openId);
                return data;
            }
        };
    }

    /** The bytes of the first part of a multipart/form-data body: after its blank line, up to the next boundary. */
    private static byte[] filePart(byte[] body) {
        if (body == null) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        int start = text.indexOf("\r\n\r\n");
        if (lineEnd <= 0 || start < 0) {
            return null;
        }
        String boundary = "\r\n" + text.substring(0, lineEnd);
        int end = text.indexOf(boundary, start + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }
}
