/*
 * Collects device, screen, CPU, memory, network and GPU details as static helpers. Screen values
 * come from one shared DisplayMetrics cache, dm. loadScreenInfo, the Activity or Context screen
 * getters, getDensity(Context) and logScreenInfo fill it on first use. The argument-free getters
 * throw until one of those has run. Text from /proc and /sys files or from a shell command is
 * reshaped into Properties or compact strings, and identifier getters fall back to another source
 * when a value is empty. GPU strings are stored by saveGpuInfo and read back by getGLRenderer and
 * getGLVersion.
 */
package cn.elreza.ko.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import cn.elreza.ko.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

public class DeviceUtils {
    private static final Logger LOG = Logger.getLogger(DeviceUtils.class);

    /**
     * Copied from dm by loadScreenInfo. It stays 0 until that method runs with a non-null
     * activity; the two pixel fields below follow the same rule.
     */
    public static float density;

    /**
     * Shared cache for every screen getter in this class. The first method that fills it decides
     * what it holds: real metrics through retrieveDisplayMetrics, or usable-area metrics through
     * getDensity(Context). Nothing here clears it, so every later call reuses those numbers.
     */
    private static DisplayMetrics dm;

    /**
     * System property key that isMeiZuBRAND reads through getSystemProperty.
     */
    private static final String PLATFORM_BRAND = "ro.product.brand";

    private static final String PLATFORM_BRAND_MEIZU = "MeiZu";

    public static int screenHeightPixels;

    public static int screenWidthPixels;

    private static final String ETHERNET_ADDRESS_PATH = "/sys/class/net/eth0/address";

