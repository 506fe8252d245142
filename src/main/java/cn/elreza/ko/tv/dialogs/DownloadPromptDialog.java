/*
 * Asks whether to keep downloading games over a metered (3G) connection, either for a batch of
 * games after a network change or for one clicked game. Each static helper builds the dialog,
 * fills the title and a message carrying the human-readable total size, wires confirm and pause
 * callbacks, and shows it. show() installs the inflated layout itself, so callers do not call
 * initView(). Confirm resumes the chosen downloads. Unless the one-time checkbox is ticked, it
 * also allows metered downloads, records the Wi-Fi preference as false and disables Wi-Fi-only
 * downloading. The caller's confirm listener runs after that work, and the caller's cancel
 * listener runs before the pause tip.
 */
package cn.elreza.ko.tv.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.download.DownloadManager;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 3G 流量提示框
 */
public class DownloadPromptDialog extends KoTvBaseDialog {
    private static final Logger LOG = Logger.getLogger(DownloadPromptDialog.class);
    /**
     * The owning activity; the add*Button overloads resolve their strings through its resources.
     */
    private Activity mContext;
    private View mRootView;
    private Button mConfirmBt;
    private Button mCancelBt;
    private TextView mMessageTv;
    private TextView mTitleTv;
    /**
     * One-time allowance box. When it is checked at confirm time, the Wi-Fi-only setting is left
     * unchanged.
     */
    private CheckBox mDownloadCb;
    /**
     * Row around the checkbox; tapping anywhere on it toggles the box.
     */
    private LinearLayout mDownloadCbLyt;
    private View.OnClickListener mConfirmOnClickListener;
    private View.OnClickListener mCancelOnClickListener;

    private Boolean mInterruptBackKey = false;
    private static final int DIALOG_WINDOW_ANIMATION_STYLE = R.style.dialogBottomAnimStyle;
    private boolean mIsNeedAnimation = false;//Dialog显示动画


    public DownloadPromptDialog(Activity context) {
        this(context, R.style.PromptDialog);
    }


