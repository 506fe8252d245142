/*
 * Shows one notice, passed in the launching intent, as a dialog-style screen with a banner image,
 * a title, the content, an optional link button and a checkbox that asks the server to switch this
 * notice off or on. onCreate registers a receiver for the exit broadcast, reads the notice and
 * user id extras, and then builds the views; initView runs again on each configuration change.
 * Changing the checkbox disables it and sends a switch request. A failed request restores the
 * previous state through revertSwitch, whose flag stops the listener from sending another request.
 * The exit receiver is unregistered when the exit broadcast arrives or in onDestroy, whichever
 * comes first.
 */
package com.le.legamesdk.activity.notice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.le.legamesdk.datamodel.DetailDataModel;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.legamesdk.utils.LeLinkUtil;
import com.le.legamesdk.utils.StringUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.legamesdk.widget.LeMainViewParent;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLoadImageUtil;
import com.le.tools.utils.LeLogUtil;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告弹出对话框
 */
public class NoticeDialogActivity extends Activity {

    /**
     * Action other components broadcast to close any open notice dialog.
     */
    public static final String NOTICE_EXIT_RECEIVER = "NOTICE_EXIT_RECEIVER";
    /**
     * Extra key for the serializable notice; initView dereferences the cast result without a null
     * check, so the launcher must supply it.
     */
    public static final String SDK_ENTER_NOTICE = "SDK_ENTER_NOTICE";
    public static final String USER_ID = "USER_ID";
    private DetailDataModel noticeEntity;
    private String userId; //用户ID
    /**
     * Non-null only while registered; both onReceive and onDestroy check and clear it, so
     * unregistering happens at most once.
     */
    private BroadcastReceiver exitReceiver;
    /**
     * True only inside revertSwitch, so the programmatic setChecked there does not send a new
     * request.
     */
    private boolean revertingSwitch;
    private LeLogUtil log = LeLogUtil.getInstance("NoticeDialogActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(ResourceUtil.getLayoutResource(this, "sdk_notice_dialog"));
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //如果自己没有finish掉，则执行关闭动作
                if (exitReceiver != null) {
                    // Unregisters and nulls the field before finishing, so onDestroy skips
                    // unregistering; a second unregister of the same receiver would throw
                    // IllegalArgumentException.
                    context.unregisterReceiver(this);
                    exitReceiver = null;
                }
                finish();
            }
        };
        registerReceiver(exitReceiver, new IntentFilter(NoticeDialogActivity.NOTICE_EXIT_RECEIVER));
        Intent intent = getIntent();
        this.noticeEntity = (DetailDataModel)intent.getSerializableExtra(NoticeDialogActivity.SDK_ENTER_NOTICE);
        this.userId = intent.getStringExtra(NoticeDialogActivity.USER_ID);
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds from the same views and notice, so listeners are attached again to the same
        // widgets.
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        LeMainViewParent leMainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        leMainViewParent.refreshRectView();
        //展示图
        ImageView bannerImageView = (ImageView) findViewById(ResourceUtil.getIdResource(this, "banner_imageview"));
        // A null or empty picture URL hides the banner instead of starting a load.
        if (!TextUtils.isEmpty(this.noticeEntity.getPic())) {
            LeLoadImageUtil loadImageUtil = new LeLoadImageUtil(bannerImageView);
            loadImageUtil.execute(new String[]{this.noticeEntity.getPic()});
        } else {
            bannerImageView.setVisibility(View.GONE);
        }
        //展示标题
        TextView bannerTitle = (TextView) findViewById(ResourceUtil.getIdResource(this, "banner_title_textview"));
        bannerTitle.setText(this.noticeEntity.getTitle());
        //展示公告
        TextView bannerContent = (TextView) findViewById(ResourceUtil.getIdResource(this, "banner_content_textview"));
        bannerContent.setText(this.noticeEntity.getContent());
        //关闭
        ImageView closeButton = (ImageView) findViewById(ResourceUtil.getIdResource(this, "close_button"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //展开
        TextView detailButton = (TextView) findViewById(ResourceUtil.getIdResource(this, "detail_button"));
        if (StringUtil.isNotNull(this.noticeEntity.getButtonName())) {
            // Appends an arrow to the server label, e.g. "More" shows "More >>"; without a label
            // the layout's own text stays.
            detailButton.setText(String.format(Locale.getDefault(), "%s >>", this.noticeEntity.getButtonName()));
        }
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notice in the browser only when a network is connected; otherwise
                // shows the net error tip at the top.
                if (LeDeviceUtil.isNetworkConnected(NoticeDialogActivity.this)) {
                    LeLinkUtil.openBrowser(NoticeDialogActivity.this, NoticeDialogActivity.this.noticeEntity);
                } else {
                    Resources resources = NoticeDialogActivity.this.getResources();
                    String tips = resources.getString(ResourceUtil.getStringResource(NoticeDialogActivity.this, "sdk_net_error"));
                    ToastUtil.showTopToast(NoticeDialogActivity.this, tips);
                }
            }
        });
        // With no link URL the button is hidden, even when a button name was set.
        if (StringUtil.isEmptyString(this.noticeEntity.getUrlLink())) {
            detailButton.setVisibility(View.GONE);
        }
        //设置开关
        CheckBox tipsShowCheckbox = (CheckBox) findViewById(ResourceUtil.getIdResource(this, "tips_show_checkbox"));
        tipsShowCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (revertingSwitch) {
                    return;
                }
                // Stays disabled until a callback runs, so no second request starts while one is
                // pending; both callbacks enable it again.
                buttonView.setEnabled(false);
                setNoticeWitch(buttonView, isChecked);
            }
        });
    }

    /**
     * 设置公告开关
     *
     * @param buttonView 选择按钮
     * @param isChecked 是否选中
     */
    private void setNoticeWitch(final CompoundButton buttonView, final boolean isChecked) {
        Resources resources = this.getResources();
        final String successTip = resources.getString(ResourceUtil.getStringResource(this, "le_sdk_setting_notice_success"));
        final String failedTip = resources.getString(ResourceUtil.getStringResource(this, "le_sdk_setting_notice_failure"));
        //关闭或者开启某一公告
        String device = LeDeviceUtil.getDeviceUuid(this);
        // Sends the inverse of the new checkbox state, along with the device UUID, notice id and
        // this app's package name.
        IRequest<String> request = RequestMaker.getInstance().setNoticeSwitch(device, this.noticeEntity.getId(), getPackageName(), !isChecked);
        request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<String>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<String> request, String resultString) {
                log.i("setNoticeSwitch---onNetworkCompleteSuccess---resultString = " + resultString + " code = " + request.getHttpCode());
                if (!TextUtils.isEmpty(resultString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        int code = jsonObject.optInt("code");
                        String status = jsonObject.optString("status");
                        // A success toast appears only for code 2000 with status "SUCC"; any other
                        // reply or an empty body shows nothing and keeps the box as the user set
                        // it.
                        if (code == 2000 && "SUCC".equals(status)) {
                            Toast.makeText(NoticeDialogActivity.this, successTip, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON shows the failure tip with a parse error suffix,
                        // but the box is not reverted.
                        String failedTips = String.format(Locale.getDefault(), "%s:Json Parse Error", failedTip);
                        Toast.makeText(NoticeDialogActivity.this, failedTips, Toast.LENGTH_SHORT).show();
                    }
                }
                buttonView.setEnabled(true);
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<String> request, String resultString) {
                log.i("setNoticeSwitch---onNetworkCompleteFailed---resultString = " + resultString + " code = " + request.getHttpCode());
                // E.g. a failure tip "Failed" and a result "timeout" give "Failed:timeout".
                String failedTips = String.format(Locale.getDefault(), "%s:%s", failedTip, resultString);
                Toast.makeText(NoticeDialogActivity.this, failedTips, Toast.LENGTH_SHORT).show();
                // isChecked is the state after the click, so its inverse is the state from before
                // it.
                revertSwitch(buttonView, !isChecked);
                buttonView.setEnabled(true);
            }
        });
        request.start();
    }

    /**
     * setChecked notifies the change listener synchronously, so the flag is set across the call
     * and cleared right after.
     */
    private void revertSwitch(CompoundButton buttonView, boolean checked) {
        revertingSwitch = true;
        buttonView.setChecked(checked);
        revertingSwitch = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when the exit broadcast has already unregistered the receiver.
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
            exitReceiver = null;
        }
    }
}
