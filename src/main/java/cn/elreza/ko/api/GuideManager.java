/*
 * Tracks the new-user guide step in memory, read once from the shared preference key guide_step.
 * finishGuide marks the guide as done by writing step 5 back and notifying the single optional
 * GuideListener. init reads the preference only while no context is held, and a stored step of 3
 * or more is promoted straight to finished.
 */
package cn.elreza.ko.api;

import android.content.Context;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.SharedPreferenceUtils;

public class GuideManager {

    private static final Logger logger = Logger.getLogger(GuideManager.class);

    /**
     * 单例
     */
    private static GuideManager instance = new GuideManager();

    private GuideManager() {
    }

    public static GuideManager getInstance() {
        return instance;
    }

    /**
     * 应用上下文
     **/
    private Context appContext;

    /**
     * 新手引导第几步
     **/
    public int guideStep = 0;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Only the first call with a non-null context loads state; later calls keep the stored
        // context and step.
        if (appContext == null) {
            this.appContext = context;
            //初始化新手引导的步骤
            guideStep = SharedPreferenceUtils.getInt(context, "guide_step", 0);
            //3步以后
            if (guideStep >= 3) {
                //标记为已完成
                finishGuide(context);
            }
        }
    }

    public void finishGuide(Context context){
        // 5 is the finished value. Once it is saved, every later init reads 5 and finishes again,
        // and isFirstStep is true only at step 0.
        guideStep = 5;
        SharedPreferenceUtils.setInt(context, "guide_step", guideStep);
        if(listener!=null){
            listener.onGuideFinished();;
        }
    }

    /**
     * 是否处于第一步
     */
    public boolean isFirstStep() {
        return guideStep == 0;
    }

    /**
     * 新手引导完成监听
     ***/
    public interface GuideListener {
        void onGuideFinished();
    }

    /**
     * A single slot rather than a list. finishGuide calls it, including when init promotes a
     * stored step.
     */
    public GuideListener listener;


}
