/*
 * Stand-in for the game platform's servers: the routes of the home tab's screens that keep what a user
 * did (the daily sign-in, mission and achievement rewards; exchanges are paid from PayRoutes' bag), and the ones
 * that answer from a user's own data (races asking for the push, the user's home and race records).
 * What a user took lives in memory, as the users do (DataStore).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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

    /** What one user took: sign-in days, mission rewards. */
    private static final class Taken {
        final Set<Integer> signDays = new HashSet<Integer>();
        final Set<Integer> missions = new HashSet<Integer>();
    }

    private final DataStore store;
    private final PayRoutes pay;
    private final Map<Integer, Taken> taken = new HashMap<Integer, Taken>();

    HomeRoutes(Routes routes, DataStore store, PayRoutes pay) {
        this.store = store;
        this.pay = pay;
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
                // AchievementManager asks with category 3 and reads MissionInfo[]; MissionManager reads MissionLists
                return missions(call, "3".equals(call.param("category")) ? "missions.json#achievements" : "missions.json#lists");
            }
        });
        routes.add("arena/mp/mission/reportProgress.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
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
                    if (mission == null || mission.get("stepStatus").getAsInt() != 1
                            || !taken(user).missions.add(missionId)) {
                        throw new Routes.Failure(ERROR_CODE_REWARD_REFUSED, "no reward to take for mission " + missionId);
                    }
                }
                JsonObject page = new JsonObject();
                page.add("rewards", mission.get("rewards"));
                page.addProperty("hasNext", 0);
                return page;
            }
        });
        // RaceManager: a schedule given as "beginInSeconds" begins that long after the asking
        routes.add("arena/getMatchList.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonElement races = HomeRoutes.this.store.data("races.json#matches");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                for (JsonElement race : races.getAsJsonArray()) {
                    for (JsonElement s : race.getAsJsonObject().getAsJsonArray("raceSchedule")) {
                        JsonObject schedule = s.getAsJsonObject();
                        if (schedule.has("beginInSeconds")) {
                            long begin = System.currentTimeMillis() + schedule.get("beginInSeconds").getAsLong() * 1000L;
                            schedule.addProperty("beginTime", format.format(new Date(begin)));
                        }
                    }
                }
                return races;
            }
        });
        // ArenaBattleManager: the home of destID, with the games it played and its gains
        routes.add("arena/mp/getBattleGains.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) {
                JsonObject profile = HomeRoutes.this.store.data("user.json#battleGains").getAsJsonObject();
                int destId = call.intParam("destID", call.intParam("userID", 0));
                profile.addProperty("userID", String.valueOf(destId));
                DataStore.User user = HomeRoutes.this.store.user(destId);
                if (user != null) {
                    profile.addProperty("nickname", user.nickName);
                    profile.addProperty("avatar", user.headUrl);
                }
                return profile;
            }
        });
        // RaceRecordListActivity: the user's finished races (RaceHistory), of one game or of all (gameID 0)
        routes.add("arena/mp/race/getRaceHistory.do", Routes.Mode.PLAIN, new Routes.Handler() {
            @Override
            public JsonElement handle(StandInServer.Call call) throws Routes.Failure {
                signedIn(call);
                int gameId = call.intParam("gameID", 0);
                JsonArray list = new JsonArray();
                for (JsonElement e : HomeRoutes.this.store.data("races.json#history").getAsJsonArray()) {
                    if (gameId == 0 || e.getAsJsonObject().get("gameID").getAsInt() == gameId) {
                        list.add(e);
                    }
                }
                JsonObject history = new JsonObject();
                history.addProperty("count", list.size());
                history.add("list", list);
                return history;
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
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
                JsonObject order = new JsonObject();
                order.addProperty("orderID", "X" + user.id + "-" + System.currentTimeMillis());
                order.addProperty("status", "2");
                order.addProperty("orderTime", now);
                order.addProperty("useTime", now);
                order.addProperty("exchangeID", String.valueOf(exchangeId));
                order.addProperty("exchangeNum", String.valueOf(count));
                return order;
            }
        });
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

    /** The missions of a data file's member, those whose reward the asking user took at stepStatus 2. */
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
                    if (taken(user).missions.contains(m.get("missionID").getAsInt())) {
                        m.addProperty("stepStatus", 2);
                    }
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
