package cn.elreza.ko.bnet.user;

import android.content.Context;
import android.database.Cursor;

import cn.elreza.ko.log.Logger;

public class UserDatabase {
    private static final Logger LOG = Logger.getLogger(UserDatabase.class);

    private static int dbVersion = 1;
    private static String dbName = "cn.elreza.user.db";
    private static UserDatabaseHelper sHelper;

    private static synchronized UserDatabaseHelper getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new UserDatabaseHelper(context.getApplicationContext(), dbName, dbVersion);
        }
        return sHelper;
    }

    /**
     * Returns rows with isMe = 1, or null if the query throws; the caller must close the cursor. A
     * single shared helper is reused across calls.
     */
    public static Cursor queryCurrentUser(Context context) {
        UserDatabaseHelper helper = getHelper(context);
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().rawQuery("select userId, sex, isMe, nickName, avatar, " +
                    "lastLoginTime from user where isMe = ?", new String[]{"1"});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }
}
