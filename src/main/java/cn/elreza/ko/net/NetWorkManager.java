package cn.elreza.ko.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.elreza.ko.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows whether the device is online and on what kind of network, and tells the registered
 * listeners when that changes. init(Context) must run first; until then there is no network.
 */
public class NetWorkManager {
    private static final Logger LOG = Logger.getLogger(NetWorkManager.class);

    /** Not known yet: init has not run. Counts as offline. */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_ETHERNET = 1;
    public static final int NETWORK_TYPE_WIFI = 2;
    public static final int NETWORK_TYPE_2G = 3;
    public static final int NETWORK_TYPE_3G = 4;
    public static final int NETWORK_TYPE_4G = 5;
    /** Connected through some other network (mobile of an unknown generation, bluetooth, VPN...). */
    public static final int NETWORK_TYPE_OTHER = 6;
    /** No connected network. */
    public static final int NETWORK_TYPE_NONE = 7;

    private static final NetWorkManager INSTANCE = new NetWorkManager();

    private Context mContext;
    private BroadcastReceiver mReceiver;
    /**
     * The type the listeners were last told about (or found by init), to tell a real change from
     * a repeated broadcast.
     */
    private int mNetWorkType = NETWORK_TYPE_UNKNOWN;
    private final List<INetWorkChangeListener> mListeners = new ArrayList<INetWorkChangeListener>();

    private NetWorkManager() {
    }

    public static NetWorkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the current network and starts listening to connectivity changes. Later calls only
     * read the network again.
     */
    public synchronized void init(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onConnectivityChanged();
                }
            };
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        mNetWorkType = readNetWorkType();
        LOG.d("init: network " + getNetworkName());
    }

    public boolean hasNetwork() {
        int type = getCurrentNetWorkType();
        return type != NETWORK_TYPE_UNKNOWN && type != NETWORK_TYPE_NONE;
    }

    /**
     * True on Wi-Fi or Ethernet, the networks downloads may use without asking.
     */
    public boolean isNetworkGood() {
        int type = getCurrentNetWorkType();
        return type == NETWORK_TYPE_WIFI || type == NETWORK_TYPE_ETHERNET;
    }

    public boolean isWifiNetwork() {
        return getCurrentNetWorkType() == NETWORK_TYPE_WIFI;
    }

    /**
     * One of the NETWORK_TYPE_ constants, read from the system on each call.
     */
    public synchronized int getCurrentNetWorkType() {
        return mContext != null ? readNetWorkType() : NETWORK_TYPE_UNKNOWN;
    }

    /**
     * The network as reports name it: "wifi", "ethernet", "2g", "3g", "4g", "other", "none" or
     * "unknown".
     */
    public String getNetworkName() {
        switch (getCurrentNetWorkType()) {
            case NETWORK_TYPE_ETHERNET:
                return "ethernet";
            case NETWORK_TYPE_WIFI:
                return "wifi";
            case NETWORK_TYPE_2G:
                return "2g";
            case NETWORK_TYPE_3G:
                return "3g";
            case NETWORK_TYPE_4G:
                return "4g";
            case NETWORK_TYPE_OTHER:
                return "other";
            case NETWORK_TYPE_NONE:
                return "none";
            default:
                return "unknown";
        }
    }

    /**
     * A newly registered listener is told the current network at once, as a sticky connectivity
     * broadcast would tell a new receiver.
     */
    public void registerNetWorkChangeListener(INetWorkChangeListener listener) {
        synchronized (mListeners) {
            if (listener == null || mListeners.contains(listener)) {
                return;
            }
            mListeners.add(listener);
        }
        listener.onNetWorkChanged(getCurrentNetWorkType());
    }

    public void unregisterNetWorkChangeListener(INetWorkChangeListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private void onConnectivityChanged() {
        int type;
        synchronized (this) {
            type = readNetWorkType();
            if (type == mNetWorkType) {
                return;
            }
            mNetWorkType = type;
        }
        LOG.d("network changed: " + getNetworkName());
        List<INetWorkChangeListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<INetWorkChangeListener>(mListeners);
        }
        for (INetWorkChangeListener listener : listeners) {
            listener.onNetWorkChanged(type);
        }
    }

    @SuppressWarnings("deprecation")
    private int readNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_TYPE_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            default:
                return NETWORK_TYPE_OTHER;
        }
    }

    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NETWORK_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_TYPE_4G;
            default:
                return NETWORK_TYPE_OTHER;
        }
    }

    /**
     * Told the new NETWORK_TYPE_ constant each time the network changes, on the main thread.
     */
    public interface INetWorkChangeListener {
        void onNetWorkChanged(int netWorkType);
    }
}
