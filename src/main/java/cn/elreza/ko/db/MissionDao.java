/*
 * Stores and reads RequestKey records in the SQLite mission table through a shared
 * MissionDbHelper. The helper field must be assigned on the singleton before insertMission or
 * queryMissions is called. Both methods catch any exception, log it and return a fallback value.
 * Column names do not match the RequestKey fields, but both methods use the same pairing, so a
 * record read back carries the values it was written with.
 */
package cn.elreza.ko.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elreza.ko.data.RequestKey;
import cn.elreza.ko.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务数据的数据库访问
 */
public class MissionDao {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static MissionDao instance;
    public static final String TABLE_NAME = "mission";
    public static final Logger LOG = Logger.getLogger(MissionDao.class);

    private MissionDao() {
    }

    public static MissionDao getInstance() {
        if (instance == null) {
            instance = new MissionDao();
        }
        return instance;
    }

    /**
     * Public and assigned by the caller; while it is null, every call ends in the caught-exception
     * path.
     */
    public MissionDbHelper helper;

    /**
     * Returns the new row id as an int. It returns -1 when SQLite rejects the insert, for instance
     * for a repeated uid, which the table declares unique. It returns 0 when an exception is
     * thrown first, such as from a null helper or database.
     */
    public final int insertMission(RequestKey key) {

        long rowId = 0;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            ContentValues value = new ContentValues();
            // appId is stored in the userID column, which is the column queryMissions filters on.
            value.put("userID", key.appId);
            value.put("missionID", key.platform);
            value.put("codeID", key.type);
            value.put("ext_int0", key.count);
            value.put("gameID", key.userId);
            value.put("ext_strA", key.data);
            value.put("uid", key.key);
            value.put("timeStamps", key.timestamp);
            rowId = database.insert(TABLE_NAME, null, value);

        } catch (Exception e) {
            LOG.e(e.fillInStackTrace());
        }
        return (int) rowId;
    }

    /**
     * _id is the autoincrement key that queryMissions copies into RequestKey.sequence; uid is
     * unique, so two missions with the same key cannot both be stored.
     */
    public static final String SQL_MISSION_TABLE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + "_id INTEGER primary key autoincrement, "
            + "userID  integer ,"
            + "missionID  integer ,"
            + "codeID  integer ,"
            + "ext_int0  integer ,"
            + "gameID  integer ,"
            + "ext_strA  text ,"
            + "timeStamps  text ,"
            + "uid  text unique )";

    /**
     * Returns every row whose userID column equals the argument, which is the appId given to
     * insertMission. It returns an empty list when none match, or null if any step throws.
     */
    public final List<RequestKey> queryMissions(int userId) {

        List<RequestKey> keyList = null;
        Cursor cursor = null;
        try {
            keyList = new ArrayList<RequestKey>();
            SQLiteDatabase database = helper.getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append(" select * from ").append(TABLE_NAME);
            String sql = sb.append(" where ").append("userID").append(" =? ").toString();
            // The id is bound as a selection argument rather than joined into the SQL text.
            String[] selectArgs = {String.valueOf(userId)};
            cursor = database.rawQuery(sql, selectArgs);
            while (cursor.moveToNext()) {
                RequestKey requestKey = new RequestKey();
                requestKey.sequence = cursor.getInt(cursor.getColumnIndex("_id"));
                requestKey.appId = cursor.getInt(cursor.getColumnIndex("userID"));
                requestKey.platform = cursor.getInt(cursor.getColumnIndex("missionID"));
                requestKey.type = cursor.getInt(cursor.getColumnIndex("codeID"));
                requestKey.userId = cursor.getInt(cursor.getColumnIndex("gameID"));
                requestKey.count = cursor.getInt(cursor.getColumnIndex("ext_int0"));
                requestKey.data = cursor.getString(cursor.getColumnIndex("ext_strA"));
                requestKey.key = cursor.getString(cursor.getColumnIndex("uid"));
                requestKey.timestamp = cursor.getString(cursor.getColumnIndex("timeStamps"));
                keyList.add(requestKey);
            }
            cursor.close();

        } catch (Exception e) {
            LOG.e(e.fillInStackTrace());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keyList;
    }
}
