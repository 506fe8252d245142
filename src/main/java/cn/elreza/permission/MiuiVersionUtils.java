/*
 * Reads the MIUI version name through the getprop command and turns it into a number.
 * getMiuiVersion accepts only a two-character name starting with V, so "V8" gives 8 and any other
 * name gives 0.
 */
package cn.elreza.permission;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class MiuiVersionUtils {

    public static int getMiuiVersion() {
        int version = 0;
        String versionName = readMiuiVersionName();
        // TextUtils.isEmpty also covers a null readLine result, and the length check means a name
        // such as "V12" also yields 0.
        if (TextUtils.isEmpty(versionName)
            || versionName.equals("UNKNOWN")
            || versionName.length() != 2) {
            return version;
        }
        if (versionName.toUpperCase().startsWith("V")) {
            Integer parsed = 0;
            // A non-numeric second character, as in "VX", is caught here, leaving parsed at 0.
            try {
                parsed = Integer.valueOf(versionName.substring(1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            version = parsed;
        }
        return version;
    }

    private static String readMiuiVersionName() {
        String versionName = "UNKNOWN";
        BufferedReader bufferedReader = null;
        try {
            // The first output line of getprop is the value; if the command cannot run, the name
            // stays "UNKNOWN".
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            versionName = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return versionName;
    }
}
