/*
 * Stand-in for the game platform's servers: the battle routes (the battle engine's districts, fields
 * and score fallback, the profiles of a match's players, a round's result, a game's rank boards) and the race
 * answers of /points, registered by Routes. Answers come from the data files, from what the client sent and from
 * what each user did: the rounds the battle server played (the battle engine's stand-in,
 * cn.elreza.battle.sdk.jni.ko_battle_jni, whose opponent is user 900001) once this server has settled
 * them, the battles kept for each user (DataStore), and the races' rounds, looks (DataStore) and rewards taken.
 */
package standin.server;

import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.elreza.battle.sdk.jni.ko_battle_jni;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class BattleRoutes {

    static final int OPPONENT_USER_ID = 900001;

    /** A race's status (318): not begun, running, between two of its times, ended (its result). */
    static final int RACE_NOT_BEGUN = 1;
    static final int RACE_RUNNING = 2;
    static final int RACE_BETWEEN = 3;
    static final int RACE_ENDED = 5;

    private final DataStore store;
    /** The rounds this server settled (getRoundResult, a race's round report), by round id. */
    private final Map<Long, ko_battle_jni.Round> settled = new LinkedHashMap<Long, ko_battle_jni.Round>();
    /** Each race's points by user, from the rounds its players reported (322). */
    private final Map<Integer, Map<Integer, Integer>> racePoints = new HashMap<Integer, Map<Integer, Integer>>();
    private final Set<Long> raceRounds = new HashSet<Long>();
    /** The races whose reward each user took ("user:race"). */
    private final Set<String> rewarded = new HashSet<String>();

    private BattleRoutes(DataStore store) {
        this.store = store;
    }

    static BattleRoutes register(Routes routes, final DataStore store) {
        final BattleRoutes battles = new BattleRoutes(store);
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
        // extension) and the opponent's own in that round: the higher wins (scorea 1), the lower loses (b), equal draw (c)
        routes.add("battle_over.do", Routes.Mode.ENCRYPTED, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                int score = call.intParam("ext0", 0);
                int opponent = ko_battle_jni.opponentScore(call.intParam("roundid", 0));
                int roomId = call.intParam("roomid", 0);
                JsonArray scores = new JsonArray();
                scores.add(score(call.intParam("userid", 0), roomId, score, opponent));
                scores.add(score(OPPONENT_USER_ID, roomId, opponent, score));
                return scores;
            }
        });
        // PlayersMatchActivity: the profiles of the players in userList ("me,opponent"), with their settled battles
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
                    int[] record = battles.record(userId);
                    JsonObject p = new JsonObject();
                    p.addProperty("userID", userId);
                    p.addProperty("userName", battles.nickname(userId));
                    p.addProperty("avatar", battles.avatar(userId));
                    p.addProperty("location", "");
                    JsonArray bars = new JsonArray();
                    bars.add("Wins: " + record[0]);
                    p.add("bars", bars);
                    p.addProperty("mmr", mmr(record));
                    p.addProperty("firstIn", record[0] + record[1] + record[2] == 0 ? 1 : 0);
                    profiles.add(p);
                }
                return profiles;
            }
        });
        // RoundResultManager (both result screens): the user's awards in the round the battle server played
        // (roundID), by his outcome, from the wins, losts and draws of the round's field
        routes.add("rocket/wc6/getRoundResult", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                ko_battle_jni.Round round = battles.settle(call.intParam("roundID", 0), call.intParam("userID", 0));
                JsonObject field = null;
                for (JsonElement e : store.data("races.json#fields").getAsJsonArray()) {
                    if (e.getAsJsonObject().get("fieldID").getAsInt() == round.fieldId) {
                        field = e.getAsJsonObject();
                    }
                }
                JsonArray out = new JsonArray();
                for (CalviLioScore s : round.scores) {
                    if (s.userID != call.intParam("userID", 0)) {
                        continue;
                    }
                    JsonArray products = new JsonArray();
                    String outcome = s.a == 1 ? "wins" : s.b == 1 ? "losts" : "draws";
                    for (JsonElement e : field == null ? new JsonArray() : field.getAsJsonArray(outcome)) {
                        JsonObject product = new JsonObject();
                        product.add("productID", e.getAsJsonObject().get("productID"));
                        product.add("count", e.getAsJsonObject().get("count"));
                        product.add("gameID", field.get("gameID"));
                        products.add(product);
                    }
                    JsonObject result = new JsonObject();
                    result.addProperty("userID", s.userID);
                    result.add("products", products);
                    result.add("propertys", new JsonArray());
                    out.add(result);
                }
                return out;
            }
        });
        // GameRanksActivity: the asked game's boards (getRank) and the caller's row of each (getMyRank)
        routes.add("rocket/wc6/getRank", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                return battles.gameRanks(call.intParam("gameID", 0), call.intParam("userID", 0)).get(0);
            }
        });
        routes.add("rocket/wc6/getMyRank", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                return battles.gameRanks(call.intParam("gameID", 0), call.intParam("userID", 0)).get(1);
            }
        });
        // the points service (races): JSON body {"Message": base64(params), "cmd_id": n, ...}, answer in Base64
        routes.add("points", Routes.Mode.BASE64, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                return battles.race(call.param("cmd_id"), call);
            }
        });
        return battles;
    }

    /** The user's row of the race's ranking (312's my_rank) when the race's counted rounds include him, else null. */
    JsonObject raceRank(int raceId, int userId) {
        synchronized (this) {
            if (racePoints.get(raceId) == null || !racePoints.get(raceId).containsKey(userId)) {
                return null;
            }
        }
        JsonObject detail = store.data("points.json#310").getAsJsonObject().getAsJsonObject(String.valueOf(raceId));
        return ranking(raceId, detail, userId).getAsJsonObject("my_rank");
    }

    /**
     * The /points answer of a race command for the race match_id that races.json holds (any other is refused): 310
     * its detail, 318 its status by its schedule, 312 its ranking from its players, 314 the reward of the caller's
     * rank once it ended (once), 322 a round the caller played in it while it runs.
     */
    private JsonElement race(String cmd, StandInServer.Call call) throws Routes.Failure {
        int raceId = call.intParam("match_id", 0);
        int userId = call.intParam("user_id", 0);
        JsonObject race = null;
        for (JsonElement e : store.data("races.json#matches").getAsJsonArray()) {
            if (e.getAsJsonObject().get("raceID").getAsInt() == raceId) {
                race = e.getAsJsonObject();
            }
        }
        if (race == null) {
            throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no such race " + raceId);
        }
        JsonObject detail = store.data("points.json#310").getAsJsonObject().getAsJsonObject(String.valueOf(raceId));
        JsonArray schedule = schedule(race, detail, userId);
        if ("310".equals(cmd)) {
            detail.add("schedule", schedule);
            JsonObject answer = new JsonObject();
            answer.add("points_details", detail);
            return answer;
        }
        if ("318".equals(cmd)) {
            JsonObject status = new JsonObject();
            status.addProperty("servertime", System.currentTimeMillis() / 1000);
            status.addProperty("status", status(schedule));
            return status;
        }
        if ("312".equals(cmd)) {
            return ranking(raceId, detail, userId);
        }
        if ("314".equals(cmd)) {
            JsonObject mine = ranking(raceId, detail, userId).getAsJsonObject("my_rank");
            synchronized (this) {
                if (status(schedule) != RACE_ENDED || mine.getAsJsonArray("reward").size() == 0
                        || !rewarded.add(userId + ":" + raceId)) {
                    throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no reward to take in race " + raceId);
                }
            }
            JsonObject reward = new JsonObject();
            reward.addProperty("errno", 200);
            reward.add("reward", mine.get("reward"));
            return reward;
        }
        if ("322".equals(cmd)) {
            if (status(schedule) != RACE_RUNNING) {
                throw new Routes.Failure(Routes.ERROR_CODE_REQ_ARGS_ERROR, "race " + raceId + " is not running");
            }
            ko_battle_jni.Round round = settle(call.intParam("round_id", 0), userId);
            synchronized (this) {
                if (raceRounds.add(round.id)) {
                    Map<Integer, Integer> points = racePoints.get(raceId);
                    if (points == null) {
                        racePoints.put(raceId, points = new HashMap<Integer, Integer>());
                    }
                    for (CalviLioScore s : round.scores) {
                        if (s.userID == userId) {
                            points.put(userId, (points.containsKey(userId) ? points.get(userId) : 0) + s.ext0);
                        }
                    }
                }
            }
            return new JsonObject();
        }
        throw new Routes.Failure(Routes.ERROR_CODE_REQ_ARGS_ERROR, "unknown cmd_id " + cmd);
    }

    /**
     * The race's times: those of its detail, or, for a race whose schedule in races.json is given in seconds
     * ("beginInSeconds", "lastsSeconds"), from the user's first look at it (DataStore, as the race list's).
     */
    private JsonArray schedule(JsonObject race, JsonObject detail, int userId) {
        JsonArray times = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long looked = store.firstLook(userId, race.get("raceID").getAsInt());
        for (JsonElement e : race.getAsJsonArray("raceSchedule")) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("beginInSeconds")) {
                long begin = looked + s.get("beginInSeconds").getAsLong() * 1000L;
                JsonObject time = new JsonObject();
                time.addProperty("begin_time", format.format(new Date(begin)));
                time.addProperty("finish_time", format.format(new Date(begin + s.get("lastsSeconds").getAsLong() * 1000L)));
                times.add(time);
            }
        }
        return times.size() > 0 ? times : detail.getAsJsonArray("schedule");
    }

    /** 318's status at this time: before the first begin_time, within one, between two, after the last finish_time. */
    private static int status(JsonArray schedule) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        int passed = 0;
        for (JsonElement e : schedule) {
            try {
                if (now < format.parse(e.getAsJsonObject().get("begin_time").getAsString()).getTime()) {
                    continue;
                }
                if (now <= format.parse(e.getAsJsonObject().get("finish_time").getAsString()).getTime()) {
                    return RACE_RUNNING;
                }
                passed++;
            } catch (java.text.ParseException ex) {
                throw new IllegalStateException("bad race time in the data: " + e, ex);
            }
        }
        return passed == 0 ? RACE_NOT_BEGUN : passed == schedule.size() ? RACE_ENDED : RACE_BETWEEN;
    }

    /**
     * 312: the race's players (those points.json names and the users whose rounds it counted), ranked by their
     * points, each with the reward of the detail's rewards for that rank; my_rank is the caller's row (rank 0 when
     * he has not played), with whether he took his reward.
     */
    private JsonObject ranking(int raceId, JsonObject detail, int userId) {
        JsonObject board = store.data("points.json#312").getAsJsonObject().getAsJsonObject(String.valueOf(raceId));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : board.remove("players").getAsJsonArray()) {
            rows.add(e.getAsJsonObject());
        }
        synchronized (this) {
            Map<Integer, Integer> points = racePoints.get(raceId);
            for (Map.Entry<Integer, Integer> p : points == null ? new HashMap<Integer, Integer>().entrySet() : points.entrySet()) {
                int[] record = record(p.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("user_id", p.getKey());
                row.addProperty("nickname", nickname(p.getKey()));
                row.addProperty("avatar", avatar(p.getKey()));
                row.addProperty("position", "");
                row.addProperty("value", p.getValue());
                row.addProperty("mmr", mmr(record));
                row.addProperty("first_in", 0);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.get("value").getAsInt() - a.get("value").getAsInt());
        JsonArray list = new JsonArray();
        JsonObject mine = null;
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            row.addProperty("rank", i + 1);
            JsonArray reward = new JsonArray();
            for (JsonElement r : detail.getAsJsonArray("rewards")) {
                if (r.getAsJsonObject().get("rank").getAsInt() == i + 1) {
                    reward.add(r);
                }
            }
            row.add("reward", reward);
            list.add(row);
            if (row.get("user_id").getAsInt() == userId) {
                mine = row;
            }
        }
        if (mine == null) {
            mine = new JsonObject();
            mine.addProperty("user_id", userId);
            mine.addProperty("nickname", nickname(userId));
            mine.addProperty("avatar", avatar(userId));
            mine.addProperty("rank", 0);
            mine.addProperty("value", 0);
            mine.addProperty("mmr", mmr(record(userId)));
            mine.addProperty("first_in", 1);
            mine.add("reward", new JsonArray());
        }
        board.add("rank_list", list);
        board.add("my_rank", mine);
        synchronized (this) {
            board.addProperty("is_received", rewarded.contains(userId + ":" + raceId) ? 1 : 0);
        }
        return board;
    }

    /**
     * The game's boards (ranks.json) and the user's row of each: the wins board ranks its players and this server's
     * users by the battles each won in that game (those kept for him), the user's row is his place there (rank 0 when
     * he won none); the other boards stay as the data has them.
     */
    private JsonArray gameRanks(int gameId, int userId) {
        JsonObject board = store.data("ranks.json#board").getAsJsonObject();
        JsonObject mine = store.data("ranks.json#myRank").getAsJsonObject();
        for (JsonElement g : board.getAsJsonArray("ranks")) {
            JsonObject group = g.getAsJsonObject();
            if (!"wins".equals(group.get("sortByName").getAsString())) {
                continue;
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : group.getAsJsonArray("rankList")) {
                rows.add(e.getAsJsonObject());
            }
            Map<Integer, Integer> won = new HashMap<Integer, Integer>();
            synchronized (store) {
                for (DataStore.User user : store.users()) {
                    for (JsonObject battle : user.battles) {
                        if (battle.get("gameID").getAsInt() == gameId) {
                            won.put(user.id, (won.containsKey(user.id) ? won.get(user.id) : 0) + battle.get("a").getAsInt());
                        }
                    }
                }
            }
            for (Map.Entry<Integer, Integer> w : won.entrySet()) {
                if (w.getValue() > 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userID", w.getKey());
                    row.addProperty("userName", nickname(w.getKey()));
                    row.addProperty("userIcon", avatar(w.getKey()));
                    row.addProperty("location", "");
                    row.addProperty("value", w.getValue());
                    row.addProperty("mmr", mmr(record(w.getKey())));
                    row.addProperty("firstIn", 0);
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> b.get("value").getAsInt() - a.get("value").getAsInt());
            JsonArray list = new JsonArray();
            int rank = 0;
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).addProperty("rank", i + 1);
                list.add(rows.get(i));
                rank = rows.get(i).get("userID").getAsInt() == userId ? i + 1 : rank;
            }
            group.add("rankList", list);
            for (JsonElement e : mine.getAsJsonArray("ranks")) {
                if (e.getAsJsonObject().get("id").getAsInt() == group.get("id").getAsInt()) {
                    e.getAsJsonObject().addProperty("value", won.containsKey(userId) ? won.get(userId) : 0);
                    e.getAsJsonObject().addProperty("rank", rank);
                    e.getAsJsonObject().addProperty("mmr", mmr(record(userId)));
                    e.getAsJsonObject().addProperty("firstIn", won.containsKey(userId) ? 0 : 1);
                }
            }
        }
        JsonArray both = new JsonArray();
        both.add(board);
        both.add(mine);
        return both;
    }

    /** The round the battle server played under that id, with this user in it, settled here once. */
    private synchronized ko_battle_jni.Round settle(long roundId, int userId) throws Routes.Failure {
        ko_battle_jni.Round round = settled.containsKey(roundId) ? settled.get(roundId) : ko_battle_jni.round(roundId);
        boolean played = false;
        for (CalviLioScore s : round == null ? new CalviLioScore[0] : round.scores) {
            played |= s.userID == userId;
        }
        if (!played) {
            throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no round " + roundId + " of user " + userId);
        }
        settled.put(roundId, round);
        return round;
    }

    /** A user's settled battles: wins, losses, draws. */
    private synchronized int[] record(int userId) {
        int[] record = new int[3];
        for (ko_battle_jni.Round round : settled.values()) {
            for (CalviLioScore s : round.scores) {
                if (s.userID == userId) {
                    record[s.a == 1 ? 0 : s.b == 1 ? 1 : 2]++;
                }
            }
        }
        return record;
    }

    /** The rating a record gives: 1000, and 25 up for each win, 25 down for each loss. */
    private static int mmr(int[] record) {
        return 1000 + 25 * (record[0] - record[1]);
    }

    private String nickname(int userId) {
        DataStore.User user = store.user(userId);
        return user != null ? user.nickName : userId == OPPONENT_USER_ID ? "Rival" : "Player" + userId;
    }

    private String avatar(int userId) {
        return store.baseUrl() + (userId == OPPONENT_USER_ID ? "/res/img/avatar2.png" : "/res/img/avatar.png");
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
