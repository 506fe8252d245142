/*
 * Confirm/cancel prompt dialog built from one inflated layout with title, message, two buttons, an
 * optional checkbox, a close control and a top image. The constructor inflates the layout and
 * wires the widgets, but the layout becomes the window content only when initView() is called, so
 * callers need initView() before show(). Button clicks dismiss first and then call whichever
 * listener the matching add*Button method stored; the checkbox forwards to its stored listener.
 * show() centers the window and stretches it to fill the screen after the base class has handled
 * showing.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class PromptDialog extends KoTvBaseDialog {
    private static final Logger LOG = Logger.getLogger(PromptDialog.class);
    private static final int DIALOG_WINDOW_ANIMATION_STYLE = R.style.dialogBottomAnimStyle;
    private View mRootView;
    private Button mConfirmBt;
    private Button mCancelBt;
    private TextView mMessageTv;
    private TextView mTitleTv;
    private Context mContext;
    private View.OnClickListener mConfirmOnClickListener;
    private View.OnClickListener mCancelOnClickListener;
    private final CheckBox mCheckbox;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    private boolean mIsNeedAnimation = false;
    private Boolean mInterruptBackKey = false;
    private View mClose;
    private ImageView mTopimageView;

    public PromptDialog(Context context) {
        // Falls back to the PromptDialog theme.
        this(context, R.style.PromptDialog);
    }

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // With a null parent the attach flag has no effect; the unattached layout root is kept for
        // initView().
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.ko_prompt_dialog, null, true);
        mConfirmBt = (Button) mRootView.findViewById(R.id.prompt_dialog_bt_confirm);
        mCancelBt = (Button) mRootView.findViewById(R.id.prompt_dialog_bt_cancel);
        mCheckbox = (CheckBox) mRootView.findViewById(R.id.prompt_dialog_checkbox);
        mMessageTv = (TextView) mRootView.findViewById(R.id.prompt_dialog_tv_message);
        mTitleTv = (TextView) mRootView.findViewById(R.id.prompt_dialog_tv_title);
        mClose = mRootView.findViewById(R.id.ko_user_info_iv_close_lyt);
        mTopimageView = (ImageView) mRootView.findViewById(R.id.top_image);
        // 默认初始化值设置
        mClose.setVisibility(View.GONE);
        // Turns on the bottom window animation by default; setNeedAnimation(false) clears it. The
        // close control stays hidden until showCloseView().
        setNeedAnimation(true);

        mCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener runs after dismiss() has been
                // called; a null listener leaves a button that only closes.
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

        // Reads the listener at change time, so addCheckbox can set it any time after
        // construction.
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (null != mOnCheckedChangeListener) {
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    public void addCancelButton(int textId, View.OnClickListener clickListener) {
        // Resolves the string through the constructor's context, then uses the String overload.
        addCancelButton(mContext.getResources().getString(textId), clickListener);
    }

    public void addCancelButton(String text, View.OnClickListener clickListener) {
        mCancelBt.setVisibility(View.VISIBLE);
        mCancelBt.setText(text);
        // Each call replaces the previous listener.
        mCancelOnClickListener = clickListener;
    }

    public void addCheckbox(int textId, CompoundButton.OnCheckedChangeListener clickListener) {
        addCheckbox(mContext.getResources().getString(textId), clickListener);
    }

    public void addCheckbox(String text, CompoundButton.OnCheckedChangeListener clickListener) {
        mCheckbox.setVisibility(View.VISIBLE);
        mCheckbox.setText(text);
        mOnCheckedChangeListener = clickListener;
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

    public void hideDialogTitle() {
        // INVISIBLE keeps the title's space in the layout, unlike the GONE used for the cancel
        // button.
        mTitleTv.setVisibility(View.INVISIBLE);
    }

    public void initView() {
        // Must run before show() for the inflated widgets to appear in the window.
        setContentView(mRootView);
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
        // Both button handlers route through here; the close control calls dismiss() directly
        // instead.
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void removeCancelButton(){
        // Unlike hideCancelButton, also copies the confirm button's right margin to its left; the
        // params object is changed in place and takes effect on the next layout pass.
        mCancelBt.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = mConfirmBt.getLayoutParams();
        if(lp instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = mlp.rightMargin;

        }
    }

    public void setCancelButtonBackground(int resid) {
        mCancelBt.setBackgroundResource(resid);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    public void setConfirmTextSize(int resId) {
        // The dimension is converted to whole pixels and applied as px, so no further scaling
        // happens; e.g. a 20dp dimension at density 2.0 gives 40px.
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
        // Style 0 turns window animations off; the null check covers a dialog that has no window.
        int animationStyle = mIsNeedAnimation ? DIALOG_WINDOW_ANIMATION_STYLE : 0;
        Window window = getWindow();
        if (null != window) {
            window.setWindowAnimations(animationStyle);
        }
    }

    /**
     * 禁止通过返回键或点击外部取消对话框
     */
    public void setOutsideWindowTouchInvalid() {
        setCancelable(false);
    }

    @Override
    public void setTitle(int titleId) {
        // All title overloads write to the layout's own title view, not the window title bar.
        mTitleTv.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setTitleDrawble(int left, int top, int right, int bottom) {
        // Arguments are drawable resource IDs; 0 leaves that side empty.
        mTitleTv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setTopimageViewBg(int resid) {
        // Only positive IDs show the image; 0 or a negative value leaves its visibility and
        // background as they were.
        if (resid > 0) {
            mTopimageView.setVisibility(View.VISIBLE);
            mTopimageView.setBackgroundResource(resid);
        }
    }

    @Override
    public void show() {
        // Gravity and size are applied after the base show(), and are applied even when the base
        // skipped showing for a finished host.
        super.show();
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.CENTER);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void showCloseView() {
        mClose.setVisibility(View.VISIBLE);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls dismiss() directly, so neither button listener runs.
                dismiss();
            }
        });
    }
}
