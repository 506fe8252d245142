/*
 * Stand-in for the game platform's servers: the battle routes (the battle engine's districts, fields
 * and score fallback, and the profiles of a match's players), registered by Routes. Answers come from
 * the data files and from what the client sent; the battle server's opponent is user 900001, as the
 * battle engine's stand-in (cn.elreza.battle.sdk.jni.ko_battle_jni) matches it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class BattleRoutes {

    static final int OPPONENT_USER_ID = 900001;

    private BattleRoutes() {
    }

    static void register(Routes routes, final DataStore store) {
        // CalviLioEngine.requestDistricts: the battle districts, reached at this server's host
        routes.add("getDistList.do", Routes.Mode.ENCRYPTED, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonObject district = new JsonObject();
                district.addProperty("distID", 1);
                district.addProperty("distIP", URI.create(store.baseUrl()).getHost());
                JsonArray list = new JsonArray();
                list.add(district);
                return list;
            }
        });
        // CalviLioEngine.getBattleFields: the game's fields
        routes.add("getBattleFields.do", Routes.Mode.ENCRYPTED, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                int gameId = call.intParam("gameID", 0);
                JsonArray out = new JsonArray();
                for (JsonElement e : store.data("races.json#fields").getAsJsonArray()) {
                    JsonObject f = e.getAsJsonObject();
                    if (gameId == 0 || f.get("gameID").getAsInt() == gameId) {
                        JsonObject field = new JsonObject();
                        field.add("fieldID", f.get("fieldID"));
                        field.add("fieldName", f.get("fieldName"));
                        field.add("gameID", f.get("gameID"));
                        field.add("fieldCover", f.get("fieldCoverBig"));
                        field.addProperty("status", 1);
                        out.add(field);
                    }
                }
                return out;
            }
        });
        // FieldInfoManager: the fields of the game asked for (this replaces Routes' unfiltered list)
        routes.add("rocket/wc6/getFieldInfo", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                int gameId = call.intParam("gameID", 0);
                JsonArray out = new JsonArray();
                for (JsonElement e : store.data("races.json#fields").getAsJsonArray()) {
                    if (gameId == 0 || e.getAsJsonObject().get("gameID").getAsInt() == gameId) {
                        out.add(e);
                    }
                }
                return out;
            }
        });
        // CalviLioEngine.reportGameScore: the round's scores as the server counts them, the reported one (its first
        // extension) and the opponent's (half of it): the higher wins (scorea 1), the lower loses (b), equal draw (c)
        routes.add("battle_over.do", Routes.Mode.ENCRYPTED, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                int score = call.intParam("ext0", 0);
                int roomId = call.intParam("roomid", 0);
                JsonArray scores = new JsonArray();
                scores.add(score(call.intParam("userid", 0), roomId, score, score / 2));
                scores.add(score(OPPONENT_USER_ID, roomId, score / 2, score));
                return scores;
            }
        });
        // PlayersMatchActivity: the profiles of the players in userList ("me,opponent")
        routes.add("rocket/wc6/getBattleUserInfo", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonArray profiles = new JsonArray();
                String list = call.param("userList");
                for (String id : (list == null ? "" : list).split(",")) {
                    if (id.trim().isEmpty()) {
                        continue;
                    }
                    int userId = Integer.parseInt(id.trim());
                    DataStore.User user = store.user(userId);
                    JsonObject p = new JsonObject();
                    p.addProperty("userID", userId);
                    p.addProperty("userName", user != null ? user.nickName : "Player" + userId);
                    p.addProperty("avatar", store.baseUrl() + (userId == OPPONENT_USER_ID ? "/res/img/avatar2.png" : "/res/img/avatar.png"));
                    p.addProperty("location", "");
                    JsonArray bars = new JsonArray();
                    bars.add("Wins: 0");
                    p.add("bars", bars);
                    p.addProperty("mmr", 1000);
                    p.addProperty("firstIn", 1);
                    profiles.add(p);
                }
                return profiles;
            }
        });
    }

    /**
     * The /points answer of a race command: 310 (a race's detail) and 318 (its status: over (5) once each of its
     * detail's schedules has finished, else running) for a race that races.json holds, refused for any other race
     * id; 312 (the race's ranking) with the caller, by the name they have, in my_rank.
     */
    static JsonElement race(DataStore store, String cmd, StandInServer.Call call, JsonElement data) throws Routes.Failure {
        if (!"310".equals(cmd) && !"318".equals(cmd)) {
            if ("312".equals(cmd)) {
                JsonObject mine = data.getAsJsonObject().getAsJsonObject("my_rank");
                mine.addProperty("user_id", call.intParam("user_id", 0));
                DataStore.User user = store.user(call.intParam("user_id", 0));
                if (user != null) {
                    mine.addProperty("nickname", user.nickName);
                    mine.addProperty("avatar", user.headUrl);
                }
            }
            return data;
        }
        String matchId = String.valueOf(call.intParam("match_id", 0));
        boolean known = false;
        for (JsonElement e : store.data("races.json#matches").getAsJsonArray()) {
            known |= matchId.equals(e.getAsJsonObject().get("raceID").getAsString());
        }
        if (!known) {
            throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no such race " + matchId);
        }
        if ("310".equals(cmd)) {
            JsonObject detail = new JsonObject();
            detail.add("points_details", data.getAsJsonObject().get(matchId));
            return detail;
        }
        JsonObject detail = store.data("points.json#310").getAsJsonObject().getAsJsonObject(matchId);
        boolean over = detail != null;
        for (JsonElement s : detail == null ? new JsonArray() : detail.getAsJsonArray("schedule")) {
            String finish = s.getAsJsonObject().get("finish_time").getAsString();
            over &= finish.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())) < 0;
        }
        if (over) {
            data.getAsJsonObject().addProperty("status", 5);
        }
        return data;
    }

    private static JsonObject score(int userId, int roomId, int mine, int theirs) {
        JsonObject s = new JsonObject();
        s.addProperty("userID", userId);
        s.addProperty("roomID", roomId);
        s.addProperty("extend_num", 1);
        s.addProperty("ext0", mine);
        s.addProperty("a", mine > theirs ? 1 : 0);
        s.addProperty("b", mine < theirs ? 1 : 0);
        s.addProperty("c", mine == theirs ? 1 : 0);
        return s;
    }
}
