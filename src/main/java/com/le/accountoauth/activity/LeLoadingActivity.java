/*
 * Shows a four-dot bouncing animation while it turns either an authorization code or a cached
 * account record into user info, then reports the result to the SDK callback. Three handlers
 * control the close. One marks the 1500 ms minimum display time as reached. One polls every 500 ms
 * until that flag and isRequestFinish are both set. One forces a close with whatever data exists
 * after 10 s. The AccountOauthListener only fills fields, and the poller then stores the record,
 * reports the map and finishes.
 */
package com.le.accountoauth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.accountoauth.utils.AccountLoginUtil;
import com.le.accountoauth.utils.AccountManagerUtil;
import com.le.accountoauth.utils.AccountOauthUtil;
import com.le.accountoauth.utils.Record;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.le.accountoauth.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 乐视登录加载界面
 *
 */
public class LeLoadingActivity extends OauthBaseActivity{
    /**
     * 乐视加载界面——————》》》》请求数据时返回code
     */
    public static final String LE_LOADING_DATA_CODE = "LE_LOADING_DATA_CODE";
    /**
     * 乐视加载界面——————》》》》是否为账号管理点击进入重新登录
     */
    public static final String IS_CACHE_ACCOUNT_LOGIN = "IS_CACHE_ACCOUNT_LOGIN";
    /**
     * 乐视加载界面——————》》》》accountManager点击进入重新登录
     */
    public static final String LE_LOADING_DATA_CACHE_RECORD = "LE_LOADING_DATA_CACHE_RECORD";

    /**
     * 最短动画时间
     */
    private static final long LE_LOADING_ANIMATION_TIME_MIN = 1500;
    /**
     * 动画dis重新检查时间
     */
    private static final long LE_LOADING_RECHECKING_TIME = 500;
    /**
     * 超时关闭时间
     */
    private static final long LE_LOADING_ANIMATION_TIME_OUT = 10000;

    /**
     * Set in initView; the poll handler and click listener use it for account storage and device
     * checks.
     */
    private Context context;

    /**
     * Taken in the constructor, before onCreate, so the handlers and back press report through
     * this SDK instance.
     */
    private LeAccountOauthSDK accountOauthSDK;

    private View one, two, three, four;
    /**
     * Holds the four dots in order so getAnimation can step through indices 0 to 3.
     */
    private View[] views;

    private String code;
    /**
     * Read from the intent only when IS_CACHE_ACCOUNT_LOGIN is true.
     */
    private Record cacheRecord;
    /**
     * Record delivered by the listener. It is stored in the account list and passed to the
     * account-change check after success.
     */
    private Record saveRecord;

    /**
     * isLoadingData marks a request in flight and is checked in onCreate before loadData.
     * isCacheAccountLogin selects the record mode over the code mode.
     */
    private boolean isLoadingData, isCacheAccountLogin;

    /**
     * 数据是否返回
     */
    private boolean isRequestFinish;
    /**
     * 最短动画时间是否达到
     */
    private boolean isCanFinishActivity;
    /**
     * 请求成功后存放数据返回数据
     */
    private HashMap<String, Object> userInfoHashMap;
    /**
     * A null handler means it has been stopped: the poll callback stops rescheduling, and the null
     * checks skip the cancel calls.
     */
    private Handler recheckingHandler, animationStopHandler, timeoutHandler;

    public LeLoadingActivity() {
        accountOauthSDK = LeAccountOauthSDK.getInstance();
    }

    /**
     * Stops the dots and cancels pending poll and timeout messages. animationStopHandler is left
     * running because it only sets a flag.
     */
    private void close() {
        if (views != null && views.length > 0) {
            for (View view: views) {
                view.clearAnimation();
            }
        }
        if (recheckingHandler != null) {
            recheckingHandler.removeMessages(0);
            recheckingHandler = null;
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(0);
            timeoutHandler = null;
        }
    }

