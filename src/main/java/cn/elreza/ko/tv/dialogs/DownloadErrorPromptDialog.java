/*
 * Shows modal prompts after a game download or install fails, each with one confirm action; most
 * of these actions restart or resume the download through KoGameManager. Each static show helper
 * follows the same order: build the dialog, set the message, hide the cancel button, attach a
 * confirm callback, call show(), and only then call initView(), which installs the inflated layout
 * as content. Every button click first dismisses the dialog and then runs the stored callback, if
 * there is one. show() switches the window to a system alert type before display. If the window
 * token is rejected, show() reports a download-failure toast instead of throwing.
 */
package cn.elreza.ko.tv.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.managers.StoragePathManager;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ToastUtils;

public class DownloadErrorPromptDialog extends KoTvBaseDialog {
    private static final Logger LOG = Logger.getLogger(DownloadErrorPromptDialog.class);
    private View mRootView;
    /**
     * Holds the application context, not the context that was passed in. The add*Button string
     * lookups and the failure toast in show() go through it.
     */
    private Context mContext;
    private Button mConfirmBt;
    private Button mCancelBt;
    private TextView mMessageTv;
    private TextView mTitleTv;
    private View mCloseIv;


    /**
     * Caller callbacks stored by addConfirmButton and addCancelButton. While a callback is null,
     * its button only dismisses the dialog.
     */
    private View.OnClickListener mConfirmOnClickListener;
    private View.OnClickListener mCancelOnClickListener;

    private Boolean mInterruptBackKey = false;
    private static final int DIALOG_WINDOW_ANIMATION_STYLE = R.style.dialogBottomAnimStyle;
    private boolean mIsNeedAnimation = false;//Dialog显示动画

    public DownloadErrorPromptDialog(Context context) {
        this(context, R.style.PromptDialog);
    }


