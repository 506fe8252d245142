/*
 * Tip dialog tied to an Activity, with title, message, confirm and cancel buttons and a close
 * button, inflated from its own layout. As in the prompt dialog, the layout appears only after
 * initView(), button clicks dismiss before calling the stored listener, and show() stretches the
 * window to fill the screen. Unlike it, the close button is always wired and only dismisses, no
 * window animation is set at construction, and show() sets no gravity.
 */
package cn.elreza.ko.tv.dialogs;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class TipsDialog extends KoTvBaseDialog {
    private static final Logger LOG = Logger.getLogger(PromptDialog.class);
    private static final int DIALOG_WINDOW_ANIMATION_STYLE = R.style.dialogBottomAnimStyle;
    private View mRootView;
    private Button mConfirmBt;
    private Button mCancelBt;
    private TextView mMessageTv;
    private TextView mTitleTv;
    private Activity mContext;
    private View.OnClickListener mConfirmOnClickListener;
    private View.OnClickListener mCancelOnClickListener;
    private boolean mIsNeedAnimation = false;
    private Boolean mInterruptBackKey = false;

    public TipsDialog(Activity context) {
        // Falls back to the platform translucent, no-title theme.
        this(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public TipsDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // The unattached layout root; initView() makes it the window content.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.ko_tips_dialog2, null, true);
        mConfirmBt = (Button) mRootView.findViewById(R.id.ko_tips_dialog_btn_confirm);
        mCancelBt = (Button) mRootView.findViewById(R.id.ko_tips_dialog_btn_cancel);
        mMessageTv = (TextView) mRootView.findViewById(R.id.ko_tips_dialog_tv_message);
        mTitleTv = (TextView) mRootView.findViewById(R.id.ko_tips_dialog_tv_title);

        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, then the optional listener; with no listener the button
                // just closes.
                onDismiss();
                if (null != mCancelOnClickListener) {
                    mCancelOnClickListener.onClick(v);
                }
            }
        });

        mConfirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
                if (null != mConfirmOnClickListener) {
                    mConfirmOnClickListener.onClick(v);
                }
            }
        });

        Button close = (Button) mRootView.findViewById(R.id.ko_tips_dialog_btn_close);
        // Close dismisses without running either button listener.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });

    }

    public void addCancelButton(int textId, View.OnClickListener clickListener) {
        // Text is resolved through the Activity's resources, then passed to the String overload.
        addCancelButton(mContext.getResources().getString(textId), clickListener);
    }

    public void addCancelButton(String text, View.OnClickListener clickListener) {
        mCancelBt.setVisibility(View.VISIBLE);
        mCancelBt.setText(text);
        // Later calls replace the stored listener.
        mCancelOnClickListener = clickListener;
    }

    public void addConfirmButton(int textId, View.OnClickListener clickListener) {
        addConfirmButton(mContext.getResources().getString(textId), clickListener);
    }

    public void addConfirmButton(String text, View.OnClickListener clickListener) {
        mConfirmBt.setVisibility(View.VISIBLE);
        mConfirmBt.setText(text);
        mConfirmOnClickListener = clickListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void hideCancelButton() {
        mCancelBt.setVisibility(View.GONE);
    }

    public void initView() {
        setContentView(mRootView);
    }

    public void onDismiss() {
        dismiss();
    }

    public void removeCancelButton(){
        // Besides hiding cancel, copies the confirm button's right margin to its left; the params
        // change in place and show on the next layout pass.
        mCancelBt.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = mConfirmBt.getLayoutParams();
        if(lp instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = mlp.rightMargin;

        }
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    public void setConfirmTextSize(int resId) {
        // Whole pixels from the dimension are applied as px, e.g. 20dp at density 2.0 gives 40px.
        mConfirmBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(resId));
    }

    public void setConfirmTextStyle(boolean bold) {
        Typeface typeface = Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL);
        mConfirmBt.setTypeface(typeface);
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
     * Cancelable takes the inverse of the argument. Passing null throws NullPointerException on
     * unboxing.
     */
    public void setInterruptBackKey(Boolean interrupt) {
        mInterruptBackKey = interrupt;
        setCancelable(!interrupt);
    }

    public void setMessage(int textId) {
        mMessageTv.setText(textId);
    }

    public void setMessage(SpannableStringBuilder info) {
        mMessageTv.setText(info);
    }

    public void setMessage(String message) {
        mMessageTv.setText(message);
    }

    public void setNeedAnimation(boolean needAnimation) {
        this.mIsNeedAnimation = needAnimation;
        // Nothing in this class calls this, so window animations stay as the theme sets them until
        // a caller does.
        int animationStyle = mIsNeedAnimation ? DIALOG_WINDOW_ANIMATION_STYLE : 0;
        getWindow().setWindowAnimations(animationStyle);
    }

    /**
     * 禁止通过返回键或点击外部取消对话框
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
        // Title overloads write to the layout's title view rather than the window title.
        mTitleTv.setText(title);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setTitleDrawble(int left, int top, int right, int bottom) {
        mTitleTv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (null != window) {
            // The size is set after the base show(), which may have skipped showing for a
            // finishing or destroyed Activity.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}
