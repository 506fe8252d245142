/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The current account. Until an account logs in, the account id is the device's uid; after a
 * logout it is the placeholder "_DESelf_DEFAULT_ACCOUNTID".
 */
public class AccountState {
    static final String DEFAULT_ACCOUNT_ID = "_DESelf_DEFAULT_ACCOUNTID";

    /** Told when the current account's data changes hands (login of another account, pause, exit). */
    public interface AccountListener {
        void notifyChanged();
    }

    public static class Account {
        public String accountId;
        public String accountName;
        public int level;
        public int accountType;
        public String gameServer;
        public int gender;
        public int age;
        public long loginTime;

        Account(String accountId, String accountName) {
            this.accountId = accountId;
            this.accountName = accountName;
            this.loginTime = System.currentTimeMillis();
        }
    }

    public static AccountListener accountListener;

    private static String uid;
    private static Account currentAccount;

    /** Called by SdkCore.init: reads the uid and starts with the uid as the account. */
    static synchronized void init(Context context) {
        uid = getUidFromContext(context);
        if (currentAccount == null) {
            currentAccount = new Account(uid, "");
        }
    }

    /** The device's uid, made once and kept in the app's preferences. */
    public static synchronized String getUidFromContext(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dataeye_bdplugin", Context.MODE_PRIVATE);
        String stored = prefs.getString("uid", "");
        if (stored.length() == 0) {
            stored = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", stored).apply();
        }
        return stored;
    }

    public static synchronized String getUid() {
        return uid == null ? "" : uid;
    }

    public static synchronized Account getCurrentAccount() {
        return currentAccount;
    }

    public static synchronized String getAccountId() {
        return currentAccount == null ? getUid() : currentAccount.accountId;
    }

    public static synchronized boolean isLoggedIn() {
        String id = getAccountId();
        return !id.equals(getUid()) && !id.equals(DEFAULT_ACCOUNT_ID);
    }

    /** Data is uploaded on its own schedule unless the report mode waits for DCAccount (mode 2). */
    public static boolean isAutoUpload() {
        return SdkCore.reportMode != 2;
    }

    public static synchronized void setAccount(String accountId, String accountName) {
        currentAccount = new Account(accountId, accountName);
    }

    public static synchronized void logout() {
        currentAccount = new Account(DEFAULT_ACCOUNT_ID, "");
    }

    public static synchronized void setLevel(int level) {
        currentAccount.level = level;
    }

    public static synchronized void setAccountType(int accountType) {
        currentAccount.accountType = accountType;
    }

    public static synchronized void setGameServer(String server) {
        currentAccount.gameServer = server;
    }

    public static synchronized void setGender(int gender) {
        currentAccount.gender = gender;
    }

    public static synchronized void setAge(int age) {
        currentAccount.age = age;
    }
}
