/*
 * Draws one game action control that switches, based on a DState value, between a start button and
 * a download area with a progress bar and status text. Callers pass a state, plus either one
 * progress text or two description texts, to an updateButtonDescribe overload.
 * updateProgressBarState first picks which area is shown and which bar drawable is used, and the
 * overload then fills in the text. getButtonDescribe turns a state and a progress text into a
 * label and also fills the bar to 100 for some states. Clicks on either area go to one listener,
 * with this view as the source.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.widget.text.KoTextView;

/**
 * 创建QualifyingStartGameButton
 */

public class QualifyingStartGameButton extends RelativeLayout{

    private static final Logger LOG = Logger.getLogger(QualifyingStartGameButton.class);

    /**
     * 进度条
     */
    private ProgressBar mProgressBar = null;
    /**
     * Single-line status text in the download area. The two plain TextViews below form the
     * two-line alternative, and the updateButtonDescribe overloads show one form and hide the
     * other.
     */
    private KoTextView QualifyingButtonDescribe = null;
    private TextView QualifyingButtonDescribe1 = null;
    private TextView QualifyingButtonDescribe2 = null;

    /**
     * 开始游戏
     */
    private Button mQualifyingButtonStartGame = null;

    private RelativeLayout mQualifyingLytDownload = null;

    public QualifyingStartGameButton(Context context) {
        super(context);
        initView(context);
    }

    public QualifyingStartGameButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QualifyingStartGameButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 根据游戏的下载状态来动态生成文本
     * @param state
     * @return
     */
    private String getButtonDescribe(DState state, String progress) {
        // Starts as the progress text, so DOWNLOADING and UPDATE return it unchanged: DOWNLOADING
        // with "45%" returns "45%".
        String describeText = progress;
        switch (state) {
            case DOWNLOAD:
                // The progress text is passed into the string resource as a format argument.
                describeText = getResources().getString(R.string.ko_download_pre, progress);
                break;
            case DOWNLOADING:
                break;
            case PAUSED:
                describeText = getResources().getString(R.string.ko_continue_pre, progress);
                break;
            case UPDATE:
                // UPDATE, BATTLE and LIAN_XI also fill the bar to 100 as a side effect of building
                // the text.
                setProgressNum(100);
                break;
            case BATTLE:
                describeText = getResources().getString(R.string.ko_qualifying_button_battle);
                setProgressNum(100);
                break;
            case WAITING:
                describeText = getResources().getString(R.string.ko_qualifying_button_waiting);
                break;
            case INSTALLING:
                describeText = getResources().getString(R.string.ko_qualifying_button_install);
                break;
            case LIAN_XI:
                describeText = getResources().getString(R.string.ko_qualifying_button_lian_xi);
                setProgressNum(100);
                break;
            // Every current DState value has its own case; this branch returns an empty label for
            // any other. A null state throws NullPointerException at the switch.
            default:
                describeText = "";
                break;
        }
        return describeText;
    }

    /**
     * 初始化
     * @param context
     */
    private void initView(Context context){
        LayoutInflater.from(getContext()).inflate(R.layout.qualifying_start_game_button, this);
        mProgressBar = (ProgressBar) findViewById(R.id.qualifying_button_progressbar);
        QualifyingButtonDescribe = (KoTextView) findViewById(R.id.qualifying_tv_download_wait);
        QualifyingButtonDescribe1 = (TextView) findViewById(R.id.qualifying_tv_describe1);
        QualifyingButtonDescribe2 = (TextView) findViewById(R.id.qualifying_tv_describe2);
        mQualifyingButtonStartGame = (Button) findViewById(R.id.qualifying_start_game_bt_start);
        mQualifyingLytDownload = (RelativeLayout) findViewById(R.id.qualifying_start_game_rlyt_download_game);
    }