    public DownloadPromptDialog(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
        // Inflated without a parent; show() installs it through initView() after the window is
        // shown.
        mRootView = LayoutInflater.from(context).inflate(R.layout.ko_download_prompt_dialog, null, true);
        mConfirmBt = (Button) mRootView.findViewById(R.id.prompt_dialog_bt_confirm);
        mCancelBt = (Button) mRootView.findViewById(R.id.prompt_dialog_bt_cancel);
        mMessageTv = (TextView) mRootView.findViewById(R.id.prompt_dialog_tv_message);
        mTitleTv = (TextView) mRootView.findViewById(R.id.prompt_dialog_tv_title);
        mDownloadCb = (CheckBox) mRootView.findViewById(R.id.prompt_dialog_cb_once_download);
        mDownloadCbLyt = (LinearLayout) mRootView.findViewById(R.id.prompt_dialog_check_lyt);
        setNeedAnimation(true);
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every button click dismisses first and then runs the stored callback. The
                // helpers' own callbacks call dismiss() again afterwards.
                onDismiss();
                if (null != mCancelOnClickListener) {
                    mCancelOnClickListener.onClick(view);
                }
            }
        });
        mConfirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismiss();
                if (null != mConfirmOnClickListener) {
                    mConfirmOnClickListener.onClick(view);
                }
            }
        });

        mDownloadCbLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles by hand because this listener sits on the row, not on the box.
                mDownloadCb.setChecked(!mDownloadCb.isChecked());
            }
        });

    }

    /**
     * Overload with no caller listeners; the dialog's own resume, preference and toast handling
     * still run.
     */
    public static Dialog show3GChangedDialog(final Activity activity, final List<Game> games,
                                             final long totalSize) {
        return show3GChangedDialog(activity, games, totalSize, null, null);
    }

    /**
     * For a batch of games. The total size is formatted once into the message, and the dialog is
     * returned so the caller can keep a reference to it.
     */
    public static Dialog show3GChangedDialog(final Activity activity, final List<Game> games, final long totalSize,
                                             View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        final DownloadPromptDialog dialog = new DownloadPromptDialog(activity);
        dialog.setTitle(R.string.ko_3g_download_dialog_title);
        String size = FileSystemUtils.getHumanReadableSize(totalSize, false);
        dialog.setMessage(activity.getString(R.string.ko_3g_download_dialog_msg_changed, size));
        dialog.addConfirmButton(R.string.ko_3g_download_dialog_confirm_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read when confirm is pressed, so the box's state at that moment decides whether
                // the Wi-Fi-only setting changes.
                boolean isOnceDownload = dialog.mDownloadCb.isChecked();
                // 触发下载列表
                if (games != null) {
                    // Suspends the given games, then resumes every download through KoGameManager.
                    // With a null list, neither call is made.
                    KoGameManager.suspendDownloads(games);
                    KoGameManager.resumeAllDownloads();
                }
                // 存储用户选项
                if (!isOnceDownload) {
                    // Reached only when the box is unchecked. It allows metered downloads, writes
                    // the preference, shows a toast, then disables Wi-Fi-only downloading in
                    // KoGameManager.
                    show3gToast(activity);
                    KoGameManager.getInstance().disableWifiOnlyDownload();
                }
                if (null != confirmListener) {
                    confirmListener.onClick(view);
                }
                dialog.dismiss();
                // cancel() also delivers any cancel listener registered on the dialog, which
                // dismiss() does not.
                dialog.cancel();
            }
        });

        // Pause button: runs the caller's listener first, then the pause tip, then closes. The
        // dialog's own handler starts or stops no download.
        dialog.addCancelButton(R.string.ko_3g_download_dialog_confirm_pause, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cancelListener) {
                    cancelListener.onClick(v);
                }
                ToastUtils.showToast(activity, R.string.ko_3g_download_dialog_pause_tips);
                dialog.dismiss();
                dialog.cancel();
            }
        });

        dialog.show();
        return dialog;
    }


    public static Dialog show3GClickDialog(final Activity activity, final Game game, final long totalSize) {
        return show3GClickDialog(activity, game, totalSize, null, null);
    }

    /**
     * Single-game variant. game must be non-null, because its name is read to build the message
     * before any null check.
     */
    public static Dialog show3GClickDialog(final Activity activity, final Game game, final long totalSize,
                                           View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        final DownloadPromptDialog dialog = new DownloadPromptDialog(activity);
        dialog.setTitle(R.string.ko_3g_download_dialog_title);
        String size = FileSystemUtils.getHumanReadableSize(totalSize, false);
        dialog.setMessage(activity.getString(R.string.ko_3g_download_dialog_msg_click, game.getName(), size));
        dialog.addConfirmButton(R.string.ko_3g_download_dialog_confirm_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOnceDownload = dialog.mDownloadCb.isChecked();
                // 触发下载列表
                if (game != null) {
                    // Wraps the game in a one-element list because suspendDownloads takes a list.
                    // It then resumes just this game by ID rather than all downloads.
                    List<Game> checkedGames = new ArrayList<>();
                    checkedGames.add(game);
                    KoGameManager.suspendDownloads(checkedGames);
                    KoGameManager.getInstance().resumeDownloadGame(game.getID());
                }
                // 存储用户选项
                if (!isOnceDownload) {
                    show3gToast(activity);
                    KoGameManager.getInstance().disableWifiOnlyDownload();
                }
                if (null != confirmListener) {
                    confirmListener.onClick(view);
                }
                // Unlike the batch variant, closes with dismiss() only, so no cancel listener
                // registered on the dialog is delivered.
                dialog.dismiss();
            }
        });

        dialog.addCancelButton(R.string.ko_3g_download_dialog_confirm_pause, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != cancelListener) {
                    cancelListener.onClick(v);
                }
                ToastUtils.showToast(activity, R.string.ko_3g_download_dialog_pause_tips);
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Besides showing the toast, allows metered downloads in DownloadManager and writes false
     * under the Wi-Fi setting key. Both confirm handlers call it only when the one-time box is
     * unchecked.
     */
    private static void show3gToast(Context context) {
        DownloadManager.getInstance().setMeteredAllowed(true);
        SharedPreferenceUtils.setBoolean(context, "com.elreza.kosdk.activity.SettingActivity_WIFI", false);
        ToastUtils.showToast(context, R.string.ko_3g_download_change_wifi_download_flag);
    }

    /**
     * Resolves the text through the owning activity's resources, then delegates to the String
     * overload.
     */
    public void addCancelButton(int cancelBtTextId, View.OnClickListener onClickListener) {
        addCancelButton(mContext.getResources().getString(cancelBtTextId), onClickListener);
    }

    public void addCancelButton(String cancelBtText, View.OnClickListener onClickListener) {
        mCancelBt.setVisibility(View.VISIBLE);
        mCancelBt.setText(cancelBtText);
        mCancelOnClickListener = onClickListener;
    }

    public void addConfirmButton(int confirmBtTextId, View.OnClickListener onClickListener) {
        addConfirmButton(mContext.getResources().getString(confirmBtTextId), onClickListener);
    }

    /**
     * Shows confirm, sets its text and replaces any earlier callback. A null callback leaves the
     * button dismiss-only.
     */
    public void addConfirmButton(String confirmBtText, View.OnClickListener onClickListener) {
        mConfirmBt.setVisibility(View.VISIBLE);
        mConfirmBt.setText(confirmBtText);
        mConfirmOnClickListener = onClickListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void hideCancelButton() {
        mCancelBt.setVisibility(View.GONE);
    }

    public void initView() {
        this.setContentView(mRootView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onDismiss() {
        this.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides cancel and gives confirm's left margin the value of its right margin; for example, 0
     * and 24 px become 24 and 24. Nothing changes unless the params carry margins.
     */
    public void removeCancelButton() {
        mCancelBt.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = mConfirmBt.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = marginLayoutParams.rightMargin;
        }
    }


    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    public void setConfirmTextSize(int textSizeId) {
        // getDimensionPixelOffset truncates to whole pixels (18.6 px becomes 18), and the px unit
        // keeps the value from being scaled again.
        mConfirmBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(textSizeId));
    }

    public void setConfirmTextStyle(boolean isBold) {
        // defaultFromStyle returns the default family, so any custom typeface on confirm is
        // replaced.
        Typeface confirm = Typeface.defaultFromStyle(isBold ? Typeface.BOLD : Typeface.NORMAL);
        mConfirmBt.setTypeface(confirm);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }


    /**
     * setCancelable takes the inverse. True blocks cancelling with the back key.
     */
    public void setInterruptBackKey(Boolean interruptBackKey) {
        mInterruptBackKey = interruptBackKey;
        setCancelable(!interruptBackKey);
    }

    public void setMessage(int messageId) {
        mMessageTv.setText(messageId);
    }

    public void setMessage(SpannableStringBuilder message) {
        mMessageTv.setText(message);
    }

    public void setMessage(String message) {
        mMessageTv.setText(message);
    }

    /**
     * Called from the constructor, after the base dialog constructor has created the window. Id 0
     * keeps the theme's animations.
     */
    public void setNeedAnimation(boolean isNeedAnimation) {
        mIsNeedAnimation = isNeedAnimation;
        int animationId = mIsNeedAnimation ? DIALOG_WINDOW_ANIMATION_STYLE : 0;
        getWindow().setWindowAnimations(animationId);
    }

    /**
     * setCancelable(false) blocks both back-key and outside-touch cancelling.
     */
    public void setOutsideWindowTouchInvalid() {
        setCancelable(false);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleTv.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    /**
     * Each argument is a drawable resource ID, or 0 for no drawable on that side.
     */
    public void setTitleDrawble(int drawableLeft, int drawableTop, int drawableRight,
                                int drawableBottom) {
        mTitleTv.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight,
                drawableBottom);
    }

    @Override
    public void show() {
        // Shows first, then centers the window and stretches it to full screen, then installs the
        // layout; the static helpers therefore never call initView() themselves.
        super.show();
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

}