    /**
     * Moves one dot up 6 dp and back, 250 ms each way. The repeat callback chains to the next dot,
     * so the bounce loops until the animations are cleared.
     */
    private void getAnimation(final int index) {
        //初始化动画
        int y = UIUtils.dipToPx(this, 6);
        final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -y);
        translateAnimation.setDuration(250);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //依次跳动下一个view，最后一个之后回到第一个
                int next = (index >= 3) ? -1 : index;
                getAnimation(++next);
            }
        });
        // onAnimationRepeat fires when the upward move ends, so each dot starts rising while the
        // previous one falls back.
        views[index].startAnimation(translateAnimation);
    }

    private void initAnimation() {
        //消除所有view上的动画
        for (View view: views) {
            view.clearAnimation();
        }
        // Delays the first bounce 150 ms. The chain then runs until close or a new initView clears
        // the animations.
        one.postDelayed(new Runnable() {
            @Override
            public void run() {
                getAnimation(0);
            }
        }, 150);
    }

    private Handler initHandler() {
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //动画时间和请求数据时候全部完成后关闭loading界面
                if (isCanFinishActivity && isRequestFinish) {
                    if (saveRecord != null) {
                        //保存记录
                        AccountManagerUtil.getInstance().addAccount(context, saveRecord);
                    }
                    if (recheckingHandler != null) {
                        // Drops any queued poll before reporting so the success path runs once.
                        recheckingHandler.removeMessages(msg.what);
                    }
                    accountOauthSDK.getCallback().onOauthResult(userInfoHashMap);
                    // The account-change check runs only when AccountLoginUtil.isLePhone is true.
                    if(AccountLoginUtil.isLePhone(context))
                    {
                        LeAccountOauthSDK.getInstance().checkLeEcoPhoneAccountChanged(saveRecord);
                    }
                    finish();
                } else {
                    //动画时间和请求数据时候没有全部完成时候每隔LE_LOADING_RECHECKING_TIME检查一次
                    if (recheckingHandler != null) {
                        // If the other-login link or close has nulled the handler, polling stops
                        // here.
                        recheckingHandler.sendEmptyMessageDelayed(0, LE_LOADING_RECHECKING_TIME);
                    }
                }
                return false;
            }
        });
    }

    private void initView() {
        setContentView(ResourceUtil.getLayoutResource(this, "le_oauth_activity_loading"));
        context = this;
        one = findViewById(ResourceUtil.getIdResource(this, "le_loading_one"));
        two = findViewById(ResourceUtil.getIdResource(this, "le_loading_two"));
        three = findViewById(ResourceUtil.getIdResource(this, "le_loading_three"));
        four = findViewById(ResourceUtil.getIdResource(this, "le_loading_four"));

        views = new View[] {one, two, three, four};
        //开启动画
        initAnimation();

        findViewById(ResourceUtil.getIdResource(this, "le_oauth_loading_other_login_txt")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不在检查结果状态。
                isRequestFinish = false;
                if (recheckingHandler != null) {
                    recheckingHandler.removeMessages(0);
                    recheckingHandler = null;
                }
                boolean hasAccount = false;
                ArrayList<Record> records = AccountManagerUtil.getInstance().getAllAccount(context);
                if (records != null && records.size() > 0) {
                    hasAccount = true;
                }
                // A non-empty saved list opens the account manager. Otherwise the other-account
                // login opens directly.
                if (hasAccount) {//进去有账号列表的activity
                    AccountLoginUtil.openAccountManagerActivity(LeLoadingActivity.this);
                } else {//进去登录其他账号界面
                    AccountLoginUtil.loginOtherAccount((Activity) context);
                }
                finish();
            }
        });
    }

    /**
     * Receives results from AccountOauthUtil and only sets fields, leaving the reporting to the
     * poll handler.
     */
    private AccountOauthUtil.AccountOauthListener listener = new AccountOauthUtil.AccountOauthListener() {
        @Override
        public void onAccountOauthStart() {

        }
        @Override
        public void onAccountOauthRecord(Record record) {
            // The record arrives separately from the finished callback. If it never arrives,
            // saveRecord stays null and addAccount is skipped.
            isLoadingData = false;
            saveRecord = record;
        }
        @Override
        public void onAccountOauthFinished(HashMap<String, Object> userInfoHashMap) {
            LeLoadingActivity.this.userInfoHashMap = userInfoHashMap;
            isLoadingData = false;
            // This is the flag the poller waits for together with the minimum-time flag.
            isRequestFinish = true;
        }
    };

    private void loadData() {
        //数据请求
        if (isCacheAccountLogin && cacheRecord != null) {
            isLoadingData = true;
            AccountOauthUtil.getUserBasicInfo(context, cacheRecord.uid, cacheRecord.accessToken, cacheRecord.refreshToken, listener);
        } else if (!TextUtils.isEmpty(code)) {
            isLoadingData = true;
            AccountOauthUtil.getAccessToken(context, code, listener);
        }
    }

    @Override
    public void onBackPressed() {
        //pressed back 停止循环检查
        isRequestFinish = false;
        accountOauthSDK.getCallback().onOauthBackClick();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the views and restarts the dots. Handlers, flags and any running request are
        // kept as they are.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Each handler is created once per instance. onConfigurationChanged calls only initView,
        // so these timers are not restarted.
        if (recheckingHandler == null) {
            recheckingHandler = initHandler();
            recheckingHandler.sendEmptyMessageDelayed(0, LE_LOADING_RECHECKING_TIME);
        }
        if (animationStopHandler == null) {
            animationStopHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Message 0 is the only one sent, so the flag becomes true 1500 ms after
                    // onCreate.
                    isCanFinishActivity = (msg.what == 0) ? true : false;
                    return false;
                }
            });
            animationStopHandler.sendEmptyMessageDelayed(0, LE_LOADING_ANIMATION_TIME_MIN);
        }
        if (timeoutHandler == null) {
            timeoutHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (accountOauthSDK != null) {
                        // Reports the current map, which is null if the listener never finished.
                        accountOauthSDK.getCallback().onOauthResult(userInfoHashMap);
                    }
                    close();
                    finish();
                    return false;
                }
            });
            timeoutHandler.sendEmptyMessageDelayed(0, LE_LOADING_ANIMATION_TIME_OUT);
        }

        Intent intent = getIntent();
        // The extras choose the mode: the cached record when IS_CACHE_ACCOUNT_LOGIN is true,
        // otherwise the LE_LOADING_DATA_CODE string.
        isCacheAccountLogin = intent.getBooleanExtra(IS_CACHE_ACCOUNT_LOGIN, false);
        if (isCacheAccountLogin) {
            cacheRecord = (Record) intent.getSerializableExtra(LE_LOADING_DATA_CACHE_RECORD);
        } else {
            code = intent.getStringExtra(LE_LOADING_DATA_CODE);
        }
        if (!isLoadingData)
        {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the poll and timeout so neither fires after the activity is gone.
        close();
    }
}