    /**
     * 用于更新进度条状程的颜色
     * @param state
     */
    private void updateProgressBarState(DState state){
        // There are three outcomes. PAUSED shows the download area with the pause drawable.
        // BATTLE, LIAN_XI and DOWNLOAD show only the start button. Every other state shows the
        // download area with the normal drawable and adds a waiting icon for WAITING.
        if (state == DState.PAUSED) {    // 暂停下载背景
            mQualifyingLytDownload.setVisibility(View.VISIBLE);
            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ko_game_detail_progressbar_pause));
            mQualifyingButtonStartGame.setVisibility(View.GONE);
        } else if ((state == DState.BATTLE) || (state == DState.LIAN_XI) || (state == DState.DOWNLOAD)) {//电竞实验室和电竞比赛可以玩游戏
            mQualifyingButtonStartGame.setVisibility(View.VISIBLE);
            mQualifyingLytDownload.setVisibility(View.GONE);
        } else {
            if (state == DState.WAITING) {
                QualifyingButtonDescribe.setLeftDrawable(R.drawable.ko_home_download_waiting_icon);
            } else {
                // The icon is cleared because the same view is reused across states; without this,
                // a WAITING icon would stay after the state changes.
                QualifyingButtonDescribe.setLeftDrawable(null);
            }
            mQualifyingLytDownload.setVisibility(View.VISIBLE);
            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ko_game_detail_progressbar_down));
            mQualifyingButtonStartGame.setVisibility(View.GONE);
        }
    }

    /**
     * 添加点击事件
     * @param l
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        // Only the two inner areas get listeners, and this outer layout gets none. The wrappers
        // report this view, not the inner child, as the clicked view. A null listener still
        // installs the wrappers, which then ignore clicks.
        mQualifyingButtonStartGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(QualifyingStartGameButton.this);
                }
            }
        });
        mQualifyingLytDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(QualifyingStartGameButton.this);
                }
            }
        });
    }

    /**
     * 设置下载进度
     * @param pro
     */
    public void setProgressNum(int pro) {
        // Values from 1 to 19 are raised to 20, so 5 becomes 20. 0 and values of 20 or more pass
        // through unchanged.
        pro = (pro < 20 && pro > 0) ? 20 : pro;
        mProgressBar.setProgress(pro);
    }

    /**
     * 根据状态更新
     *
     * @param state
     * @param progress 下载进度
     */
    public void updateButtonDescribe(DState state, String progress) {
        updateProgressBarState(state);
        // DOWNLOAD puts the formatted download label on the start button, which
        // updateProgressBarState has just made visible.
        if (state == DState.DOWNLOAD) {
            mQualifyingButtonStartGame.setText(getButtonDescribe(state, progress));
        } else if ((state == DState.BATTLE) || (state == DState.LIAN_XI)) {//电竞实验室和电竞比赛可以玩游戏
            // BATTLE and LIAN_XI use the caller's text when one is given and fall back to the
            // battle string otherwise. getButtonDescribe is not called on this path, so the bar is
            // not set to 100 here.
            if (!TextUtils.isEmpty(progress)) {
                mQualifyingButtonStartGame.setText(progress);
            } else {
                mQualifyingButtonStartGame.setText(R.string.ko_qualifying_button_battle);
            }
        } else {
            // Every other state shows the single status line and hides the two-line form.
            QualifyingButtonDescribe.setVisibility(View.VISIBLE);
            QualifyingButtonDescribe.setText(getButtonDescribe(state, progress));
            QualifyingButtonDescribe1.setVisibility(View.GONE);
            QualifyingButtonDescribe2.setVisibility(View.GONE);
        }
    }

    /**
     * 更新两个TextView
     * @param state
     * @param text1
     * @param text2
     */
    public void updateButtonDescribe(DState state, String text1, String text2) {
        updateProgressBarState(state);
        QualifyingButtonDescribe.setVisibility(View.GONE);
        // An empty or null text1 leaves the first line as the previous call set it, while text2 is
        // always written.
        if (!TextUtils.isEmpty(text1)) {
            QualifyingButtonDescribe1.setText(text1);
        }
        QualifyingButtonDescribe2.setText(text2);
        QualifyingButtonDescribe1.setVisibility(View.VISIBLE);
        QualifyingButtonDescribe2.setVisibility(View.VISIBLE);
    }

    /**
     * 游戏状态
     */
    public enum DState {
        /**
         * How each value is displayed is decided in updateProgressBarState and getButtonDescribe;
         * only PAUSED selects the pause bar drawable.
         */
        DOWNLOAD,//下载
        DOWNLOADING,//下载中
        PAUSED, //暂停
        BATTLE,// 参加比赛
        WAITING, //等待中/排队中
        INSTALLING,//安装中
        LIAN_XI, //开始练习
        UPDATE //升级中
    }
}
