/*
 * Drives a download or action button whose label, background and progress bar follow a download
 * state. initView inflates the layout through the overridable inflaterContentView and then looks
 * up the children, so a subclass layout must supply the same ids. updateButtonDescribe passes the
 * state to getButtonDescribe, which swaps the progress drawable, picks the label and calls
 * changeBg to switch between the normal background and a transparent one with a visible bar.
 * setGameOnline relies on that transparent background to tell download states apart from the
 * normal look.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 主页游戏试玩下载按钮.
 */
public class HomeDownloadButton extends RelativeLayout {
    private static final Logger LOG = Logger.getLogger(HomeDownloadButton.class);
    protected View mContentView;
    private ProgressBar mProgressBar;
    protected TextView mContentTv;
    private ImageView mDownloadStatusIv;
    private int mNormalDrawableRes;

    public HomeDownloadButton(Context context) {
        super(context);
        initView(context);
    }

    public HomeDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeDownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * 改变背景
     *
     * @param pDown 下载状态
     */
    private void changeBg(boolean pDown) {
        // In-flight states drop the button background so the progress bar behind the text shows
        // through.
        if (pDown) {
            mContentView.setBackgroundColor(Color.TRANSPARENT);
            mProgressBar.setVisibility(View.VISIBLE);
            mContentTv.setTextColor(getResources().getColor(R.color.ko_white));
            mContentTv.setTextAppearance(getContext(), 0);
        } else {
            // changeContentViewBg applies the style before the white color, so white wins over the
            // style's color.
            changeContentViewBg();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 根据状态获取相应的名称
     *
     * @param pState    下载状态
     * @param pContent  下载名称
     * @return 下载名称
     */
    private String getButtonDescribe(DState pState, String pContent) {
        String result;
        boolean down = false;
        // The drawable is swapped before any setProgress call in the switch, so the new drawable
        // shows the updated value.
        updateProgressBarState(pState);
        switch (pState) {
            // Only PROGRESS, PAUSED and WAITING set down to true. INSTALLING and UPDATE keep the
            // normal background, and INSTALL and SEARCH fall to default with an empty label. For
            // example, PAUSED with "Foo" gives the continue string formatted with "Foo", the pause
            // drawable and a transparent background.
            case NORMAL:
                down = false;
                result = getResources().getString(R.string.ko_download_pre, pContent);
                // NORMAL, START, START2 and WAITING fill the bar to 100, while PROGRESS and PAUSED
                // keep whatever progress was last set.
                setProgress(100);
                break;
            case PROGRESS:
                down = true;
                result = pContent;
                break;
            case PAUSED:
                down = true;
                result = getResources().getString(R.string.ko_continue_pre, pContent);
                break;
            case START:
                down = false;
                result = getResources().getString(R.string.ko_qualifying_button_battle);
                setProgress(100);
                break;
            case START2:
                down = false;
                result = getResources().getString(R.string.ko_home_bannnr_join_race_btn);
                setProgress(100);
                break;
            case WAITING:
                down = true;
                result = getResources().getString(R.string.ko_qualifying_button_waiting);
                setProgress(100);
                break;
            case INSTALLING:
                result = getResources().getString(R.string.ko_installing);
                break;
            case UPDATE:
                result = pContent;
                break;
            default:
                down = false;
                result = "";
                break;
        }
        changeBg(down);
        return result;
    }

    /**
     * 初始化视图
     *
     * @param pContext {@link android.content.Context}
     */
    private void initView(Context pContext) {
        setClickable(true);
        // Must run before the lookups below, since they search the inflated children.
        inflaterContentView();
        mNormalDrawableRes = R.drawable.ko_btn_bg_selector;
        mProgressBar = (ProgressBar) this.findViewById(R.id.home_download_button_progressbar);
        mContentTv = (TextView) this.findViewById(R.id.home_download_button_tv_content);
        mDownloadStatusIv = (ImageView) this.findViewById(R.id.home_download_button_iv_icon);
        mContentView = this.findViewById(R.id.home_download_button_lyt);
    }

    /**
     * 是否透明背景
     * @param pDrawable {@link android.graphics.drawable.Drawable}.
     */
    private boolean isTransparentBg(Drawable pDrawable) {
        // Any ColorDrawable counts, and changeBg's transparent color produces one, which marks the
        // button as being in a download state.
        if (pDrawable != null && pDrawable instanceof ColorDrawable) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新进度条状态
     *
     * @param pItemState 状态
     */
    private void updateProgressBarState(DState pItemState) {
        // PAUSED gets its own drawable; every other state, including states with a hidden bar,
        // gets the download drawable.
        if (pItemState == DState.PAUSED) {
            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.qualifying_progressbar_pause));
        } else {
            mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.qualifying_progressbar_down));
        }