    /**
     * Detects a navigation bar by comparing the full physical display size with the size apps may
     * use. Example: real 1080x2340 against usable 1080x2214 leaves a height gap of 126, so the
     * result is true.
     */
    public static boolean checkDeviceHasNavigationBar(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // Below API 17 getRealMetrics is unavailable, so the real values stay at their zero
        // defaults. Every difference is then negative and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }

        int realWidth = realDisplayMetrics.widthPixels;
        int realHeight = realDisplayMetrics.heightPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;


        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * Infers the bar from hardware keys instead of sizes. The result is true unless the device
     * reports both a permanent menu key and a back key.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context)
                .hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK);

        boolean hasNavigationBar = !(hasMenuKey && hasBackKey);

        return hasNavigationBar;

    }

    /**
     * Adding 0.5 before the int cast rounds half up for positive results. Example: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28. Negative results are truncated toward zero instead.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Starts the command directly, without a shell, reads its standard output to end of stream and
     * returns it as UTF-8 text. Returns null if starting, reading or decoding fails.
     */
    public static String execShell(String[] cmd) {
        ByteArrayOutputStream mBuf = null;
        InputStream in = null;
        Process mProcess = null;
        try {
            ProcessBuilder mPb = new ProcessBuilder(cmd);
            mProcess = mPb.start();
            ByteArrayOutputStream os = mBuf = new ByteArrayOutputStream();
            in = mProcess.getInputStream();
            byte b[] = new byte[1024];
            int read = 0;
            // read returns -1 only at end of stream, so this loop waits until the process closes
            // its output.
            while (-1 != (read = in.read(b))) {
                os.write(b, 0, read);
            }

            return new String(mBuf.toByteArray(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {

            // Runs on success and failure alike. It closes the buffer and the process streams, and
            // destroy then ends the process if it is still running, so no child is left behind.
            try {
                if (mBuf != null) {
                    mBuf.close();
                }

                if (in != null) {
                    in.close();
                }
                if (mProcess != null) {
                    mProcess.getErrorStream().close();
                    mProcess.getOutputStream().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mProcess != null) {
                mProcess.destroy();
            }
        }

    }

    /**
     * Turns /proc/cpuinfo lines into key=value pairs so Properties can load them. Example: 'CPU
     * part : 7' becomes 'CPU part=7' and then 'CPU_part=7'; without the underscore, Properties
     * would end the key at the space. Keys that repeat for each processor keep only the last
     * value. On a load error the error is logged and the set is returned as filled so far.
     */
    public static Properties getCPUInfo() {
        String cpuInfoData = FileSystemUtils.readFile(new File("/proc/cpuinfo"));
            cpuInfoData = cpuInfoData.replaceAll("[ ]*:[ ]", "=");
            cpuInfoData = cpuInfoData.replaceAll("CPU ", "CPU_");
            Properties prop = new Properties();
        try {
            prop.load(new ByteArrayInputStream(cpuInfoData.getBytes("UTF-8")));
        } catch (IOException e) {
            LOG.e("getCPUInfo.error" + e.toString());
        }
        return prop;
    }

    /**
     * Counts per-core directories under /sys/devices/system/cpu. Returns 0 if the directory cannot
     * be listed and 1 if listing throws.
     */
    public static int getCpuCount() {
        class CpuFilter implements FileFilter {

            @Override
            public boolean accept(File pathname) {
                // Pattern.matches needs the whole name to match. Entries such as cpufreq or
                // cpuidle are skipped, and so are names with two digits such as cpu10.
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        int result = 0;
        try {
            String cpuPath = "/sys/devices/system/cpu/";
            File dir = new File(cpuPath);
            CpuFilter cpuFilter = new CpuFilter();
            File[] files = dir.listFiles(cpuFilter);
            result = files != null ? files.length : 0;

        } catch (Exception e) {
            e.printStackTrace();
            result = 1;
        }

        return result;

    }

    /**
     * Unlike getCPUInfo, returns the raw text of /proc/cpuinfo from a cat process with every tab,
     * newline and space removed, so the fields run together. Returns null when execShell fails.
     */
    public static String getCpuInfo() {
        String[] cmd = new String[] { "/system/bin/cat", "/proc/cpuinfo" };

        String result = execShell(cmd);
        if (result != null) {
            result = result.replaceAll("\t", "");
            result = result.replaceAll("\n", "");
            result = result.replaceAll(" ", "");
        }

        return result;
    }

    /**
     * Reads the cache only and never fills it.
     */
    public static float getDensity() {
        if (dm == null) {
            throw new NullPointerException(
                    "DisplayMetrics is NULL, should invoke DeviceHelper.loadScreenInfo(activity) first!");
        }
        return dm.density;
    }

    /**
     * 获取屏幕密度
     */
    public static float getDensity(Context context) {
        // Fills the shared cache with getMetrics, which gives the usable area, not the real size
        // that retrieveDisplayMetrics reads on API 17+. If this method runs first, later width and
        // height getters return usable-area values.
        if (context != null && null == dm) {
            dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return dm.density;
    }

    /**
     * Returns ANDROID_ID, or a fixed placeholder when it is null or empty, so callers never get an
     * empty id.
     */
    public static String getDeviceId(Context context) {

        String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "0000000000000000";
        }
        return deviceId;
    }

    /**
     * Example: maker 'X' and model 'A B' give 'X:A_B'.
     */
    public static String getDeviceName() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%1$s:%2$s", getManufacturer(), getModelString()));
        return sb.toString();
    }

    /**
     * Returns the cached object itself, so any change a caller makes to it is seen by every screen
     * getter.
     */
    public static DisplayMetrics getDisplayMetrics() {
        if (dm == null) {
            throw new NullPointerException(
                    "DisplayMetrics is NULL, should invoke DeviceHelper.loadScreenInfo(activity) first!");
        }
        return dm;
    }

    /**
     * Example: 'aa:bb:cc:dd:ee:ff' becomes 'AABBCCDDEEFF'. A null or empty read is returned
     * unchanged.
     */
    public static String getEthernet0MacAddress() {
        String mac = FileSystemUtils.readFile(ETHERNET_ADDRESS_PATH);
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.replace(":", "").toUpperCase(Locale.getDefault());
        }

        return mac;
    }

    /**
     * Returns the renderer stored by saveGpuInfo, or an empty string if nothing was saved.
     */
    public final static String getGLRenderer(Context context) {
        return SharedPreferenceUtils.getString(context, SP_GL_RENDERER, "");
    }

    /**
     * Returns the version stored by saveGpuInfo, or an empty string if nothing was saved.
     */
    public final static String getGLVersion(Context context) {
        return SharedPreferenceUtils.getString(context, SP_GL_VERSION, "");
    }

    /**
     * Uses the telephony device id. When that is null or empty, it joins Build.SERIAL and
     * ANDROID_ID into one string instead.
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String szImei = tm.getDeviceId();
        if (TextUtils.isEmpty(szImei)) {
            szImei = Build.SERIAL + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return szImei;
    }

    /**
     * Walks interfaces and their addresses in enumeration order. It returns the first address that
     * is not loopback and whose text has no colon, which leaves out IPv6 forms. Returns null if
     * none qualifies or listing fails.
     */
    public static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // A rejected address resets ip to null, so the outer check stops only on a
                    // real match.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Example: 'MemTotal:    3809752 kB' becomes 'MemTotal=3809752 kB'. The pattern takes at most
     * one space before the colon and any number after it.
     */
    public static Properties getMemInfo() {
        String memInfoData = FileSystemUtils.readFile(new File("/proc/meminfo"));
        String result = memInfoData.replaceAll("[ ]?:[ ]*", "=");

        Properties prop = new Properties();
        try {
            prop.load(new ByteArrayInputStream(result.getBytes("UTF-8")));
        } catch (IOException e) {
            LOG.e("getCPUInfo.error" + e.toString());
        }
        return prop;
    }

    /**
     * Example: model 'A B C' becomes 'A_B_C'.
     */
    public static String getModelString() {
        return android.os.Build.MODEL.replace(" ", "_");
    }

    /**
     * Obtain the OpenGL ES major version reported by the package manager.
     *
     * @return the major version, 1 if it is not reported
     */
    public static int getOpenGLESMajorVersion(Context context) {
        FeatureInfo[] infos = context.getPackageManager().getSystemAvailableFeatures();
        int version = 1;
        if (infos != null && infos.length > 0) {
            for (FeatureInfo feature : infos) {
                if (null == feature.name) {
                    // The system feature with a null name is the one that carries the OpenGL ES
                    // version, and reqGlEsVersion holds the major part in its upper 16 bits.
                    // Example: 0x00030001 masks to 0x00030000 and shifts to 3. A zero value, or no
                    // such feature, leaves 1.
                    version = (feature.reqGlEsVersion != 0 ? ((feature.reqGlEsVersion & 0xffff0000) >> 16) : 1);
                    break;
                }
            }
        }
        return version;
    }

    /**
     * 获得当前使用的手机号码 (默认的手机卡拨出号码)
     */
    public static String getPhoneNumber(Context context) {
        // Returns an empty string when context is null. Otherwise the telephony line number is
        // passed back unchanged, and it may itself be null or empty.
        String phoneNumber = "";
        if (context != null) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = mTelephonyMgr.getLine1Number();
        }

        return phoneNumber;
    }

    /**
     * Throws until loadScreenInfo or another filling method has set the cache.
     */
    public static int getScreenHeight() {
        if (dm == null) {
            throw new NullPointerException(
                    "DisplayMetrics is NULL, should invoke DeviceUtils.loadScreenInfo(activity) first!");

        }
        return dm.heightPixels;
    }

    /**
     * Fills the cache from the activity window only when the cache is empty. A filled cache is
     * returned as it is, even after rotation.
     */
    public static int getScreenHeight(Activity activity) {
        if (activity != null && null == dm) {
            dm = new DisplayMetrics();
            retrieveDisplayMetrics(activity, dm);
        }
        return dm.heightPixels;
    }

    /**
     * 获取屏幕高度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getScreenHeight(Context context) {
        // Same lazy fill as the Activity variant. retrieveDisplayMetrics uses the window service
        // when context is not an Activity.
        if (context != null && null == dm) {
            dm = new DisplayMetrics();
            retrieveDisplayMetrics(context, dm);
        }
        return dm.heightPixels;
    }

    /**
     * Compares the cached width and height only when the configuration reports no orientation. A
     * square screen counts as portrait. Example: 1080 wide and 2340 high gives portrait.
     */
    public static int getScreenOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            if (DeviceUtils.getScreenWidth(activity) <= DeviceUtils
                    .getScreenHeight(activity)) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * Throws until the cache has been filled.
     */
    public static int getScreenWidth() {
        if (dm == null) {
            throw new NullPointerException(
                    "DisplayMetrics is NULL, should invoke DeviceUtils.loadScreenInfo(activity) first!");
        }
        return dm.widthPixels;
    }

    public static int getScreenWidth(Activity activity) {
        if (activity != null && null == dm) {
            dm = new DisplayMetrics();
            retrieveDisplayMetrics(activity, dm);
        }
        return dm.widthPixels;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        if (context != null && null == dm) {
            dm = new DisplayMetrics();
            retrieveDisplayMetrics(context, dm);
        }
        return dm.widthPixels;
    }

    /**
     * Calls Build's non-public static getString(String) through reflection and returns its result
     * as text. Any failure, such as the method being absent, is printed and yields null.
     */
    public final static String getSystemProperty(String key) {
        String ret = null;

        try {
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;

            Method method = Build.class.getDeclaredMethod("getString", typeArgs);
            method.setAccessible(true);
            Object obj = method.invoke(null, key);
            ret = (obj != null) ? obj.toString() : null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Delegates fully to DeviceBasicUtils.getUDID.
     */
    public static String getUDID(Context context) {
        return DeviceBasicUtils.getUDID(context);
    }

    public static String getWifiMacAddress(Context context) {
        return getWifiMacAddress(context, true);
    }

    /**
     * 获取WIFI的MAC地址
     */
    public static String getWifiMacAddress(Context context, boolean fallback) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        // Null connection info yields null. A null MAC yields the getIMEI value instead.
        if (wi != null) {
            String mcNo = wi.getMacAddress();
            if (mcNo == null) {
                mcNo = getIMEI(context);
            } else {
                mcNo = mcNo.replace(":", "").toUpperCase(Locale.getDefault());
                // Colons are already removed and letters uppercased. The pattern deletes runs of
                // letters, digits, '-', '_' and whitespace, and any character left over, such as
                // '.', sends the method to getIMEI. Example: 'a1:b2:c3:d4:e5:f6' becomes
                // 'A1B2C3D4E5F6' with nothing left over, so it is returned.
                String remaining = mcNo.replaceAll("[a-z]*[A-Z]*\\d*-*_*\\s*", "");
                if (remaining.length() != 0) {
                    mcNo = getIMEI(context);
                }
            }

            return mcNo;
        }
        return null;
    }

    public static boolean isLeShiDevice(){
        // The substring tests use the lowercased "maker:model" string from getDeviceName. The short
        // name "le" is compared with the maker alone.
        String deviceName = getDeviceName().toLowerCase();
        return deviceName.contains("letv") || deviceName.contains("lemobile") || deviceName.contains("leshi") || "le".equals(getManufacturer().toLowerCase());
    }

    /**
     * True when the brand system property equals PLATFORM_BRAND_MEIZU, ignoring case. A null
     * property gives false.
     */
    public static boolean isMeiZuBRAND() {
        String brand = getSystemProperty(PLATFORM_BRAND);
        return PLATFORM_BRAND_MEIZU.equalsIgnoreCase(brand);
    }

    /**
     * 锁屏状态
     */
    public static boolean isScreenLocked(Context context) {
        // A null context reports unlocked. Otherwise the keyguard's restricted-input-mode answer
        // is returned.
        if (context != null) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            return km.inKeyguardRestrictedInputMode();
        }

        return false;
    }

    /**
     * Fills the cache once, then copies its height, width and density into the public fields. A
     * null activity leaves both the cache and the fields untouched. If another method filled the
     * cache earlier, the copied values are whatever that first fill stored.
     */
    public static void loadScreenInfo(Activity activity) {
        if (activity != null) {
            if (null == dm) {
                dm = new DisplayMetrics();
                retrieveDisplayMetrics(activity, dm);

            }
            screenHeightPixels = getScreenHeight();
            screenWidthPixels = getScreenWidth();
            density = getDensity();
        }
    }

    /**
     * Formats the cached metrics, filling the cache first if it is empty. Returns an empty string
     * for a null activity.
     */
    public static String logScreenInfo(Activity activity) {
        String screenInfo = "";
        if (activity != null) {
            if (null == dm) {
                dm = new DisplayMetrics();
                retrieveDisplayMetrics(activity, dm);
            }
            screenInfo = "ScreenInfo [width=" + dm.widthPixels + ", height=" + dm.heightPixels + ", density="
                    + dm.density + ", densityDpi=" + dm.densityDpi + ", xDpi=" + dm.xdpi + ", yDpi=" + dm.ydpi
                    + ", scaledDensity=" + dm.scaledDensity + "]";
        }
        return screenInfo;
    }

    /**
     * Example: 100 px at density 3.0 gives 33.3 + 0.5, which casts to 33.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Writes into the object it is given. An Activity supplies its own window manager, and any
     * other Context uses the window service.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void retrieveDisplayMetrics(Context context, DisplayMetrics dm) {
        WindowManager wm;
        if (context instanceof Activity) {
            wm = ((Activity) context).getWindowManager();
        } else {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // From API 17 the real size, including system bar areas, is read. Earlier versions offer
        // only the usable area.
        if (AppUtils.isJellyBeanMR1UpperVersion()) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }


    }

    /**
     * Stores both strings under SP_GL_RENDERER and SP_GL_VERSION, the keys that getGLRenderer and
     * getGLVersion read later.
     */
    public final static void saveGpuInfo(Context context, String glRenderer, String glVersion) {
        SharedPreferenceUtils.setString(context, SP_GL_RENDERER, glRenderer);
        SharedPreferenceUtils.setString(context, SP_GL_VERSION, glVersion);
    }

    public static String GL_RENDERER = "";

    public static String GL_VERSION = "";

    /**
     * These preference keys are shared by saveGpuInfo and the two getters, so renaming one would
     * hide values already saved.
     */
    public final static String SP_GL_RENDERER = "gl_renderer";

    public final static String SP_GL_VERSION = "gl_version";
}
