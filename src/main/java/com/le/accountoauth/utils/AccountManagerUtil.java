/*
 * Keeps a JSON list of logged-in accounts in LeSettingManager storage under one key, through a
 * single eagerly created instance. Each operation reads the whole list with getAllAccount, changes
 * it in memory and writes the whole list back with Gson, so there is no in-memory cache to keep in
 * step. Accounts are matched by uid, and addAccount orders the list by loginTime with the newest
 * first.
 */
package com.le.accountoauth.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.le.tools.utils.LeSettingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 第三方接入账户登录管理工具类
 */
public class AccountManagerUtil {

    /**
     * 账户信息的持久化记录KEY
     */
    private static final String AO_INFO = "ao_info";

    private AccountManagerUtil() {
    }

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static AccountManagerUtil accountManagerUtil = new AccountManagerUtil();

    public static AccountManagerUtil getInstance() {
        return accountManagerUtil;
    }

    /**
     * After close the static field is null and nothing recreates it, so later getInstance calls
     * return null.
     */
    public static void close() {
        if (accountManagerUtil != null) {
            accountManagerUtil = null;
        }
    }

    /**
     * 根据记录的uid找到那条记录的position
     */
    private int getRecordIndexForList(ArrayList<Record> accountInfos, Record currentpostSticker) {
        // Linear scan by uid that returns the first match, or -1 when the uid is absent.
        for (int i = 0; i < accountInfos.size(); i++) {
            if (accountInfos.get(i).uid.equals(currentpostSticker.uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 用于将本地登录历史记录中登录时间大的置前，保证在第一位的账户记录就是最新登录账户记录
     */
    private void sort(ArrayList<Record> accountInfos) {
        Collections.sort(accountInfos, new Comparator<Record>() {
            @Override
            public int compare(Record lhs, Record rhs) {
                // The arguments are swapped so the larger loginTime comes first: times 100, 300
                // and 200 sort to 300, 200, 100. Long.compare avoids the overflow that subtracting
                // two longs and casting to int could cause.
                return Long.compare(rhs.loginTime, lhs.loginTime);
            }
        });
    }

    /**
     * 往缓存中添加登录成功的账户信息
     */
    public boolean addAccount(Context context, Record currentRecord) {
        ArrayList<Record> accountInfos = getAllAccount(context);
        if (accountInfos == null) {
            accountInfos = new ArrayList<Record>();
        }
        // A record with the same uid is replaced in place rather than added twice, so logging in
        // again refreshes that account's tokens and loginTime.
        int position = getRecordIndexForList(accountInfos, currentRecord);
        if (position >= 0) {
            accountInfos.set(position, currentRecord);
        } else {
            accountInfos.add(currentRecord);
        }

        sort(accountInfos);
        if (accountInfos.size() > 3) {
            for (int i = 0; i < accountInfos.size(); i++) {
                if (i > 2) {
                    accountInfos.remove(i);
                }
            }
        }
        // The whole list is serialized and written again, and the commit result is returned.
        String content = new Gson().toJson(accountInfos);
        return LeSettingManager.edit(context).putString(AO_INFO, content).commit();

    }

    /**
     * 获取本地缓存记录，得到并转换为List<Record>类型
     */
    public ArrayList<Record> getAllAccount(Context context) {
        // Returns null, not an empty list, when nothing has been stored, and callers such as
        // addAccount and isLogin check for this.
        String listStr = LeSettingManager.get(context).getString(AO_INFO, null);
        ArrayList<Record> subjectDesc = null;
        // The TypeToken carries the generic type so Gson builds Record objects. For a List type
        // Gson creates an ArrayList, and the assignment to ArrayList relies on that.
        if (listStr != null) {
            //调用Gson
            Gson gson = new Gson();
            //按照给定的类型 将json字符串转换为指定的集合
            subjectDesc = gson.fromJson(listStr, new TypeToken<List<Record>>() {
            }.getType());
        }
        return subjectDesc;
    }

    /**
     * 检测当前是否登录
     */
    public boolean isLogin(Context context) {
        ArrayList<Record> accountInfos = getAllAccount(context);
        // Logged in only when at least one account is stored; a stored empty list counts as
        // logged out.
        return accountInfos != null && !accountInfos.isEmpty();
    }

    /**
     * 从本地缓存中移除历史记录
     */
    public boolean removeAccount(Context context, Record record) {
        ArrayList<Record> accountInfo = getAllAccount(context);
        // When nothing is stored, there is nothing to remove, and false is returned without
        // writing.
        if (accountInfo != null) {
            for (int i = 0; i < accountInfo.size(); i++) {
                // TextUtils.equals also matches when both uids are null.
                if (TextUtils.equals(accountInfo.get(i).uid, record.uid)) {
                    accountInfo.remove(i);
                }
            }
            String content = new Gson().toJson(accountInfo);
            return LeSettingManager.edit(context).putString(AO_INFO, content).commit();
        }
        return false;
    }

    /**
     * 完全移除所有本地缓存记录
     */
    public boolean removeAllAccount(Context context) {
        // Deleting the key makes getAllAccount return null again, so isLogin reports false.
        return LeSettingManager.edit(context).remove(AO_INFO).commit();
    }

}
