/*
 * Opens web pages exactly as WebViewActivity does, since its onCreate only calls the parent. It
 * also holds raceJson, a fixed JSON literal that describes one race entry and its game.
 */
package cn.elreza.ko.mobile.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cn.elreza.ko.log.Logger;

public class WebViewHtml5Activity extends WebViewActivity {
    private static final Logger LOG = Logger.getLogger(WebViewHtml5Activity.class);

    /**
     * A literal JSON object with race fields (ID, name, user count, start and end time) and game
     * fields (ID, names, size, type, URLs, version).
     */
    final String raceJson = "{\n" +
            "                \"raceID\": 111,\n" +
            "                \"raceName\": \"111-1\",\n" +
            "                \"raceUserNum\": 16,\n" +
            "                \"raceStartTime\": 11111,\n" +
            "                \"raceEndTime\": 11111,\n" +
            "\n" +
            "                \"gameID\": \"100011\",\n" +
            "                \"gameName\":\"kof97\",\n" +
            "                \"gameEnName\":\"kof97\",\n" +
            "                \"fileSize\":11111,\n" +
            "                \"fileCID\": \"xxxxxxxxxxxx\",\n" +
            "                \"iconUrl\":\"xxxxxx\",\n" +
            "                \"gameType\":3,\n" +
            "                \"downloadUrl\":\"xxxx\",\n" +
            "                \"shortcutIconUrl\":\"xxxxx\",\n" +
            "                \"gameVersion\": \"sdaf\",\n" +
            "                \"gameVersionCode\": 1111 \n" +
            "            }";

    @SuppressLint("addJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