    public DownloadErrorPromptDialog(Context context, int theme) {
        super(context, theme);
        mContext = context.getApplicationContext();
        // Inflated without a parent, so the dialog has no content view until initView() hands this
        // root to setContentView.
        mRootView = LayoutInflater.from(context).inflate(R.layout.ko_prompt_dialog, null, true);
        mConfirmBt = (Button) mRootView.findViewById(R.id.prompt_dialog_bt_confirm);
        mCancelBt = (Button) mRootView.findViewById(R.id.prompt_dialog_bt_cancel);
        mMessageTv = (TextView) mRootView.findViewById(R.id.prompt_dialog_tv_message);
        mTitleTv = (TextView) mRootView.findViewById(R.id.prompt_dialog_tv_title);
        mCloseIv = mRootView.findViewById(R.id.ko_user_info_iv_close_lyt);
        // Turns the bottom window animation on at construction. Passing false later applies id 0,
        // which leaves the window with its theme's animations.
        setNeedAnimation(true);
        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before invoking the caller's callback, so the callback runs with the
                // dialog already closed. With no callback, the click just closes the dialog.
                onDismiss();
                if (null != mCancelOnClickListener) {
                    mCancelOnClickListener.onClick(view);
                }
            }
        });
        mConfirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the cancel button: dismiss first, then the optional confirm
                // callback.
                onDismiss();
                if (null != mConfirmOnClickListener) {
                    mConfirmOnClickListener.onClick(view);
                }
            }
        });
        // The close control has no caller callback; it only dismisses.
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismiss();
            }
        });

    }

    /**
     * Uses the same message as showResumeErrorDialog, but confirm starts a new download with a
     * freshly resolved path instead of resuming the existing task by ID.
     */
    public static void showCIDDialog(final Context context, final Game game) {
        DownloadErrorPromptDialog dialog = new DownloadErrorPromptDialog(context);
        dialog.setMessage(R.string.ko_task_status_resume_error);
        // Single-button layout: cancel is hidden and confirm's left margin is made equal to its
        // right margin.
        dialog.removeCancelButton();
        dialog.addConfirmButton(R.string.ko_task_status_retry_download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重新获取存储路径后重试下载
                String filePath = StoragePathManager.getInstance(context).getRomsPath(context, game.getType());
                // The recomputed path is written onto the game before the game is passed to
                // downloadGame with the retry tag.
                game.setFilePath(filePath);
                KoGameManager.getInstance().downloadGame(game, "dowload_erro_tip_retry");
            }
        });
        // show() runs before initView(), so the content view is attached to a dialog that is
        // already showing. initView() also runs when show() caught a BadTokenException.
        dialog.show();
        dialog.initView();
    }

    /**
     * For a downloaded file that could not be installed. Confirm first calls deleteGame for the
     * game, then downloads it again to a path resolved from its type.
     */
    public static void showInstallErrorRetryDownload(final Context mContext, final Game game) {
        final DownloadErrorPromptDialog dialog = new DownloadErrorPromptDialog(mContext);
        dialog.setMessage(R.string.ko_game_install_file_error_retry_download);
        dialog.removeCancelButton();
        dialog.addConfirmButton(R.string.ko_task_status_retry_download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1.删除下载信息
                KoGameManager.getInstance().deleteGame(game, "download error");
                // 2.重新获取存储路径
                String filePath = StoragePathManager.getInstance(mContext).getRomsPath(mContext, game.getType());
                game.setFilePath(filePath);
                KoGameManager.getInstance().downloadGame(game, "dowload_erro_tip_retry");
            }
        });
        dialog.show();
        dialog.initView();
    }

    /**
     * The confirm callback is empty. The wrapper listener dismisses and then calls it, so the
     * retry button only closes the prompt.
     */
    public static void showInstallErrorRetryInstall(final Context mContext, final Game game) {
        final DownloadErrorPromptDialog dialog = new DownloadErrorPromptDialog(mContext);
        dialog.setMessage(R.string.ko_game_install_error_clear_memory);
        dialog.removeCancelButton();
        dialog.addConfirmButton(R.string.ko_loading_libs_retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 什么都不用处理
            }
        });
        dialog.show();
        dialog.initView();
    }

    /**
     * Retries by resuming the game's existing task through its ID rather than starting a new
     * download.
     */
    public static void showResumeErrorDialog(final Context context, final Game game) {
        DownloadErrorPromptDialog dialog = new DownloadErrorPromptDialog(context);
        dialog.setMessage(R.string.ko_task_status_resume_error);
        dialog.removeCancelButton();
        dialog.addConfirmButton(R.string.ko_task_status_retry_download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KoGameManager.getInstance().resumeDownloadGame(game.getID());
            }
        });
        dialog.show();
        dialog.initView();
    }

    /**
     * The space and write-permission prompts differ only in their message. Both resume the same
     * task by ID from the retry button.
     */
    public static void showSpaceNotEnoughDialog(final Context context, final Game game) {
        DownloadErrorPromptDialog dialog = new DownloadErrorPromptDialog(context);
        dialog.setMessage(R.string.ko_task_status_space_not_enough);
        dialog.removeCancelButton();
        dialog.addConfirmButton(R.string.ko_loading_libs_retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KoGameManager.getInstance().resumeDownloadGame(game.getID());
            }
        });
        dialog.show();
        dialog.initView();
    }

    public static void showWritePermissionDialog(final Context context, final Game game) {
        DownloadErrorPromptDialog dialog = new DownloadErrorPromptDialog(context);
        dialog.setMessage(R.string.ko_task_status_write_permission_denied_error);
        dialog.removeCancelButton();
        dialog.addConfirmButton(R.string.ko_loading_libs_retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KoGameManager.getInstance().resumeDownloadGame(game.getID());
            }
        });
        dialog.show();
        dialog.initView();
    }

    /**
     * Resolves the text through the application context, then delegates to the String overload.
     */
    public void addCancelButton(int cancelBtTextId, View.OnClickListener onClickListener) {
        addCancelButton(mContext.getResources().getString(cancelBtTextId), onClickListener);
    }

    /**
     * Makes cancel visible even if it was hidden, sets its text, and replaces any earlier cancel
     * callback.
     */
    public void addCancelButton(String cancelBtText, View.OnClickListener onClickListener) {
        mCancelBt.setVisibility(View.VISIBLE);
        mCancelBt.setText(cancelBtText);
        mCancelOnClickListener = onClickListener;
    }

    public void addConfirmButton(int confirmBtTextId, View.OnClickListener onClickListener) {
        addConfirmButton(mContext.getResources().getString(confirmBtTextId), onClickListener);
    }

    /**
     * Makes confirm visible, sets its text, and replaces any earlier confirm callback. Passing
     * null leaves the button dismiss-only.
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

    /**
     * Hides cancel without touching confirm's margins, unlike removeCancelButton.
     */
    public void hideCancelButton() {
        mCancelBt.setVisibility(View.GONE);
    }

    /**
     * Installs the inflated root as the content view. The static helpers call it right after
     * show().
     */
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

    /**
     * Dismiss entry point shared by all three click handlers.
     */
    public void onDismiss() {
        this.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides cancel and copies confirm's right margin into its left margin so the lone button has
     * equal side spacing; for example, margins of 0 and 24 px become 24 and 24. Nothing is copied
     * unless the params carry margins. The params are edited in place, and the helpers call this
     * before show(), so the change applies at first layout.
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

    /**
     * getDimensionPixelOffset truncates the dimension to whole pixels (18.6 px becomes 18). The
     * value is applied in raw px units so it is not scaled again by density.
     */
    public void setConfirmTextSize(int textSizeId) {
        mConfirmBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(textSizeId));
    }

    public void setConfirmTextStyle(boolean isBold) {
        // defaultFromStyle returns the default family in bold or normal, so any custom typeface
        // already on confirm is replaced.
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
     * setCancelable takes the inverse. True blocks cancelling with the back key, and false lets
     * the back key cancel the dialog.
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
     * Stores the flag and applies either the bottom animation style or 0. The window null check
     * skips the call when there is no window.
     */
    public void setNeedAnimation(boolean isNeedAnimation) {
        mIsNeedAnimation = isNeedAnimation;
        int animationId = mIsNeedAnimation ? DIALOG_WINDOW_ANIMATION_STYLE : 0;
        final Window window = getWindow();
        if (null != window) {
            window.setWindowAnimations(animationId);
        }
    }

    /**
     * setCancelable(false) blocks both back-key cancelling and cancelling by touching outside the
     * dialog.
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
        final Window window = getWindow();
        if (null != window) {
            /*自动创建localwindow*/
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // A rejected window token is caught so the caller continues, and the user gets a
        // download-failure toast instead.
        try {
            super.show();
        } catch (WindowManager.BadTokenException badTokenException) {
            badTokenException.printStackTrace();
            ToastUtils.showToast(mContext, mContext.getString(R.string.ko_task_status_download_fail));
        }
        // Centers the window and stretches it to full screen; these calls also run after a caught
        // BadTokenException.
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

}