        if (pItemState == DState.WAITING) {
            mDownloadStatusIv.setVisibility(View.VISIBLE);
        } else {
            mDownloadStatusIv.setVisibility(View.GONE);
        }
    }

    protected void changeContentViewBg() {
        mContentTv.setTextAppearance(getContext(), R.style.FeatherTextStyle);
        mContentTv.setTextColor(Color.WHITE);
        mContentView.setBackgroundResource(mNormalDrawableRes);
    }

    /**
     * 获取进度条的进度
     */
    public int getProgress() {
        return mProgressBar.getProgress();
    }

    /**
     * 初始化视图样式
     */
    protected void inflaterContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_download_button, this);
    }

    /**
     * 设置点击删除
     *
     * @param pListener {@link android.view.View.OnClickListener}
     */
    public void setButtonDeleteListener(OnClickListener pListener) {
        mContentView.setOnClickListener(pListener);
    }

    protected void setContentViewBg() {
        mContentView.setBackgroundResource(mNormalDrawableRes);
    }

    /**
     * 对于已经下线的游戏分别对应显示
     * @param pOnline true 在线
     */
    public void setGameOnline(boolean pOnline) {
        if (pOnline) {
            // Keeps the transparent download look if a download is under way; otherwise restores
            // the normal background.
            if (!isTransparentBg(mContentView.getBackground())) {
                setContentViewBg();
            }
        } else {
            // The offline branch changes the background, text and color but leaves the progress
            // bar and state untouched.
            mContentView.setBackgroundResource(R.drawable.ko_home_download_btn_upline);
            mContentTv.setText(R.string.ko_download_new_game_online_tips);
            mContentTv.setTextColor(getResources().getColor(R.color.ko_download_btn_unable_text_color));
        }
    }

    public void setNormalDrawableRes(int pRes) {
        // Takes effect only on the next changeContentViewBg or setContentViewBg; the current
        // background is not redrawn.
        this.mNormalDrawableRes = pRes;
    }

    /**
     * 设置进度
     *
     * @param pProgress 进度
     */
    public void setProgress(int pProgress) {
        // The ProgressBar clamps the value to its own range.
        mProgressBar.setProgress(pProgress);
    }

    /**
     * 设置文本
     * @param pText 内容
     */
    public void setText(String pText) {
        mContentTv.setText(pText);
    }

    /**
     * 设置字体加粗
     * @param pSetBold true 加粗
     */
    public void setTextBold(boolean pSetBold) {
        mContentTv.getPaint().setFakeBoldText(pSetBold);
    }

    /**
     * 设置字体颜色
     * @param pColor 颜色值
     */
    public void setTextColor(int pColor) {
        mContentTv.setTextColor(pColor);
    }

    /**
     * 设置字体大小
     * @param pSize 字体大小
     */
    public void setTextSize(float pSize) {
        mContentTv.setTextSize(pSize);
    }

    /**
     * 设置字体大小
     * @param pSize 字体大小
     */
    public void setTextSize(int pUnit, float pSize) {
        mContentTv.setTextSize(pUnit, pSize);
    }

    /**
     * 更新状态
     *
     * @param pState    下载状态
     * @param pContent  下载名称
     */
    public void updateButtonDescribe(DState pState, String pContent) {
        mContentTv.setVisibility(VISIBLE);
        String describe = getButtonDescribe(pState, pContent);
        mContentTv.setText(describe);
    }

    /**
     * 更新状态
     *
     * @param pState    下载状态
     * @param pProgressText 显示进度
     * @param pContent  下载名称
     */
    public void updateButtonDescribe(DState pState, String pProgressText, String pContent) {
        // Updates only the drawable and status icon; the background and label state from the last
        // two-argument call stay as they were.
        updateProgressBarState(pState);
        // The text is hidden even when it is set below, and it stays hidden until the two-argument
        // overload makes it visible again.
        mContentTv.setVisibility(GONE);
        if (!TextUtils.isEmpty(pProgressText)) {
            mContentTv.setText(pProgressText);
        }
    }


    /**
     * getButtonDescribe gives INSTALL and SEARCH no case of their own, so both produce an empty
     * label with the normal background.
     */
    public enum DState {
        /**
         * 正常
         */
        NORMAL,
        /**
         * 等待
         */
        WAITING,
        /**
         * 进度
         */
        PROGRESS,
        /**
         * 暂停
         */
        PAUSED,
        /**
         * 安装
         */
        INSTALL,
        /**
         * 安装中
         */
        INSTALLING,
        /** 开始任务 */
        START,
        /** 参加比赛 */
        START2,
        /**
         * 搜索中
         */
        SEARCH,
        /**
         * 更新
         */
        UPDATE
    }
}
