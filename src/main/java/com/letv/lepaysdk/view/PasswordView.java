/*
 * Shows numeric password entry as a row of circles instead of digits: gray placeholders, with a
 * dark circle drawn over each digit typed. The constructors set defaults and init then applies the
 * dimen resource and any XML attributes. onSizeChanged supplies the size that onDraw divides into
 * cells. onTextChanged copies the text into mPassword, redraws, and notifies the listener when the
 * set length is reached; backspace trims both mPassword and the underlying text. onDraw never
 * calls super, so the EditText's own digits are not painted.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * ClassName: PasswordView <br/>
 * Description: 密码 EditText <br/>
 */
public class PasswordView extends EditText {

    /**
     * Values from the XML attribute outside 4..6 are replaced by 6. This sets both the cell width
     * and the length that counts as complete.
     */
    private int mPasswordLength;//密码的长度
    /**
     * Overwritten in init by the dimen resource, so the value 16 set in the constructor does not
     * survive construction.
     */
    private int mCircleRadius;//实心圆的半径
    private int mCircleNonePwdColor;//无密码时小圆的颜色，通常为灰色
    private int mCircleHasPwdColor;//有密码时小圆的颜色，通常为黑色

    private static final int DEFAULT_PASSWORD_SIZE = 6;//默认密码的个数
    private static final int DEFAULT_PASSWORD_RADIUS = 16;//默认的实心圆的半径 Dip
    private static final int DEFAULT_PASSWORD_LINE = 1;//默认的行数

    /**
     * Starts as an empty string so that the length checks in backspace and onDraw work before any
     * input.
     */
    private String mPassword;//保存当前输入的密码
    private Paint mTextPaint;//画笔

    /**
     * Stay 0 until onSizeChanged, so a draw before layout puts every circle at x = 0, y = 0.
     */
    int mWidth;//控件的宽度
    int mHeight;//控件的高度

    private OnPasswordCompletedListener listener;//密码输入完成的回调

    public PasswordView (Context context) {
        super(context);
        mPasswordLength = DEFAULT_PASSWORD_SIZE;
        mCircleNonePwdColor = 0xffDFDFDF;
        mCircleHasPwdColor = 0xff000000;
        mCircleRadius = DEFAULT_PASSWORD_RADIUS;
        mPassword = "";
        mWidth = 0;
        mHeight = 0;
        init(context, null, 0);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPasswordLength = DEFAULT_PASSWORD_SIZE;
        mCircleNonePwdColor = 0xffDFDFDF;
        mCircleHasPwdColor = 0xff000000;
        mCircleRadius = DEFAULT_PASSWORD_RADIUS;
        mPassword = "";
        mWidth = 0;
        mHeight = 0;
        init(context, attrs, 0);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPasswordLength = DEFAULT_PASSWORD_SIZE;
        mCircleNonePwdColor = 0xffDFDFDF;
        mCircleHasPwdColor = 0xff000000;
        mCircleRadius = DEFAULT_PASSWORD_RADIUS;
        mPassword = "";
        mWidth = 0;
        mHeight = 0;
        init(context, attrs, defStyle);
    }

