/*
 * Button-like frame that stacks a background image, a front image, a label and a round progress
 * bar from one inflated layout. Construction inflates the layout, reads optional XML attributes
 * into fields, and initView copies any that were set onto the child views. While the button is
 * pressed, the background image is shown. setFrontImageView and setText change the front image and
 * label later.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;

public class BGButton extends FrameLayout {
    private String text;
    /**
     * Defaults in pixels; the XML attributes may replace them in initAttrs.
     */
    private int mWidth = 50;
    private int mHeight = 50;

    private TextView textView;
    protected ImageView back_imageView, front_imageView;
    protected FrameLayout mProgressLyt;
    protected RoundProgressBar mProgressBar;
    private Drawable frontDrawable, backDrawable;

    public BGButton(Context context) {
        super(context);
        initAttrs(null);
    }

    public BGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public BGButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        // Inflation must come first: every findViewById below and initView depend on the children
        // it adds.
        LayoutInflater.from(getContext()).inflate(R.layout.bg_button, this);
        front_imageView = (ImageView) findViewById(R.id.front_img);
        back_imageView = (ImageView) findViewById(R.id.back_bg);
        textView = (TextView) findViewById(R.id.bgbutton_text);

        mProgressBar = (RoundProgressBar) findViewById(R.id.front_progressbar);//progressBar
        mProgressLyt = (FrameLayout) findViewById(R.id.front_progress_lyt);
        // The progress bar is set not to draw its progress as text.
        mProgressBar.setNeedDrawTextProgress(false);

        // Being clickable makes super.onTouchEvent return true for ACTION_DOWN, so this view keeps
        // getting the UP or CANCEL event that hides the background image again.
        setClickable(true);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BGButton);
            // getDimension returns pixels as a float; the fallback 50 is already in pixels, and
            // the cast truncates any fraction.
            mWidth = (int) a.getDimension(R.styleable.BGButton_front_img_width, 50);
            mHeight = (int) a.getDimension(R.styleable.BGButton_front_img_height, 50);

            text = a.getString(R.styleable.BGButton_textvalue);
            frontDrawable = a.getDrawable(R.styleable.BGButton_front_img_drawable);
            backDrawable = a.getDrawable(R.styleable.BGButton_back_img_drawable);
            a.recycle();
        }
        initView();
    }

    /**
     * Only attributes that were set overwrite the layout's own images and text; with null attrs
     * all three fields stay null and nothing changes.
     */
    private void initView() {
        if (frontDrawable != null) {
            front_imageView.setImageDrawable(frontDrawable);
        }
        if (backDrawable != null) {
            back_imageView.setImageDrawable(backDrawable);
        }
        if (text != null) {
            textView.setText(text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down shows the pressed background; up and cancel both hide it. Other actions leave it as
        // is, and every event still goes on to FrameLayout for click handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                back_imageView.setVisibility(VISIBLE);
                break;
            case MotionEvent.ACTION_CANCEL:
                back_imageView.setVisibility(INVISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                back_imageView.setVisibility(INVISIBLE);
                break;

        }
        return super.onTouchEvent(event);
    }

    public void setFrontImageView(int res) {
        Drawable drawable;
        // The two-argument getDrawable exists from API 21 and takes a theme, here none; older
        // versions use the one-argument form. An unknown id makes getDrawable throw rather than
        // return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(res, null);
        } else {
            drawable = getResources().getDrawable(res);
        }
        if (drawable != null) {
            front_imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Null is ignored, so the current label stays; an empty string does clear it.
     */
    public void setText(String value) {
        if (value != null) {
            textView.setText(value);
        }
    }

}
