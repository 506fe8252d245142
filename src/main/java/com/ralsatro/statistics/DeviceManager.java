/*
 * Gathers device, app and network facts from Android system services, the app's own manifest
 * meta-data and an asset file, and packs them into one AnalysisData snapshot. getAnalysisData is
 * the entry point: it calls each getter in turn and stores the results as strings. Getters that
 * need a runtime permission check it first through checkPermissions and then return "" or null
 * instead of throwing. The Context passed at construction is the only state the getters share.
 * Lookup failures are caught, printed and replaced with defaults, so the snapshot is always
 * complete.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.conn.util.InetAddressUtils;

class DeviceManager
{
    /**
     * Asks PackageManager whether this app's own package holds the permission and returns true
     * only for PERMISSION_GRANTED. The telephony, wifi, location and network getters call it first
     * and fall back to "" or null when it returns false.
     */
    private boolean checkPermissions(String permission)
    {
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Reads the whole asset as one string. The lines are joined with no separator because readLine
     * drops line endings. On any exception, such as a missing asset, it returns whatever was read
     * before the failure, which is "" if the open itself failed. The reader is closed in finally
     * on both paths.
     */
    private String getFromAssets(String fileName) {
    	String result = "";
    	BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line="";
			while((line = bufReader.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
    }

    protected DeviceManager(Context context)
    {
        // The stored context is used without a null check everywhere except getDeviceUuid, so
        // callers must pass a non-null one.
        this.context = context;
    }

    private Context context;
    
    /**
     * Returns the manifest versionName of this package, or "" if the package lookup throws.
     */
    protected String getVersionName(){
    	String versionName = "";
    	try {
    	    PackageManager pm = context.getPackageManager();
    	    PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
    	    versionName = info.versionName;
    	} catch (NameNotFoundException e) {
    	    e.printStackTrace();
    	}
    	return versionName;
    }
    
    protected String getAppID()
    {
        String appId = "";
        try
        {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is required here, otherwise ai.metaData is not filled in. Calling
            // toString lets a numeric meta-data value come back as text too. The result is "" when
            // meta-data or the key is absent.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get("lepay_appid") != null)
            {
                appId = ai.metaData.get("lepay_appid").toString();
            }
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return appId;
    }

    protected String getChannelID()
    {
        String channelId;
        // Resolution order: a non-empty static channel on LPAgent wins outright, then the asset
        // file contents, then the manifest meta-data key, which is consulted only when the asset
        // gave "".
        if (!TextUtils.isEmpty(LPAgent.CHANNEL_ID)) {
        	channelId = LPAgent.CHANNEL_ID;
        } else {
        	channelId = getFromAssets("le_channel");
        	try
        	{
        		PackageManager pm = context.getPackageManager();
        		ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
        				PackageManager.GET_META_DATA);
        		if(TextUtils.isEmpty(channelId) && ai.metaData != null
        				&& ai.metaData.get("LP_CHANNEL_ID") != null) {
        			channelId = ai.metaData.get("LP_CHANNEL_ID").toString();
        		}
        	}
        	catch (NameNotFoundException e)
        	{
        		e.printStackTrace();
        	}
        	RalsaTroLog.debug("getChannelID---channelId = " + channelId);
        }
        return channelId;
    }
    
    /**
     * 频率
     * @return 1到30，默认1
     */
    protected int getCollectCircle() {
    	// Valid range 1 to 30. Missing meta-data, a missing key or an out-of-range value all yield
    	// 1.
    	int result = 1;
    	try
    	{
    		PackageManager pm = context.getPackageManager();
    		ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
    				PackageManager.GET_META_DATA);
    		Bundle metaData = ai.metaData;
    		// getInt returns 0 for a missing key, and the range check below turns that into 1. For
    		// example, 10 stays 10, while 0 or 45 become 1.
    		result = metaData == null ? 0 : metaData.getInt("letv_collect_cycle");
    		if(result <= 0 || result > 30) {
    			result = 1;
    		}
    	}
    	catch (NameNotFoundException e)
    	{
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * 方式
     * @return 0或1，默认0
     */
    protected int getCollectType() {
    	int result = 0;
    	try
    	{
    		PackageManager pm = context.getPackageManager();
    		ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
    				PackageManager.GET_META_DATA);
    		Bundle metaData = ai.metaData;
    		// Only 0 and 1 are accepted. Any other stored value, such as 2, leaves the default 0.
    		int circle = metaData == null ? 0 : metaData.getInt("letv_collect_type");
    		if(circle == 0 || circle == 1) {
    			result = circle;
    		}
    	}
    	catch (NameNotFoundException e)
    	{
    		e.printStackTrace();
    	}
    	return result;
    }

    /**
     * Builds a stable per-device id from the device id and ANDROID_ID. It returns "" without a
     * context, without READ_PHONE_STATE, or if UTF-8 encoding throws.
     */
    protected String getDeviceUuid()
    {
        if (context == null)
        {
            return "";
        }
        if(!checkPermissions("android.permission.READ_PHONE_STATE"))
        {
            RalsaTroLog.error("required android.permission.READ_PHONE_STATE");
            return "";
        }
        String uuid = "";
        String tmDevice, androidId;
        // String concatenation turns a null from either source into the text "null", so the
        // combined name is never null.
        tmDevice = "" + ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        androidId = ""
                + android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
        String minId = tmDevice + androidId;
        UUID deviceUuid;
        try
        {
            // nameUUIDFromBytes hashes the bytes into a name-based (MD5, version 3) UUID. The same
            // two inputs always give the same UUID string across calls and restarts.
            deviceUuid = UUID.nameUUIDFromBytes(minId.getBytes("utf-8"));
            uuid = deviceUuid.toString();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return uuid;
    }

	protected String getHostIp()
    {
        String hostIp = "";
        try
        {
            // Which address is returned depends on the order in which the system enumerates
            // interfaces and addresses. If none match or enumeration throws, the result stays "".
            Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces();
            while (nis.hasMoreElements())
            {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements())
                {
                    InetAddress ia = ias.nextElement();
                    // first non-loopback IPv4 address wins
                    if (!ia.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ia
                                    .getHostAddress()))
                    {
                        return ia.getHostAddress();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // ignored, no address is reported
        }
        return hostIp;
    }

    protected String getImei()
    {
        // Returns the telephony device id, or "" without READ_PHONE_STATE. A null id is logged and
        // replaced by "".
        if(!checkPermissions("android.permission.READ_PHONE_STATE"))
        {
            RalsaTroLog.error("required android.permission.READ_PHONE_STATE");
            return "";
        }
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = manager.getDeviceId();
        if (device_id == null)
        {
            RalsaTroLog.warn("device ID is not available");
            device_id = "";
        }
        return device_id;
    }

    protected Location getLocation()
    {
        // Returns null without ACCESS_FINE_LOCATION. Otherwise it returns only a cached last-known
        // fix, and never starts a new location request.
        if (!checkPermissions("android.permission.ACCESS_FINE_LOCATION"))
        {
            return null;
        }

        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        boolean isGpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        Location location = null;

        // Only one provider is consulted. When GPS is enabled but has no cached fix, the result is
        // null and the network provider is not tried.
        if (isGpsEnabled)
        {
            location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        else
        {
            location = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    protected String getMacAddress()
    {
        // Returns "" without ACCESS_WIFI_STATE or when no connection info is available.
        if (!checkPermissions("android.permission.ACCESS_WIFI_STATE"))
        {
            RalsaTroLog.error("required android.permission.ACCESS_WIFI_STATE");
            return "";
        }
        // The wifi service is taken from the application context rather than the passed-in
        // context.
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = "";
        if (info != null)
        {
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }

    protected String getModle()
    {
        return android.os.Build.MODEL;
    }

    protected int getNetStatus()
    {
        // 1 when Utils.hasInternet reports connectivity, otherwise 0.
        return Utils.hasInternet(context) ? 1 : 0;
    }

    protected String getNetWorkType()
    {
        // Returns "" without ACCESS_NETWORK_STATE or when Utils.hasInternet is false. Otherwise it
        // returns "WIFI", a mobile generation label, "Unknown", or "".
        if(!checkPermissions("android.permission.ACCESS_NETWORK_STATE"))
        {
            RalsaTroLog.error("required android.permission.ACCESS_NETWORK_STATE");
            return "";
        }
        String networkTypeName = "";
        if (Utils.hasInternet(context))
        {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isWifi = false;
            if (networkInfo != null)
            {
                State state = networkInfo.getState();
                // A wifi network that is still CONNECTING already counts as wifi.
                if (state == State.CONNECTED || state == State.CONNECTING)
                {
                    isWifi = true;
                }
            }
            if (isWifi)
            {
                networkTypeName = "WIFI";
            }
            else
            {
                // get telephony manager
                networkTypeName = "Unknown";
                // "Unknown" remains the answer when the mobile network is absent or not connected
                // or connecting.
                networkInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo != null)
                {
                    State state = networkInfo.getState();
                    if (state == State.CONNECTED || state == State.CONNECTING)
                    {
                        TelephonyManager tm = (TelephonyManager) this.context
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // Maps the radio type to a generation label: NETWORK_TYPE_LTE gives "lte",
                        // HSPA gives "3g" and EDGE gives "2g".
                        switch (tm.getNetworkType())
                        {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            networkTypeName = "Unknown";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkTypeName = "lte";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            networkTypeName = "2g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkTypeName = "3g";
                            break;
                        default:
                            // Radio types not listed above produce "", which differs from the
                            // "Unknown" used for NETWORK_TYPE_UNKNOWN.
                            networkTypeName = "";
                            break;
                        }
                    }
                }
            }
        }
        return networkTypeName;
    }

    protected String getPhoneImsi()
    {
        // Returns the SIM serial number, not a subscriber id. It gives "" without READ_PHONE_STATE
        // or when the value is null.
        if(!checkPermissions("android.permission.READ_PHONE_STATE"))
        {
            RalsaTroLog.error("required android.permission.READ_PHONE_STATE");
            return "";
        }
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String PhoneImsi = telManager.getSimSerialNumber();
        if (PhoneImsi == null)
        {
            PhoneImsi = "";
        }
        return PhoneImsi;
    }

    protected String getPhoneNumber()
    {
        // Always "". No telephony lookup is made.
        String number = "";
        return number;
    }

    protected String getProvidersName()
    {
        // Returns the SIM operator's numeric code only when the SIM state is READY, otherwise "".
        // No permission check is done here.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
        {
            return telephonyManager.getSimOperator();
        }
        return "";
    }

    protected String getScreenDensity()
    {
        String sr = "";
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Density scale factor as text, for example "2.0" for a scale of 2.
            sr = String.valueOf(dm.density);
        }
        return sr;
    }

    protected String getScreenResolution()
    {
        String sr = "";
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Width first, then height, in the current orientation, for example "1080*1920".
            sr = dm.widthPixels + "*" + dm.heightPixels;
        }
        return sr;
    }

    protected String getSystemLanguage()
    {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return language;
    }

    protected String getSystemTimeZone()
    {
        TimeZone tz = TimeZone.getDefault();
        String ID = tz.getID();
        return ID;
    }

    protected String getSystemVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    protected int isMobile()
    {
        int result = 0;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Dividing pixels by dpi gives inches, and the diagonal comes from Pythagoras. For
        // example, 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, a diagonal of about 4.59, so
        // the result is 1. A diagonal of 6 inches or more returns 0.
        double x = Math.pow(widthPixels / metrics.xdpi, 2);
        double y = Math.pow(heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        if (screenInches >= 6)
        {
            result = 0;
        }
        else
        {
            result = 1;
        }
        return result;
    }

    protected synchronized int isRoot()
    {
        // Returns 1 if an su binary exists at either system path, otherwise 0.
        File file = new File("/system/bin/su");
        File fileor = new File("/system/xbin/su");
        if (file == null || !file.exists())
        {
            if (fileor == null || !fileor.exists())
            {
                return 0;
            }
        }
        return 1;
    }

    protected AnalysisData getAnalysisData()
    {
        // Each call queries every system service again, so the snapshot reflects the state at that
        // moment. Several fields are always set to fixed values: empty ids and the platform
        // "android".
        AnalysisData data = new AnalysisData();
        data.setAdvertid("");
        data.setAppid(com.ralsatro.statistics.DeviceManager.this.getAppID());
        data.setAppver(getVersionName());
        data.setChannel(getChannelID());
        data.setDensity(getScreenDensity());
        data.setGuid(getDeviceUuid());
        data.setImei(getImei());
        data.setIp(getHostIp());
        // Numeric results are stored as strings, for example "1" when either su path exists.
        data.setIscrack(String.valueOf(isRoot()));
        data.setIsmobile(String.valueOf(isMobile()));
        data.setIsp(getProvidersName());
        Location location = getLocation();
        // Without a location, latitude and longitude are set to "" rather than left unset.
        if (location != null)
        {
            data.setLatitude(String.valueOf(location.getLatitude()));
            data.setLongitude(String.valueOf(location.getLongitude()));
        }
        else
        {
            data.setLatitude("");
            data.setLongitude("");
        }
        data.setLn(getSystemLanguage());
        data.setMac(getMacAddress());
        data.setModule(getModle());
        data.setNetStatus(String.valueOf(getNetStatus()));
        data.setNetType(getNetWorkType());
        data.setOs(getSystemVersion());
        data.setPlatform("android");
        data.setSdkver(LPAgent.SDK_VERSION);
        data.setSim(getPhoneImsi());
        data.setSr(getScreenResolution());
        data.setTel(getPhoneNumber());
        data.setTimezone(getSystemTimeZone());
        data.setUdid("");
        data.setUserId("");
        data.setVendorid("");
        return data;
    }
}
