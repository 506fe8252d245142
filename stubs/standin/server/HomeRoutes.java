/*
 * Stand-in for the game platform's servers: the routes of the home tab's screens that keep what a user
 * did (the daily sign-in, mission and achievement rewards put into PayRoutes' bag, the mission steps reported,
 * exchanges paid from the bag and kept as records, the battles played), and the ones that answer from it (mission
 * and achievement progress, races asking for the push, the exchange records, the user's home and race records,
 * the rank boards). What a user did lives in memory, as the users do (DataStore).
 */
package standin.server;

import cn.elreza.battle.sdk.jni.ko_battle_jni;
import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class HomeRoutes {

    // a reward already taken, or a step not reached yet
    static final int ERROR_CODE_REWARD_REFUSED = 1002;
    // the bag holds too few coupons (the code ExchangeActivator and ExchangeResultActivity know)
    static final int ERROR_CODE_COUPONS_SHORT = 1001;
    /** What an exchange costs (UserInfoView.PRODUCT_ID): its src productNum is the count times 100. */
    private static final int COUPON = 131;

    /**
     * What one user took: sign-in days, mission rewards; the steps he reported ("codeID/gameID/timeStamps"); whether
     * he looked at his own home.
     */
    private static final class Taken {
        final Set<Integer> signDays = new HashSet<Integer>();
        final Set<Integer> missions = new HashSet<Integer>();
        final Set<String> reports = new HashSet<String>();
        boolean home;
    }

    private final DataStore store;
    private final PayRoutes pay;
    private final BattleRoutes battles;
    private final Map<Integer, Taken> taken = new HashMap<Integer, Taken>();

    HomeRoutes(Routes routes, DataStore store, PayRoutes pay) {
        this.store = store;
        this.pay = pay;
        this.battles = routes.battles;
        routes.add("arena/mp/sign/getList.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                DataStore.User user = signedIn(call);
                JsonObject week = HomeRoutes.this.store.data("sign.json").getAsJsonObject();
                for (JsonElement e : week.getAsJsonArray("list")) {
                    e.getAsJsonObject().addProperty("stepStatus", signStatus(user, listOrder(e)));
                }
                return week;
            }
        });
        // SignDayManager.obtainReward: today's step once, as the MissionStep it reads
        routes.add("arena/mp/sign/getReward.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                DataStore.User user = signedIn(call);
                int order = call.intParam("listOrder", 0);
                if (signStatus(user, order) != 1) {
                    throw new Routes.Failure(ERROR_CODE_REWARD_REFUSED, "no sign-in reward to take for day " + order);
                }
                synchronized (HomeRoutes.this) {
                    taken(user).signDays.add(order);
                }
                for (JsonElement e : HomeRoutes.this.store.data("sign.json#list").getAsJsonArray()) {
                    if (listOrder(e) == order) {
                        giveRewards(user, e.getAsJsonObject());
                        e.getAsJsonObject().addProperty("stepStatus", 2);
                        return e;
                    }
                }
                throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no such day");
            }
        });
        routes.add("arena/mp/mission/getList.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                // AchievementManager asks with category 3 for the achievements of gameID and reads MissionInfo[];
                // MissionManager reads MissionLists
                if (!"3".equals(call.param("category"))) {
                    return missions(call, "missions.json#lists");
                }
                JsonArray own = new JsonArray();
                for (JsonElement e : missions(call, "missions.json#achievements").getAsJsonArray()) {
                    if (e.getAsJsonObject().get("gameID").getAsInt() == call.intParam("gameID", 0)) {
                        own.add(e);
                    }
                }
                return own;
            }
        });
        // MissionManager and AchievementManager: a step of a mission code (codeIDs), of a game (gameID) when given;
        // a report sent again (the same timeStamps) counts once
        routes.add("arena/mp/mission/reportProgress.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                DataStore.User user = HomeRoutes.this.store.check(call.intParam("userID", 0), call.param("token"));
                if (user != null) {
                    synchronized (HomeRoutes.this) {
                        taken(user).reports.add(call.intParam("codeIDs", 0) + "/" + call.intParam("gameID", 0) + "/"
                                + call.param("timeStamps"));
                    }
                }
                return missions(call, "missions.json#lists");
            }
        });
        // MissionManager (MissionPage) and AchievementAdapter (MissionStepResult): a reached mission's rewards, once
        routes.add("arena/mp/mission/getReward.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                DataStore.User user = signedIn(call);
                int missionId = call.intParam("missionID", 0);
                JsonObject mission = findMission(missionId);
                synchronized (HomeRoutes.this) {
                    if (mission == null || status(user, mission) != 1 || !taken(user).missions.add(missionId)) {
                        throw new Routes.Failure(ERROR_CODE_REWARD_REFUSED, "no reward to take for mission " + missionId);
                    }
                }
                giveRewards(user, mission);
                JsonObject page = new JsonObject();
                page.add("rewards", mission.get("rewards"));
                page.addProperty("hasNext", 0);
                return page;
            }
        });
        // RaceManager: a schedule given as "beginInSeconds" begins that long after the user's first look at the race
        // (DataStore, as /points counts it); each race's rewards are those of its detail (/points 310)
        routes.add("arena/getMatchList.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonElement races = HomeRoutes.this.store.data("races.json#matches");
                JsonObject details = HomeRoutes.this.store.data("points.json#310").getAsJsonObject();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                for (JsonElement race : races.getAsJsonArray()) {
                    race.getAsJsonObject().add("raceRewards", details.getAsJsonObject(
                            race.getAsJsonObject().get("raceID").getAsString()).get("rewards"));
                    long looked = HomeRoutes.this.store.firstLook(call.intParam("userID", 0),
                            race.getAsJsonObject().get("raceID").getAsInt());
                    for (JsonElement s : race.getAsJsonObject().getAsJsonArray("raceSchedule")) {
                        JsonObject schedule = s.getAsJsonObject();
                        if (schedule.has("beginInSeconds")) {
                            long begin = looked + schedule.get("beginInSeconds").getAsLong() * 1000L;
                            schedule.addProperty("beginTime", format.format(new Date(begin)));
                        }
                    }
                }
                return races;
            }
        });
        // CalviLioEngine.reportGameScore (BattleRoutes counts the round): the user's own row of the answer is kept
        // as a battle played, with the game, field and round it was played in
        final Routes.Handler over = routes.handler("battle_over.do");
        routes.add("battle_over.do", Routes.Mode.ENCRYPTED, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                JsonElement scores = over.handle(call);
                DataStore.User user = HomeRoutes.this.store.user(call.intParam("userid", 0));
                for (JsonElement e : scores.getAsJsonArray()) {
                    keepBattle(user, e.getAsJsonObject(), call.intParam("gameid", 0), call.intParam("fieldid", 0),
                            call.intParam("roundid", 0));
                }
                return scores;
            }
        });
        // RoundResultManager: the round the battle server played (BattleRoutes settles it) is kept as a battle played
        final Routes.Handler roundResult = routes.handler("rocket/wc6/getRoundResult");
        routes.add("rocket/wc6/getRoundResult", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                JsonElement awards = roundResult.handle(call);
                ko_battle_jni.Round round = ko_battle_jni.round(call.intParam("roundID", 0));
                for (CalviLioScore s : round.scores) {
                    JsonObject battle = new JsonObject();
                    battle.addProperty("userID", s.userID);
                    battle.addProperty("ext0", s.ext0);
                    battle.addProperty("a", s.a);
                    battle.addProperty("b", s.b);
                    battle.addProperty("c", s.c);
                    keepBattle(HomeRoutes.this.store.user(call.intParam("userID", 0)), battle, call.intParam("gameID", 0),
                            round.fieldId, (int) round.id);
                }
                return awards;
            }
        });
        // ArenaBattleManager: the home of destID, with the games it played (matches and wins of each) and its place
        // in the season's standings; a player whom only the data names (ranks.json) has played none here
        routes.add("arena/mp/getBattleGains.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonObject profile = HomeRoutes.this.store.data("user.json#battleGains").getAsJsonObject();
                int destId = call.intParam("destID", call.intParam("userID", 0));
                DataStore.User me = HomeRoutes.this.store.check(call.intParam("userID", 0), call.param("token"));
                if (me != null && me.id == destId) {
                    synchronized (HomeRoutes.this) {
                        taken(me).home = true;
                    }
                }
                profile.addProperty("userID", String.valueOf(destId));
                JsonObject player = player(destId);
                if (player != null) {
                    profile.add("nickname", player.get("nickname"));
                    profile.add("avatar", player.get("avatar"));
                }
                for (JsonElement e : HomeRoutes.this.store.data("races.json#standings").getAsJsonObject()
                        .getAsJsonArray("standingsList")) {
                    if (e.getAsJsonObject().get("userID").getAsInt() == destId) {
                        profile.add("rank", e.getAsJsonObject().get("rank"));
                    }
                }
                Map<Integer, int[]> played = new LinkedHashMap<Integer, int[]>();
                for (JsonObject battle : battles(destId)) {
                    int[] counts = played.get(battle.get("gameID").getAsInt());
                    if (counts == null) {
                        counts = new int[2];
                        played.put(battle.get("gameID").getAsInt(), counts);
                    }
                    counts[0]++;
                    counts[1] += battle.get("a").getAsInt();
                }
                JsonArray games = profile.getAsJsonArray("gameList");
                for (Map.Entry<Integer, int[]> e : played.entrySet()) {
                    JsonObject game = game(e.getKey());
                    JsonObject entry = new JsonObject();
                    entry.addProperty("gameID", e.getKey());
                    entry.add("gameName", game.get("gameName"));
                    entry.add("gameType", game.get("fileType"));
                    entry.add("iconA", game.get("iconImage"));
                    JsonArray shown = new JsonArray();
                    shown.add(keyValue(1, "Matches", e.getValue()[0]));
                    shown.add(keyValue(2, "Wins", e.getValue()[1]));
                    entry.add("showList", shown);
                    games.add(entry);
                }
                return profile;
            }
        });
        // RaceRecordListActivity: the races whose counted rounds include the user (BattleRoutes), of one game or of
        // all (gameID 0), each with his rank in the race's ranking and the end of his last battle in its game and field
        routes.add("arena/mp/race/getRaceHistory.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                DataStore.User user = signedIn(call);
                int gameId = call.intParam("gameID", 0);
                JsonArray list = new JsonArray();
                for (JsonElement e : HomeRoutes.this.store.data("races.json#matches").getAsJsonArray()) {
                    JsonObject race = e.getAsJsonObject();
                    JsonObject ranked = battles.raceRank(race.get("raceID").getAsInt(), user.id);
                    if (ranked == null || (gameId != 0 && race.get("gameID").getAsInt() != gameId)) {
                        continue;
                    }
                    int[] mine = raceResult(user.id, race);
                    JsonObject item = new JsonObject();
                    item.add("raceID", race.get("raceID"));
                    item.add("gameID", race.get("gameID"));
                    item.add("raceTitle", race.get("raceName"));
                    item.add("gameIcon", game(race.get("gameID").getAsInt()).get("iconImage"));
                    item.add("rank", ranked.get("rank"));
                    item.add("raceType", race.get("raceType"));
                    item.addProperty("endTime", mine[2]);
                    item.add("rewards", race.get("raceRewards"));
                    list.add(item);
                }
                JsonObject history = new JsonObject();
                history.addProperty("count", list.size());
                history.add("list", list);
                return history;
            }
        });
        // RankFragment's three boards, each ranked by its own value: wins (battles won), the richest (coupons in the
        // bag) and the most active (sign-in days taken); the data's players (ranks.json) and this server's users
        // with a value, and the asker's own row (myRank, rank 0 when not on the board)
        rankBoard(routes, "arena/mp/getCombatList.do", "winCount");
        rankBoard(routes, "arena/mp/getForbesList.do", "coupon");
        rankBoard(routes, "arena/mp/getActiveRankList.do", "continuous");
        // TicketChargeListActivity (destID: the user), ExchangeMallDetailActivity (exchangeID) and the mall's
        // scrolling broadcast (ExchangeRecordTask, destID 0: everyone's): the exchanges and withdrawals kept, newest first
        routes.add("arena/store/mp/exchange/record.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                signedIn(call);
                int destId = call.intParam("destID", 0);
                int exchangeId = call.intParam("exchangeID", 0);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                DataStore store = HomeRoutes.this.store;
                synchronized (store) {
                    for (DataStore.User user : store.users()) {
                        for (int i = user.records.size() - 1; i >= 0; i--) {
                            JsonObject r = user.records.get(i);
                            if ((destId == 0 || destId == user.id)
                                    && (exchangeId == 0 || exchangeId == r.get("exchangeID").getAsInt())) {
                                JsonObject row = r.deepCopy();
                                row.addProperty("nickname", user.nickName);
                                row.addProperty("avatar", user.headUrl);
                                row.addProperty("lastLoginLocation", "");
                                rows.add(row);
                            }
                        }
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return b.get("orderTime").getAsString().compareTo(a.get("orderTime").getAsString());
                    }
                });
                JsonArray list = new JsonArray();
                for (JsonObject row : rows) {
                    list.add(row);
                }
                JsonObject records = new JsonObject();
                records.addProperty("recordNum", String.valueOf(list.size()));
                records.add("list", list);
                return records;
            }
        });
        // ExchangeActivator: pays the exchange's price from the bag's coupons, or refuses when they are too few
        routes.add("arena/store/mp/exchange/activate.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                DataStore.User user = signedIn(call);
                int exchangeId = call.intParam("exchangeID", 0);
                int count = call.intParam("exchangeNum", 1);
                JsonObject exchange = null;
                for (JsonElement e : HomeRoutes.this.store.data("store.json#exchanges").getAsJsonArray()) {
                    if (e.getAsJsonObject().get("exchangeID").getAsInt() == exchangeId) {
                        exchange = e.getAsJsonObject();
                    }
                }
                if (exchange == null) {
                    throw new Routes.Failure(Routes.ERROR_CODE_NOT_EXISTS, "no such exchange");
                }
                JsonObject src = exchange.getAsJsonObject("exchangeProducts").getAsJsonArray("src").get(0).getAsJsonObject();
                int price = src.get("productNum").getAsInt() / 100 * count;
                try {
                    pay.take(user.id, COUPON, 0, price);
                } catch (Routes.Failure tooFew) {
                    throw new Routes.Failure(ERROR_CODE_COUPONS_SHORT, tooFew.getMessage());
                }
                String now = now();
                // what was spent (the price of count) and what was got, as ExchangeResultActivity shares it
                JsonObject products = exchange.getAsJsonObject("exchangeProducts");
                products.getAsJsonArray("src").get(0).getAsJsonObject().addProperty("productNum", String.valueOf(price * 100));
                JsonObject order = new JsonObject();
                order.addProperty("orderID", "X" + user.id + "-" + System.currentTimeMillis());
                order.addProperty("status", "2");
                order.addProperty("orderTime", now);
                order.addProperty("useTime", now);
                order.addProperty("exchangeID", String.valueOf(exchangeId));
                order.addProperty("exchangeNum", String.valueOf(count));
                order.add("exchangeProducts", products);
                keepRecord(HomeRoutes.this.store, user, exchangeId, exchange.get("title").getAsString(), count, products);
                return order;
            }
        });
    }

    private void rankBoard(Routes routes, String path, final String value) {
        routes.add(path, Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement e : store.data("ranks.json#list").getAsJsonObject().getAsJsonArray("list")) {
                    rows.add(e.getAsJsonObject());
                }
                JsonObject mine = null;
                for (DataStore.User user : store.users()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("userID", user.id);
                    row.addProperty("nickname", user.nickName);
                    row.addProperty("avatar", user.headUrl);
                    row.addProperty("lastLoginLocation", "");
                    int won = 0;
                    for (JsonObject battle : battles(user.id)) {
                        won += battle.get("a").getAsInt();
                    }
                    row.addProperty("winCount", won);
                    row.addProperty("coupon", pay.count(user.id, COUPON));
                    synchronized (HomeRoutes.this) {
                        row.addProperty("continuous", taken(user).signDays.size());
                    }
                    row.addProperty("first_in", 1);
                    if (row.get(value).getAsInt() > 0) {
                        rows.add(row);
                    }
                    if (user.id == call.intParam("userID", 0)) {
                        mine = row;
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return b.get(value).getAsInt() - a.get(value).getAsInt();
                    }
                });
                JsonArray list = new JsonArray();
                for (int i = 0; i < rows.size(); i++) {
                    rows.get(i).addProperty("rank", i + 1);
                    list.add(rows.get(i));
                }
                JsonObject board = new JsonObject();
                board.add("list", list);
                if (mine != null) {
                    if (!rows.contains(mine)) {
                        mine.addProperty("rank", 0);
                    }
                    board.add("myRank", mine);
                }
                return board;
            }
        });
    }

    /** Keeps the user's own row of a round's scores as a battle he played, once a round. */
    private void keepBattle(DataStore.User user, JsonObject score, int gameId, int fieldId, int roundId) {
        if (user == null || score.get("userID").getAsInt() != user.id) {
            return;
        }
        synchronized (store) {
            for (JsonObject kept : user.battles) {
                if (kept.get("roundID").getAsInt() == roundId) {
                    return;
                }
            }
            JsonObject battle = score.deepCopy();
            battle.addProperty("gameID", gameId);
            battle.addProperty("fieldID", fieldId);
            battle.addProperty("roundID", roundId);
            battle.addProperty("time", System.currentTimeMillis() / 1000);
            user.battles.add(battle);
        }
    }

    /** The battles a user played (none for a user this server does not know). */
    private List<JsonObject> battles(int userId) {
        synchronized (store) {
            DataStore.User user = store.user(userId);
            return user == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(user.battles);
        }
    }

    /** A user's battles in a race's game and field: how many, how many won, and when the last one ended. */
    private int[] raceResult(int userId, JsonObject race) {
        int[] result = new int[3];
        for (JsonObject battle : battles(userId)) {
            if (battle.get("gameID").getAsInt() == race.get("gameID").getAsInt()
                    && battle.get("fieldID").getAsInt() == race.get("raceFieldID").getAsInt()) {
                result[0]++;
                result[1] += battle.get("a").getAsInt();
                result[2] = battle.get("time").getAsInt();
            }
        }
        return result;
    }

    /** A user's name and avatar: this server's user, else a player the data names (ranks.json), else null. */
    private JsonObject player(int userId) {
        DataStore.User user = store.user(userId);
        if (user != null) {
            JsonObject p = new JsonObject();
            p.addProperty("nickname", user.nickName);
            p.addProperty("avatar", user.headUrl);
            return p;
        }
        for (JsonElement e : store.data("ranks.json#list").getAsJsonObject().getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("userID").getAsInt() == userId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject game(int gameId) {
        for (JsonElement e : store.data("games.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("gameID").getAsInt() == gameId) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static JsonObject keyValue(int index, String key, int value) {
        JsonObject kv = new JsonObject();
        kv.addProperty("index", index);
        kv.addProperty("key", key);
        kv.addProperty("value", String.valueOf(value));
        return kv;
    }

    /**
     * Keeps an exchange (exchangeId) or a Q-coin withdrawal (0) in the user's records: its title, count, time and
     * the products spent and got (ExchangeRecords.ExchangeRecord).
     */
    static void keepRecord(DataStore store, DataStore.User user, int exchangeId, String title, int count, JsonObject products) {
        JsonObject record = new JsonObject();
        record.addProperty("exchangeID", exchangeId);
        record.addProperty("exchangeTitle", title);
        record.addProperty("exchangeNum", String.valueOf(count));
        record.addProperty("orderTime", now());
        record.add("exchangeProducts", products);
        synchronized (store) {
            user.records.add(record);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private synchronized Taken taken(DataStore.User user) {
        Taken t = taken.get(user.id);
        if (t == null) {
            t = new Taken();
            taken.put(user.id, t);
        }
        return t;
    }

    /**
     * A new user's first day is day 1 of the week, and each day after it the next: today's step is reached (1)
     * until its reward is taken (2); a day taken before shows 2, the others 0.
     */
    private synchronized int signStatus(DataStore.User user, int listOrder) {
        int today = (int) ((System.currentTimeMillis() - user.created) / 86400000L % 7) + 1;
        if (taken(user).signDays.contains(listOrder)) {
            return 2;
        }
        return listOrder == today ? 1 : 0;
    }

    private static int listOrder(JsonElement step) {
        return step.getAsJsonObject().get("listOrder").getAsInt();
    }

    /** Puts a mission's or a sign-in day's rewards (productID, productNum) into the user's bag. */
    private void giveRewards(DataStore.User user, JsonObject step) {
        for (JsonElement e : step.getAsJsonArray("rewards")) {
            pay.give(user.id, e.getAsJsonObject().get("productID").getAsInt(), 0, e.getAsJsonObject().get("productNum").getAsInt());
        }
    }

    /**
     * How far the user is in a mission: what its "counts" names (opened: the app, once; home: his own home looked at,
     * once; battles or wins: his battles in its game), else the steps he reported of its codeID (and of its game, when it has one).
     */
    private int progress(DataStore.User user, JsonObject mission) {
        String counts = mission.has("counts") ? mission.get("counts").getAsString() : "";
        int gameId = mission.get("gameID").getAsInt();
        int done = "opened".equals(counts) || "home".equals(counts) && taken(user).home ? 1 : 0;
        if ("battles".equals(counts) || "wins".equals(counts)) {
            for (JsonObject battle : battles(user.id)) {
                if (battle.get("gameID").getAsInt() == gameId) {
                    done += "wins".equals(counts) ? battle.get("a").getAsInt() : 1;
                }
            }
        } else if (counts.isEmpty()) {
            synchronized (this) {
                for (String report : taken(user).reports) {
                    String[] r = report.split("/");
                    if (Integer.parseInt(r[0]) == mission.get("codeID").getAsInt()
                            && (gameId == 0 || Integer.parseInt(r[1]) == gameId)) {
                        done++;
                    }
                }
            }
        }
        return done;
    }

    /** A mission's step for the user: reward taken (2), target reached (1), else 0. */
    private synchronized int status(DataStore.User user, JsonObject mission) {
        if (taken(user).missions.contains(mission.get("missionID").getAsInt())) {
            return 2;
        }
        return progress(user, mission) >= mission.get("targetCount").getAsInt() ? 1 : 0;
    }

    /** The missions of a data file's member with the asking user's progress (currCount) and step (stepStatus). */
    private JsonElement missions(StandInServer.Call call, String name) {
        JsonElement data = store.data(name);
        DataStore.User user = store.check(call.intParam("userID", 0), call.param("token"));
        if (user != null) {
            JsonArray lists = new JsonArray();
            if (data.isJsonArray()) {
                lists.add(data);
            } else {
                for (Map.Entry<String, JsonElement> list : data.getAsJsonObject().entrySet()) {
                    lists.add(list.getValue());
                }
            }
            for (JsonElement list : lists) {
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject m = e.getAsJsonObject();
                    m.addProperty("currCount", Math.min(progress(user, m), m.get("targetCount").getAsInt()));
                    m.addProperty("stepStatus", status(user, m));
                }
            }
        }
        return data;
    }

    private JsonObject findMission(int missionId) {
        JsonArray all = new JsonArray();
        for (Map.Entry<String, JsonElement> list : store.data("missions.json#lists").getAsJsonObject().entrySet()) {
            all.addAll(list.getValue().getAsJsonArray());
        }
        all.addAll(store.data("missions.json#achievements").getAsJsonArray());
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("missionID").getAsInt() == missionId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private DataStore.User signedIn(StandInServer.Call call) throws Routes.Failure {
        DataStore.User user = store.check(call.intParam("userID", 0), call.param("token"));
        if (user == null) {
            throw new Routes.Failure(Routes.ERROR_CODE_TOKEN_EXPIRE, "token expired");
        }
        return user;
    }
}
