/*
 * Stand-in for DataEye's channel analytics (com.dataeye.sdk.api.app.channel.DCResource; not served
 * here). Only the members the project calls: started and finished downloads of resources are kept
 * in memory and sent nowhere.
 */
package com.dataeye.sdk.api.app.channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCResource {
    /** Resource id -> the location it was downloaded from. */
    private static final Map<String, String> downloading = new HashMap<String, String>();
    private static final List<String> downloaded = new ArrayList<String>();

    public static synchronized void onDownloadFromResourceLocation(String resourceId, String resourceLocationId) {
        downloading.put(resourceId, resourceLocationId);
    }

    public static synchronized void onDownloadSuccess(String resourceId) {
        downloading.remove(resourceId);
        downloaded.add(resourceId);
    }
}