    /**
     * 初始化的样式
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        setDefaultParam();

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // The dimen resource replaces the constructor default unconditionally; a circle_radius
        // attribute handled in the loop below can still override it.
        mCircleRadius = context.getResources().getDimensionPixelSize(ResourceUtil.getDimenResource(context, "lepay_passwrodview_size"));
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context, "PasswordView"), defStyle, 0);

        // getIndexCount lists only the attributes actually set, so any attribute left unset keeps
        // its earlier value; each index is matched against styleable ids looked up by name.
        final int N = ta.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = ta.getIndex(i);
            if (attr == ResourceUtil.getStyleable(context, "PasswordView_password_length")) {
                mPasswordLength = ta.getInt(attr, DEFAULT_PASSWORD_SIZE);
                // For example, a length of 8 or 3 becomes 6, while 5 is kept.
                if (mPasswordLength < 4 || mPasswordLength > 6) {
                    mPasswordLength = 6;
                }
            } else if(attr == ResourceUtil.getStyleable(context, "PasswordView_circle_radius")) {
                mCircleRadius = ta.getDimensionPixelSize(attr, (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PASSWORD_RADIUS, getResources().getDisplayMetrics()));
            } else if(attr == ResourceUtil.getStyleable(context, "PasswordView_none_pwd_color")) {
                mCircleNonePwdColor = ta.getColor(attr, 0xff888888);
            } else if(attr == ResourceUtil.getStyleable(context, "PasswordView_has_pwd_color")) {
                mCircleHasPwdColor = ta.getColor(attr, 0xff000000);
            }
        }
        // The TypedArray is returned to the system once all attributes have been read; none can be
        // read after this.
        ta.recycle();
    }

    /**
     * 设置当前控件的默认参数
     */
    private void setDefaultParam() {
        //将编辑框设置为一行，并且指定最大的行数
        setGravity(Gravity.CENTER_VERTICAL);
        // One line only, so the circles are centered in a single row.
        setLines(DEFAULT_PASSWORD_LINE);
        setMaxLines(DEFAULT_PASSWORD_LINE);

        //设置密码框为输入类型为数字
        setInputType(InputType.TYPE_CLASS_NUMBER);

        // Removes the EditText background so that only the drawn circles show.
        setBackgroundDrawable(null);
    }

    /**
     * 去掉最后一位密码(退格功能的实现)
     */
    public void backspace() {
        // This does nothing when the password is empty. The EditText's own text is cut to match
        // mPassword, so the next digit typed follows the shortened password.
        if(mPassword.length() > 0) {
            mPassword = mPassword.substring(0, mPassword.length() - 1);
            getText().delete(mPassword.length(), getText().length());
            invalidate();
        }
    }

    /**
     * 在控件上画密码的占位符
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a width of 600 with a length of 6 gives cells 100 px wide, and circle i is
        // centered at 100*i + 50, at half the height.
        float cellWidth = (1.0f * mWidth) / mPasswordLength;// 单元格的宽度

        // 画密码小点
        mTextPaint.setColor(mCircleNonePwdColor);
        for(int i = 0; i < 6; i++) {
            canvas.drawCircle(cellWidth * i + cellWidth / 2, mHeight / 2, mCircleRadius, mTextPaint);
        }

        // The filled circles are drawn after the gray ones, covering the first mPassword.length()
        // cells.
        mTextPaint.setColor(mCircleHasPwdColor);
        for(int i = 0; i < mPassword.length(); i++) {
            canvas.drawCircle(cellWidth * i + cellWidth / 2, mHeight / 2, mCircleRadius, mTextPaint);
        }
    }

    /**
     * 确定控件的宽度和高度
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // These sizes are what onDraw uses, so the layout must run before the circles land in the
        // right places.
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * 在文字改变后调用
     * @param text
     * @param start
     * @param lengthBefore
     * @param lengthAfter
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if(text != null) {
            // Text longer than the password length returns early, without calling super or
            // changing mPassword, so the dots and completion state stay as they were.
            if(text.length() > mPasswordLength) {
                return;
            }

            super.onTextChanged(text, start, lengthBefore, lengthAfter);

            mPassword = text.toString();

            //如果一次输入的密码长度正好是密码输入的长度，就会回调该方法
            if(mPassword.length() == mPasswordLength) {
                if(listener != null) {
                    listener.onCompleted(mPassword.toString());
                }
            }

            invalidate();
        }
    }

    /**
     * 设置密码输入完成的监听器
     * @param listener
     */
    public void setOnPasswordCompletedListener(OnPasswordCompletedListener listener) {
        // Replaces any previous listener; passing null stops the completion calls.
        this.listener = listener;
    }

    /**
     * 定义密码输入完成的回调接口
     */
    public interface OnPasswordCompletedListener {

        /**
         * 当密码输入完成时调用
         * @param password
         */
        public void onCompleted(String password);
    }
}
