/*
 * A Dialog that shows a looping frame animation in one of three forms: big, small, or one with a
 * line of text. Each static factory first sets the shared static type and then builds the dialog
 * with a style and a layout, centers it, and sets how it can be cancelled. The new instance copies
 * that type when it is constructed. When the window focus changes, onWindowFocusChanged finds the
 * loading_image view, picks the animation for the type, sets it as the background and starts it.
 * The text form keeps its content_tips TextView so that setShankLoadingDialogContent can change
 * the text later. That factory returns null when the activity is null or finishing.
 */
package cn.elreza.ko.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import android.support.v4.content.ContextCompat;
import cn.elreza.ko.widget.R;

public class KOShankLoadingDialog extends Dialog {
    private static final Logger LOG = Logger.getLogger(KOShankLoadingDialog.class);

    private static final int TYPE_DIALOG_BIG = 0x2;
    private static final int TYPE_DIALOG_RACE = 0x3;

    /**
     * This field is static, so all instances share it. Each dialog copies it into mTypeDialog
     * when constructed, and that copy picks the animation in onWindowFocusChanged. A dialog
     * built only through a constructor takes whatever value was left, and 0 gives no animation.
     */
    private static int TYPE_DIALOG;
    /**
     * This initializer runs in each constructor right after super, so a factory has to set
     * TYPE_DIALOG before calling new. All three factories do this.
     */
    private int mTypeDialog = TYPE_DIALOG;
    private static final int TYPE_DIALOG_SMALL = 0x1;
    /**
     * The context is kept so that onWindowFocusChanged can load the animation drawables.
     */
    private Context mContext;

    private TextView mContentTip;

    public KOShankLoadingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public KOShankLoadingDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public static KOShankLoadingDialog createBig(Context context) {
        // When no flag is given, the dialog can be cancelled.
        return createBig(context, true);
    }

    public static KOShankLoadingDialog createBig(Context context, boolean cancelable) {
        TYPE_DIALOG = TYPE_DIALOG_BIG;
        KOShankLoadingDialog customProgressDialog = new KOShankLoadingDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.loading_big_shank_dialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.setCanceledOnTouchOutside(true);
        customProgressDialog.setCancelable(cancelable);
        return customProgressDialog;
    }

    public static KOShankLoadingDialog createRaceDialog(Activity activity, boolean cancelable, String content) {
        KOShankLoadingDialog customProgressDialog = null;
        // When this check fails the method returns null without changing TYPE_DIALOG, so callers
        // must check for null.
        if (activity != null && !activity.isFinishing()) {
            TYPE_DIALOG = TYPE_DIALOG_RACE;
            customProgressDialog = new KOShankLoadingDialog(activity, R.style.RaceProgressDialog);
            View contentView = View.inflate(activity, R.layout.loading_race_shank_dialog, null);
            // The TextView is taken from the inflated tree before setContentView, so the
            // setShankLoadingDialogContent call below can already set its text.
            customProgressDialog.mContentTip = (TextView) contentView.findViewById(R.id.content_tips);
            Window window = customProgressDialog.getWindow();
            WindowManager.LayoutParams layoutParams = customProgressDialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            // The window size is fixed to these two dimension resources and does not follow the
            // content.
            layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.ko_dimen_600px);
            layoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.ko_dimen_350px);
            window.setAttributes(layoutParams);
            customProgressDialog.setShankLoadingDialogContent(content);
            customProgressDialog.setContentView(contentView);
            customProgressDialog.setCanceledOnTouchOutside(true);
            customProgressDialog.setCancelable(cancelable);
        }
        return customProgressDialog;
    }

    public static KOShankLoadingDialog createSmall(Context context) {
        return createSmall(context, true);
    }

    public static KOShankLoadingDialog createSmall(Context context, boolean cancelable) {
        TYPE_DIALOG = TYPE_DIALOG_SMALL;
        KOShankLoadingDialog customProgressDialog = new KOShankLoadingDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.loading_small_shank_dialog);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        customProgressDialog.setCanceledOnTouchOutside(true);
        customProgressDialog.setCancelable(cancelable);
        return customProgressDialog;
    }

    /**
     * hasFocus is not read, so both gaining and losing focus set the drawable and start the
     * animation again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The layout set by the factory must contain an ImageView with id loading_image. For any
        // type other than the three listed, the method returns before it uses the view.
        ImageView loadingImageView = (ImageView) findViewById(R.id.loading_image);
        AnimationDrawable mAnimDrawable = null;
        if (mTypeDialog == TYPE_DIALOG_BIG) {
            mAnimDrawable = (AnimationDrawable) ContextCompat.getDrawable(mContext, R.drawable.loading_big_shank);
        } else if (mTypeDialog == TYPE_DIALOG_SMALL) {
            mAnimDrawable = (AnimationDrawable) ContextCompat.getDrawable(mContext, R.drawable.loading_small_shank);
        } else if (mTypeDialog == TYPE_DIALOG_RACE) {
            mAnimDrawable = (AnimationDrawable) ContextCompat.getDrawable(mContext, R.drawable.loading_race_shank);
        } else {
            return;
        }

        loadingImageView.setBackgroundDrawable(mAnimDrawable);
        // 开始动画播放
        mAnimDrawable.start();
    }

    public void setShankLoadingDialogContent(String msg) {
        // Only the text form sets mContentTip, so on the big and small dialogs this call does
        // nothing.
        if (mContentTip != null) {
            mContentTip.setText(msg);
        }
    }
}
