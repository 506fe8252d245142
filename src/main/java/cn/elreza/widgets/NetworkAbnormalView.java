/*
 * An error panel with two buttons: one opens the system Wi-Fi settings, and the other runs a
 * refresh action supplied by the caller. Both buttons share one click listener that dispatches on
 * the clicked view's id.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class NetworkAbnormalView extends LinearLayout {

    private final static Logger LOG = Logger.getLogger(NetworkAbnormalView.class);
    /**
     * Holds one action only; each addRefreshRunnable call replaces the previous one. While it is
     * null, the refresh button does nothing.
     */
    private Runnable mRefreshRunnable;
    private Button mNetworkSettingBt;
    private Button mNetworkRefreshBt;

    public NetworkAbnormalView(Context context) {
        super(context);
        initView(context);
    }

    public NetworkAbnormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NetworkAbnormalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ko_network_abnormity_refresh_layout, this);
        mNetworkSettingBt = (Button)findViewById(R.id.ko_network_btn_settings);
        mNetworkRefreshBt = (Button)findViewById(R.id.ko_network_btn_refresh);
        NetWorkOnClickListener lis = new NetWorkOnClickListener();
        mNetworkSettingBt.setOnClickListener(lis);
        mNetworkRefreshBt.setOnClickListener(lis);
    }

    public void addRefreshRunnable(Runnable runnable) {
        mRefreshRunnable = runnable;
    }

    private class NetWorkOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ko_network_btn_settings) {
                toNetworkSetting();
            } else if (view.getId() == R.id.ko_network_btn_refresh) {
                if (mRefreshRunnable != null) {
                    mRefreshRunnable.run();
                }
            }
        }

        protected void toNetworkSetting() {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // NEW_TASK is needed because the view's context may not be an Activity, and Android
            // requires this flag to start an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
