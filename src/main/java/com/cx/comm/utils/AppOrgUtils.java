package com.cx.comm.utils;

/**
 * The "apk_org" name under which app events are reported (ReportUtils).
 */
public class AppOrgUtils {

    /**
     * The package name with its dots turned into underscores, e.g. "com.sgkx.pay" gives
     * "com_sgkx_pay"; "" for an empty or null name.
     */
    public static String getOrg(String pkg) {
        if (CXUtil.isEmpty(pkg)) {
            return "";
        }
        return pkg.replace('.', '_');
    }
}
