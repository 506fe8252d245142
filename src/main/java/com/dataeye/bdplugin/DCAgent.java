/*
 * Static entry point that starts the SDK, drives its session across Activity resume and pause,
 * sets pre-start options, triggers uploads and reports errors. SdkCore holds the shared flags.
 * setUploadInterval and setReportMode change them only while SdkCore.initialized is false, so they
 * must be called before initConfig or before the first onResume. That first onResume initializes
 * with no app key or channel if initConfig was never called. onResume resumes the session and
 * starts SessionTimer, onPause pauses it and starts a BackgroundReporter, and onKillProcessOrExit
 * stops the timer and pushes pending data.
 */
package com.dataeye.bdplugin;

import android.content.Context;
import android.text.TextUtils;

import com.dataeye.bdplugin.core.AccountState;
import com.dataeye.bdplugin.core.ApiTracker;
import com.dataeye.bdplugin.core.BackgroundReporter;
import com.dataeye.bdplugin.core.CommonUtils;
import com.dataeye.bdplugin.core.ErrorEventBuilder;
import com.dataeye.bdplugin.core.Logger2;
import com.dataeye.bdplugin.core.SdkCore;
import com.dataeye.bdplugin.core.SessionTimer;
import com.dataeye.bdplugin.core.VersionManager;

import java.util.HashMap;
import java.util.Map;

public class DCAgent {

    /**
     * 设置版本号
     * 
     * @param version
     *            版本号
     */
    public static void setVersion(String version) {
        // A null or empty version leaves SdkCore.appVersion unchanged, but after initialization
        // the raw argument is still passed to VersionManager.
        if (!TextUtils.isEmpty(version)) {
            SdkCore.appVersion = version;
        }
        if (SdkCore.initialized) {
            VersionManager.setVersion(version);
        }

        ApiTracker.track("DCAgent_setVersion");

    }

    /**
     * 初始化 SDK
     * 
     * @param appKey
     *            ，没有appkey时请用null
     * @param channelId
     *            渠道名称
     */
    public static void initConfig(Context context, String appKey, String channelId) {
        // A call after initialization is rejected, so the first app key and channel stay in
        // effect.
        if (SdkCore.initialized) {
            Logger2.error("Invoke DCAgent.setVersion() must before DataEye SDK init");

        } else {
            // A failing init is only logged, and the call is still tracked.
            try {
                SdkCore.init(context, appKey, channelId);
            } catch (Exception e) {
                Logger2.info("DataEye SDK init error , reason:" + e.getMessage(), e);
            }

            ApiTracker.track("DCAgent_initConfig");
        }
    }

    /**
     * 开启ad tracking
     * 
     */
    public static void openAdTracking() {
        if (SdkCore.initialized) {
            Logger2.error("Invoke DCAgent.setDebugMode() must before DataEye SDK init");

        }
        // The flag is set even after initialization; the check above only logs.
        SdkCore.adTrackingEnabled = true;

        ApiTracker.track("DCAgent_openAdTracking");
    }

    /**
     * 在Activity或者Fragment或者TabHost的onResume里调用此方法，SDK未初始化时会先初始化
     * 
     * @param context
     *            对于Activity，建议用this，对于Fragment或者TabHost，请使用getActivity获取
     */
    public static void onResume(Context context) {

        // Every Throwable, including one thrown by init, is swallowed so this lifecycle callback
        // never propagates an error to the host.
        try {
            if (!SdkCore.initialized) {
                SdkCore.init(context, null, null);
            }

            // Checked again because the init above may not have succeeded, in which case the
            // session is neither resumed nor timed.
            if (SdkCore.initialized) {
                SdkCore.resumeSession();

                SessionTimer.start();
             
            }
            ApiTracker.track("DCAgent_onResume");

        } catch (Throwable e) {
            // 忽略异常
        }

    }

    /**
     * 暂停事件
     * 
     * @param context
     */
    public static void onPause(Context context) {
        if (SdkCore.initialized) {
            SdkCore.pauseSession();
            // A new BackgroundReporter is created and started on every pause.
            BackgroundReporter worker = new BackgroundReporter(context);
            worker.start();

            // The account listener is notified on each pause, as it is when login switches
            // accounts and on exit.
            if (null != AccountState.accountListener) {
                AccountState.accountListener.notifyChanged();
            }
        }

        ApiTracker.track("DCAgent_onPause");

    }

    /**
     * 手动上传数据
     */
    public static void uploadNow() {
        if (!SdkCore.initialized) {
            Logger2.info("Invoke DCAgent.uploadNow() Ignored,  DataEye SDK need init first");
        } else {
            if (SdkCore.initialized) {
                Logger2.info("Invoke DCAgent.uploadNow success,  at：" + System.currentTimeMillis());

                // With a login, data goes through SdkCore.upload(false), the same call login and
                // setLevel make; without one, SdkCore.reportNow() is used.
                if (AccountState.isLoggedIn()) {
                    SdkCore.upload(false);

                } else {

                    SdkCore.reportNow();
                }
            }

            ApiTracker.track("DCAgent_uploadNow");
        }

        
    }

    /**
     * 设置数据上传间隔
     * 
     * @param intervalSeconds
     *            上传间隔，单位为秒
     */
    public static void setUploadInterval(int intervalSeconds) {
        if (SdkCore.initialized) {
            Logger2.error("Invoke DCAgent.setUploadInterval() must before DataEye SDK init");
        } else {
            // Both bounds are exclusive, so 31 to 43199 seconds are accepted and stored in
            // milliseconds. For example, 60 becomes 60000, while 30 or 43200 only logs a warning.
            if (intervalSeconds > 30 && intervalSeconds < (12 * 60 * 60)) {
                SdkCore.uploadInterval = intervalSeconds * 1000;
                ApiTracker.track("DCAgent_setUploadInterval");
            } else {
                Logger2.info("Warring: Upload Interval must be greater than 30 seconds and less than 12 hours ");
            }
        }

    }

