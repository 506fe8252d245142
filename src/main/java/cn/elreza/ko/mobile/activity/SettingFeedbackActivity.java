/*
 * Collects a feedback text, a category and an optional contact field, then posts them as flat form
 * parameters to the stats event endpoint. The category buttons only restyle themselves and change
 * feedbackTypePrefix. Submit reads that prefix at send time, so the last category tapped is the
 * one sent. The activity is its own KOResponseCallback: the loading overlay shown before the post
 * is hidden in afterResponseEnd, and only a successful response closes the screen.
 */
package cn.elreza.ko.mobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.elreza.ko.KOApplicationImpl;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.common.BuildInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.KOResponseCallback;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.ZanyEditText;

import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for all five buttons and as the response callback for the single
 * feedback request it sends.
 */
public class SettingFeedbackActivity extends KoCoreBaseActivity implements View.OnClickListener,
        KOResponseCallback {

    private final Logger LOG = Logger.getLogger(SettingFeedbackActivity.class);

    /**
     * Category label put at the start of the message body. It starts as the same label the "other"
     * button sets, so a submission made without tapping any category still carries one.
     */
    private String feedbackTypePrefix = "其他：";
    private ZanyEditText contentEdit;
    private ZanyEditText qqEdit;

    private Button downloadTypeBtn;
    private Button payTypeBtn;
    private Button adviceTypeBtn;
    private Button otherTypeBtn;
    private Button submitBtn;

    @Override
    protected final void initActionBar() {
        super.initActionBar();
        updateActionBarTitle(getString(R.string.ko_tip_title_name_feedback));

        contentEdit = (ZanyEditText) findViewById(R.id.feedback_activity_et_content);
        // Caps typed input at 250 characters. Trimming and quote removal happen later, at submit.
        contentEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(250)
        });

        qqEdit = (ZanyEditText) findViewById(R.id.feedback_activity_et_qq);
        // Caps the contact field at 20 characters. Its text is sent as typed, without trimming.
        qqEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20)
        });

        downloadTypeBtn = (Button) findViewById(R.id.feedback_activity_btn_type_download);
        payTypeBtn = (Button) findViewById(R.id.feedback_activity_btn_type_pay);
        adviceTypeBtn = (Button) findViewById(R.id.feedback_activity_btn_type_advice);
        otherTypeBtn = (Button) findViewById(R.id.feedback_activity_btn_type_other);
        submitBtn = (Button) findViewById(R.id.feedback_activity_btn_submit);


        downloadTypeBtn.setOnClickListener(this);
        payTypeBtn.setOnClickListener(this);
        adviceTypeBtn.setOnClickListener(this);
        otherTypeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);
        // Must follow setContentView, because initActionBar looks up views in that layout. Run
        // earlier, findViewById would return null and the setFilters calls would throw.
        initActionBar();
    }

    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the content field's window token before the activity is
        // paused.
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_activity_btn_submit) {

            // Reports the tap before any validation, so empty and debug submissions are counted
            // too.
            StatsReporter.init();
            StatsReporter.reportEvent("feedback_submit_btn");

            // Rejects text that is empty or whitespace only, and stays on the screen.
            if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                ToastUtils.showToast(this, R.string.ko_tip_please_input_feedback);
            } else {
                String content = contentEdit.getText().toString().trim();
                // Removes every single quote, e.g. "it's slow" becomes "its slow". Input made only
                // of quotes, such as "''", leaves cc empty. The next branch then shows the success
                // toast and closes the screen without sending anything.
                Matcher m = Pattern.compile("[']").matcher(content);
                String cc = m.replaceAll("");

                if (TextUtils.isEmpty(cc)) {
                    ToastUtils.showToast(this, R.string.ko_tip_feedback_succes);
                    finish();
                } else if ("*#06##".equals(cc) || "koboxshowid".equals(cc) || "id".equals(cc)) {
                    // Debug codes: show the logged-in user id instead of sending feedback
                    ToastUtils.showToast(this, "" + UserAccountManager.getInstance().getLoginUserId());
                } else {
                    // The contact value defaults to the empty string, so the body always ends with
                    // the contact label even when no contact is given.
                    String qq = "";
                    if (qqEdit.getText() != null)
                        qq = qqEdit.getText().toString();
                    // The parts are joined with no separators. With the advice category, text
                    // "slow" and contact "123", link holds the advice label, "slow", the contact
                    // label and "123" back to back.
                    StringBuilder sb = new StringBuilder(feedbackTypePrefix).append(cc).append("联系方式：").append(qq);
                    // The overlay is removed in afterResponseEnd, and also in onResponseSucceed.
                    showShankLoading(false, null);
                    EventBuilder event = new EventBuilder();
                    String koChannel = AppUtils.getKOChannel(this);
                    String innerID = String.valueOf(KOApplicationImpl.getInstance().getPlatformId());
                    String versionCode = String.valueOf(AppUtils.getVersionCode(this));
                    event.setEventId("Feedback");
                    event.put("channel", koChannel);
                    event.put("innerID", innerID);
                    event.put("versionSDK", Build.VERSION.SDK_INT + "__" + Build.VERSION.RELEASE);
                    event.put("netStat", NetWorkManager.getInstance().getNetworkName());
                    event.put("os", "Android");
                    event.put("productname", "");
                    event.put("versionPlat", versionCode);
                    event.put("engine", "0");
                    event.put("eventTime", String.valueOf(System.currentTimeMillis()));
                    event.put("eventData", "0");
                    event.put("post", "game_back");
                    event.put("type", "9");
                    event.put("order", "0");
                    event.put("link", sb.toString());
                    event.put("gameID", "0");
                    event.put("versionGame", "0");
                    event.put("operation", "0");
                    event.put("userID", "0");
                    event.put("token", "0");
                    // Snapshots every parameter put so far as JSON before info itself is added, so
                    // info never contains itself. Any parameter put after the next line would be
                    // sent but left out of info.
                    String info = new Gson().toJson(event.toJsonObject());
                    event.put("info", info);
                    String eventServerURL = BuildInfo.isTestServer() ? "http://test.stat.example/wc4/eventStatReport.do"
                            : "http://stat.example/wc4/eventStatReport.do";
                    // The hard-coded address and the configured stat server go through
                    // onSettingHost. Its result is the address actually posted to.
                    eventServerURL = ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().statServer, eventServerURL);
                    KORequest request = new KORequest(eventServerURL, false);
                    // Parameters are neither encrypted nor wrapped as one JSON body.
                    request.isParamRequireEncrypt = false;
                    request.buildRequestParams2Json = false;
                    // Copies each event parameter, including link and info, into the request as
                    // its own field.
                    for (String key : event.params.keySet()) {
                        request.put(key, event.params.get(key));
                    }
                    KORequestWorker<String> worker = new KORequestWorker<String>();
                    worker.isResponseEncrypted = false;
                    // Uses the application context. Results come back through this activity's
                    // callback methods.
                    worker.doPostRequest(getApplicationContext(), request, String.class, this);
                    worker.toString();
                }
            }
        } else {
            if (v instanceof Button) {
                // Resets all four category buttons and then highlights the tapped one, so exactly
                // one looks selected. Submit never reaches this branch.
                downloadTypeBtn.setTextColor(Color.parseColor("#4da1ff"));
                downloadTypeBtn.setBackgroundResource(R.drawable.btn_feedback_type_normal);
                payTypeBtn.setTextColor(Color.parseColor("#4da1ff"));
                payTypeBtn.setBackgroundResource(R.drawable.btn_feedback_type_normal);
                adviceTypeBtn.setTextColor(Color.parseColor("#4da1ff"));
                adviceTypeBtn.setBackgroundResource(R.drawable.btn_feedback_type_normal);
                otherTypeBtn.setTextColor(Color.parseColor("#4da1ff"));
                otherTypeBtn.setBackgroundResource(R.drawable.btn_feedback_type_normal);
                ((Button) v).setTextColor(Color.WHITE);
                ((Button) v).setBackgroundResource(R.drawable.btn_feedback_type_pressed);
            }
            // Each category id maps to its own prefix. An id matching none of them leaves the
            // prefix unchanged.
            if (v.getId() == R.id.feedback_activity_btn_type_download) {
                feedbackTypePrefix = "下载问题：";
            }
            if (v.getId() == R.id.feedback_activity_btn_type_pay) {
                feedbackTypePrefix = "支付问题：";
            }
            if (v.getId() == R.id.feedback_activity_btn_type_advice) {
                feedbackTypePrefix = "建议：";
            }
            if (v.getId() == R.id.feedback_activity_btn_type_other) {
                feedbackTypePrefix = "其他：";
            }
        }
    }

    @Override
    public void beforeRequestStart() {

    }

    @Override
    public void onResponseSucceed(final Object resultEntity) {
        // On success, confirms, removes the overlay and closes the screen.
        ToastUtils.showToast(this, R.string.ko_tip_feedback_succes);
        super.hideShankLoading();
        finish();
    }

    @Override
    public void onResponseFailure(final Object resultEntity) {
        // Failure only shows a toast. The screen and its typed text stay, so the user can submit
        // again.
        ToastUtils.showToast(this, R.string.ko_tip_feedback_fail);
    }

    @Override
    public void onRequestCancelled() {

    }

    @Override
    public void onRequestError(final int statusCode, final String description) {
        // Request errors are reported to the user the same way as a failed response.
        ToastUtils.showToast(this, R.string.ko_tip_feedback_fail);
    }

    @Override
    public void afterResponseEnd() {
        // Removes the loading overlay shown at submit.
        super.hideShankLoading();
    }

    @Override
    public void onLoading(final long total, final long current) {

    }
}
