/*
 * A plain Activity with no behaviour of its own; its only override passes the persistable-state
 * variant of onCreate unchanged to the superclass.
 */
package cn.elreza.ko.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

import cn.elreza.ko.log.Logger;

/**
 * 插件黑色Theme.
 */
public class PluginBlackThemeActivity extends Activity {
    private static final Logger logger = Logger.getLogger(PluginBlackThemeActivity.class);


    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
