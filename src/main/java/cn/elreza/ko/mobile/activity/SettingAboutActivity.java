/*
 * Shows the app's version name and channel on the about screen. Both values come from AppUtils and
 * are written into two text views when the layout has them.
 */
package cn.elreza.ko.mobile.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.AppUtils;

/**
 * 设置 - 关于：显示应用名称、版本和渠道。SettingActivity 的“关于”入口打开它。
 */
public class SettingAboutActivity extends KoCoreBaseActivity {

    private static final Logger LOG = Logger.getLogger(SettingAboutActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        initActionBar();
        updateActionBarTitle(getString(R.string.ko_setting_about));
        // Both values are read before the views are looked up, so the log line reports them even
        // when a view is missing.
        String versionName = AppUtils.getVersionName(this);
        String channel = AppUtils.getKOChannel(this);
        TextView versionView = (TextView) findViewById(R.id.setting_about_version);
        // The null checks let this screen work with a layout that lacks either text view.
        if (versionView != null) {
            versionView.setText(getString(R.string.ko_setting_about_version, versionName));
        }
        TextView channelView = (TextView) findViewById(R.id.setting_about_channel);
        if (channelView != null) {
            channelView.setText(channel);
        }
        LOG.d("about version=" + versionName + " channel=" + channel);
    }
}