    /**
     * 设置渠道类型信息。
     * 
     * @param types
     */
    public static void setChannelConfig(int types) {
      
        if (SdkCore.initialized) {
            Logger2.error("Invoke DCAgent.setChannelConfig() must before DataEye SDK init");
        }
      
    }

    /**
     * 设置上报模式
     * 
     * @param mode
     *            2 为手动调用 DCAccount 后再上报的模式，其它值为默认模式
     */
    public static void setReportMode(int mode) {
        if (SdkCore.initialized) {
            Logger2.error("Invoke DCAgent.setReportMode() must before DataEye SDK init");
        } else {
            // Only 2 is kept; every other value, including 0, becomes 1, the mode in which
            // DCAccount.login and logout are ignored.
            if (mode == 2) {
                SdkCore.reportMode = 2;
            } else {
                SdkCore.reportMode = 1;
            }

            ApiTracker.track("DCAgent_setReportMode");
        }

    }

    /**
     * 设置调试模式
     * 
     * @param debugMode
     *            true 为调试，false为不调试
     */
    public static void setDebugMode(boolean debugMode) {
        if (SdkCore.initialized) {
            Logger2.error("Invoke DCAgent.setDebugMode() must before DataEye SDK init");
        }
        // Applied at any time, even after initialization; the check above only logs.
        Logger2.debugEnabled = debugMode;

        ApiTracker.track("DCAgent_setDebugMode");

    }

    /**
     * App准备退出或者被系统KILL前的操作
     */
    public static void onKillProcessOrExit() {
        SessionTimer.stop();
        // With a current account, the listener is notified and SdkCore.upload receives the
        // negation of AccountState.isAutoUpload(). With none, SdkCore.reportNow() is used.
        if (AccountState.getCurrentAccount() != null) {
            if (null != AccountState.accountListener) {
                AccountState.accountListener.notifyChanged();
            }

            SdkCore.upload(!AccountState.isAutoUpload());

        } else {

            SdkCore.reportNow();

        }

        ApiTracker.track("DCAgent_onKillProcessOrExit");

    }
    
/**
 * 获取Uid，SDK未初始化时从Context中读取
 * 
 * @return uid的值
 */
public static String getUID(Context context){
	 ApiTracker.track("DCAgent_getUid");
	// Before init, the uid is read through AccountState.getUidFromContext(context), so this
	// overload works ahead of initConfig.
	return  SdkCore.initialized ? AccountState.getUid() : AccountState.getUidFromContext(context);
	
}
    
/**
 * 获取Uid，SDK未初始化时返回""
 * 
 * @return uid的值
 */
public static String getUID() {
	if (!SdkCore.initialized) {
	    Logger2.error("Invoke DCAgent.getUID() fail , DataEye SDK need init first! \n Maybe you can try to invoke DCAccont.getUid(Context)");
	}
	 ApiTracker.track("DCAgent_getUid");
     // Without initialization this returns "" after logging an error that points to the Context
     // overload.
     return SdkCore.initialized ? AccountState.getUid() : "";
}


    /**
     * 上报错误
     * 
     * @param subject      标题或自定义的错误分类
     * @param message      错误内容
     */
    public static void reportError(String subject, String message) {
        if (!SdkCore.initialized) {
            Logger2.error("Invoke DCAgent.reportError() fail , DataEye SDK need init first!");
        } else {
          
            // Reporting stays on unless the online parameter DESelf_Key_ForBidReportError reads as
            // true; with no parameters loaded, the default false applies.
            boolean bForbid = DCConfigParams.getParameterBoolean("DESelf_Key_ForBidReportError", false);
            if (bForbid) {
                Logger2.warning("DataEye SDK Online Config : forbid report error to webserver ");
            } else {
                Map<String, String> errorWrapper = new HashMap<String, String>();
                // A null or empty subject or message is sent as "", so the title and content keys
                // are always present; non-empty text goes through CommonUtils.sanitize first.
                errorWrapper.put("errorTime", "" + CommonUtils.getTimestamp());
                if (!TextUtils.isEmpty(subject)) {
                    errorWrapper.put("title", CommonUtils.sanitize(subject));
                } else {
                    errorWrapper.put("title", "");
                }
                if (!TextUtils.isEmpty(message)) {
                    errorWrapper.put("content", CommonUtils.sanitize(message));
                } else {
                    errorWrapper.put("content", "");
                }
                DCEvent.onEvent("_DESelf_UserDefined_ErrorReport_3", errorWrapper);
                ApiTracker.track("DCAgent_reportError");
            }
        }

    }

    /**
     * 上报异常
     * 
     * @param subject
     *            标题或自定义的错误分类
     * @param t
     *            异常
     */
    public static void reportError(String subject, Throwable t) {
        if (!SdkCore.initialized) {
            Logger2.error("Invoke DCAgent.reportError() fail , DataEye SDK need init first!");
        } else {
            boolean bForbid = DCConfigParams.getParameterBoolean("DESelf_Key_ForBidReportError", false);
            if (bForbid) {
                Logger2.warning("DataEye SDK Online Config : forbid report error to webserver ");
            } else {
                // Parameters come from ErrorEventBuilder, but the event name and the forbid switch
                // are the same as in the String overload.
                DCEvent.onEvent("_DESelf_UserDefined_ErrorReport_3", ErrorEventBuilder.build(subject, t));
                ApiTracker.track("DCAgent_reportError");

            }

        }

    }

}
