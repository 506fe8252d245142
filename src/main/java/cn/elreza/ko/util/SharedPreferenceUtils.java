/*
 * Wraps SharedPreferences for typed reads and writes and for storing whole objects. Every setter
 * saves with apply, which updates the in-memory values at once and writes the file in the
 * background. setObject turns an object into Java-serialized bytes and stores them as a Base64
 * string entry; getObject reverses that, so the stored class must still deserialize when read
 * back. Passing an Editor from getSharedPreferencesEditor lets setLong and setObject write to a
 * named file instead of the default one.
 */
package cn.elreza.ko.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.elreza.ko.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 读写工具类.
 * <p>
 * The methods that take only a Context use the app's default preferences file, the same file that
 * getdefaultSharedPreferences returns. Named files are reached through getSharedPreferences and
 * getSharedPreferencesEditor. Objects are stored as Base64 text of their Java serialization, so
 * they must be Serializable.
 */
public class SharedPreferenceUtils {

    private static final Logger LOG = Logger.getLogger(SharedPreferenceUtils.class);

    /**
     * 默认的 SharedPreferences 文件
     */
    public static SharedPreferences getdefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 指定名称的 SharedPreferences 文件
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 指定名称的 SharedPreferences 文件的 Editor; setLong and setObject taking an Editor apply it.
     */
    public static SharedPreferences.Editor getSharedPreferencesEditor(Context context, String name) {
        // Each call makes a new Editor; nothing is saved until apply or commit runs on it.
        return getSharedPreferences(context, name).edit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getdefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getdefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getdefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getdefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getdefaultSharedPreferences(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        setLong(getdefaultSharedPreferences(context).edit(), key, value);
    }

    /**
     * apply here also saves any other changes the caller already put on this editor.
     */
    public static void setLong(SharedPreferences.Editor editor, String key, long value) {
        editor.putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getdefaultSharedPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getdefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 删除指定的键
     */
    public static void delete(Context context, String key) {
        getdefaultSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * 读取保存的对象; returns null when the key is absent or the stored text cannot be read back.
     */
    public static Object getObject(Context context, String key) {
        return getObject(getdefaultSharedPreferences(context), key);
    }

    public static Object getObject(SharedPreferences preferences, String key) {
        // A missing key reads as the empty default, so a null result means either no entry or an
        // empty string stored with setString.
        String encoded = preferences.getString(key, "");
        if (TextUtils.isEmpty(encoded)) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            // Decodes with the same DEFAULT flags that setObject encodes with, giving back the
            // written bytes.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ois.readObject();
        } catch (Exception e) {
            LOG.e("getObject.error " + key, e);
            return null;
        } finally {
            // Closing is handled apart from the read so a close failure is only logged and never
            // replaces the returned object.
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    LOG.w("getObject.close " + e.toString());
                }
            }
        }
    }

    /**
     * 保存对象; a null value removes the key, and an object that cannot be serialized is not saved.
     */
    public static void setObject(Context context, String key, Object value) {
        setObject(getdefaultSharedPreferences(context).edit(), key, value);
    }

    public static void setObject(SharedPreferences.Editor editor, String key, Object value) {
        // Removing the key means a later getObject returns null, matching what was set.
        if (value == null) {
            editor.remove(key).apply();
            return;
        }
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // Throws NotSerializableException when the value or any field it holds isn't
            // Serializable; the catch then logs and the stored entry stays unchanged.
            oos.writeObject(value);
            // Flushing pushes the stream's buffered block data into bos before its bytes are
            // taken; without it the encoded text could be cut short.
            oos.flush();
            String encoded = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            editor.putString(key, encoded).apply();
        } catch (Exception e) {
            LOG.e("setObject.error " + key, e);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    LOG.w("setObject.close " + e.toString());
                }
            }
        }
    }
}
