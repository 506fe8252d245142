/*
 * Stand-in for the game platform's servers: its state. Reads the small JSON data files it ships
 * (stubs/standin/server/data) and keeps in memory what clients made: users, tokens, read mail, and what each
 * user did (exchange records, battles played, first looks at races).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class DataStore {
    private final File dataDir;
    private String baseUrl = "";
    private final Map<Integer, User> users = new HashMap<Integer, User>();
    private int nextUserId = 100001;

    DataStore(File dataDir) {
        this.dataDir = dataDir;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String baseUrl() {
        return baseUrl;
    }

    /**
     * A data file, or one top-level member of it with "file.json#member". "${base}" in the file stands
     * for this server's base URL, so image and download addresses point back here; ${sha1:NAME},
     * ${md5:NAME} and ${size:NAME} for those of the file /download/NAME (DownloadFiles).
     */
    synchronized JsonElement data(String name) {
        String file = name;
        String member = null;
        int hash = name.indexOf('#');
        if (hash >= 0) {
            file = name.substring(0, hash);
            member = name.substring(hash + 1);
        }
        String text;
        try {
            text = new String(Files.readAllBytes(new File(dataDir, file).toPath()), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file missing: " + new File(dataDir, file), e);
        }
        JsonElement json = new JsonParser().parse(DownloadFiles.fillChecksums(text.replace("${base}", baseUrl)));
        if (member != null) {
            json = json.getAsJsonObject().get(member);
        }
        return json;
    }

    /** A page of data/web, with "${base}" filled in as in the data files. */
    synchronized byte[] page(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(new File(dataDir, "web"), name).toPath()), "UTF-8");
        return text.replace("${base}", baseUrl).getBytes("UTF-8");
    }

    /** A new guest user with a fresh token (regit.do). */
    synchronized User register(String mac, String deviceId, int gender) {
        User user = new User(nextUserId++, newToken());
        user.gender = gender;
        user.deviceId = deviceId != null ? deviceId : mac;
        users.put(user.id, user);
        return user;
    }

    /**
     * login.do: a known user must bring its token, and gets a new one; an id this run does not know yet (the
     * store lives only in memory) is taken in as a user of its own. Returns null on a wrong token.
     */
    synchronized User login(int userId, String token) {
        User user = users.get(userId);
        if (user == null) {
            user = new User(userId, newToken());
            users.put(userId, user);
            if (userId >= nextUserId) {
                nextUserId = userId + 1;
            }
            return user;
        }
        if (token == null || !token.equals(user.token)) {
            return null;
        }
        user.token = newToken();
        return user;
    }

    /** Third-party users (a WeChat or QQ openId) and the user of this server each is bound to. */
    private final Map<String, Integer> bound = new HashMap<String, Integer>();

    /** Binds openId to the user unless it is bound already; the user it is bound to, with a new token, or null. */
    synchronized User bind(String openId, int userId) {
        if (!bound.containsKey(openId) && users.containsKey(userId)) {
            bound.put(openId, userId);
        }
        User user = bound.containsKey(openId) ? users.get(bound.get(openId)) : null;
        if (user != null) {
            user.token = newToken();
        }
        return user;
    }

    /** Uploaded images by resID. */
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    synchronized String upload(byte[] image) {
        String resId = "u" + (uploads.size() + 1);
        uploads.put(resId, image);
        return resId;
    }

    synchronized byte[] uploaded(String resId) {
        return uploads.get(resId);
    }

    synchronized User user(int userId) {
        return users.get(userId);
    }

    /** Every user this server made or took in. */
    synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    /** When each user first looked at a race ("user:race", in ms): a schedule in seconds counts from there. */
    private final Map<String, Long> firstLooks = new HashMap<String, Long>();

    /** The user's first look at the race (the race list's or the race's own), this one when it is the first. */
    synchronized long firstLook(int userId, int raceId) {
        String key = userId + ":" + raceId;
        if (!firstLooks.containsKey(key)) {
            firstLooks.put(key, System.currentTimeMillis());
        }
        return firstLooks.get(key);
    }

    /** Tokens past their time: login.do answers them with "token expired". */
    private final Set<String> expiredTokens = new HashSet<String>();

    /** Every token given so far expires (as after a long time away). */
    synchronized void expireTokens() {
        for (User user : users.values()) {
            expiredTokens.add(user.token);
        }
    }

    synchronized boolean isExpired(String token) {
        return expiredTokens.contains(token);
    }

    /** The user when the token matches, else null. */
    synchronized User check(int userId, String token) {
        User user = users.get(userId);
        return user != null && token != null && token.equals(user.token) ? user : null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A user this server made, and what it keeps for that user. */
    static final class User {
        final int id;
        /** A new one at each login and bind, so a sign-in after the old one expired logs in. */
        String token;
        String nickName;
        String headUrl = "";
        int gender = -1;
        String deviceId;
        final long created = System.currentTimeMillis();
        final Set<Integer> readMail = new HashSet<Integer>();
        /** The contact the user saved (realName, mobile, qq, address, receiverMobile). */
        final JsonObject contact = new JsonObject();
        /** The user's exchanges and Q-coin withdrawals, oldest first, as exchange/record.do lists them. */
        final List<JsonObject> records = new ArrayList<JsonObject>();
        /** The battles the user played, oldest first: gameID, fieldID, roundID, the score and a/b/c (won, lost, drawn). */
        final List<JsonObject> battles = new ArrayList<JsonObject>();

        User(int id, String token) {
            this.id = id;
            this.token = token;
            this.nickName = "Player" + id;
        }

        /** The user SDK's user info (UserInfoEntry, CalviLioUser read it: userid, nickname, headimgurl...). */
        JsonObject toInfo() {
            JsonObject o = new JsonObject();
            o.addProperty("userid", id);
            o.addProperty("nickname", nickName);
            o.addProperty("headimgurl", headUrl);
            o.addProperty("sex", gender);
            o.addProperty("location", "");
            o.addProperty("lastlogintime", created / 1000);
            o.addProperty("lastLoginTime", created / 1000);
            o.addProperty("active", 1);
            return o;
        }
    }
}
