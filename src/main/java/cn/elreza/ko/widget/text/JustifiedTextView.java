/*
 * Shows text, plain or HTML, justified on both sides by rendering it as a page in a WebView. init
 * reads the XML attributes into fields and builds an HTML template. Each setter updates one field
 * and calls reloadData, which fills the template with the current color, font size, line height
 * and text and loads the page again. Pixel sizes are divided by the screen density before they are
 * written into the CSS.
 */
package cn.elreza.ko.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.DeviceUtils;
import cn.elreza.ko.widget.R;

import java.util.Locale;

/**
 * web文字控件：把文字转换为HTML，以两端对齐方式显示
 */
public class JustifiedTextView extends WebView {

    private static final Logger LOG = Logger.getLogger(JustifiedTextView.class);
    private String mText;
    private int mTextColor;
    private int mBackgroundColor;
    private int mTextSize;
    private int mLineSpacing;
    private String mCore;
    private float mDensity;

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public JustifiedTextView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.JustifiedTextView);
        mText = typedArray.getString(R.styleable.JustifiedTextView_text);
        if (mText == null) {
            mText = "";
        }
        mTextColor = typedArray.getColor(R.styleable.JustifiedTextView_textColor, 0xff000000);
        mBackgroundColor = typedArray.getColor(R.styleable.JustifiedTextView_backgroundColor, 0);
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.JustifiedTextView_textSize, 12);
        // Stored as a full line height, the text size plus the extra spacing: 24px text with 6px
        // extra gives 30px.
        mLineSpacing = typedArray.getDimensionPixelSize(R.styleable.JustifiedTextView_lineSpacingExtra, 0) + mTextSize;
        typedArray.recycle();
        mDensity = DeviceUtils.getDensity(getContext());
        // The template has four placeholders, filled in reloadData in this order: rgba color
        // components, font size, line height and body text. The text is inserted as-is, so any
        // markup in it is rendered.
        mCore = new StringBuilder()
                .append("<html xmlns=\"http://www.w3.org/1999/xhtml\">")
                .append("<body style='text-align:justify;color:rgba(%s);font-size:%.2fpx;margin: 0px 0px 0px 0px; line-height: %.2fpx;'>%s</body>")
                .append("</html>")
                .toString();
        setFocusable(false);
        setWebChromeClient(new WebChromeClient() {
        });
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setSupportZoom(true);
        getSettings().setLoadWithOverviewMode(true);
        reloadData();
    }

    @SuppressLint("NewApi")
    private void reloadData() {
        // Example: a text size of 24px at density 2.0 gives font-size:12.00px, because %.2f keeps
        // two decimals.
        if (mText != null) {
            // CSS需要用点作小数分隔符，与系统语言无关
            loadDataWithBaseURL(
                    null,
                    String.format(Locale.US, mCore, toRgba(mTextColor), mTextSize / mDensity, mLineSpacing / mDensity,
                            mText), "text/html", "utf-8", null);
        }
        // Calls the base setter directly because the override below stores the color and calls
        // reloadData, which would recurse without end.
        super.setBackgroundColor(mBackgroundColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * 将android.graphics.Color（argb）格式转换为html（rgba）格式
     */
    private String toRgba(int color) {
        // 补足8位，alpha较小时toHexString会丢掉前导0
        String hex = String.format(Locale.US, "%08x", color);
        // [alpha,red,green,blue]
        String A = hex.substring(0, 2);
        String R = hex.substring(2, 4);
        String G = hex.substring(4, 6);
        String B = hex.substring(6, 8);
        int r = Integer.parseInt(R, 16);
        int g = Integer.parseInt(G, 16);
        int b = Integer.parseInt(B, 16);
        int a = Integer.parseInt(A, 16);
        // Example: 0x80ff0000 gives "80ff0000", so r=255, g=0, b=0 and alpha is 128/255, printed
        // as 0.502, which yields "255,0,0,0.502".
        return String.format(Locale.US, "%d,%d,%d,%.3f", r, g, b, a / 255f);
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        reloadData();
    }

    /**
     * 设置行间距
     * 
     * @param lineSpacingExtra the value in pixels
     */
    public void setLineSpacing(int lineSpacingExtra) {
        mLineSpacing = mTextSize + lineSpacingExtra;
        reloadData();
    }

    public void setText(String text) {
        // Null is stored as an empty string so the formatted page does not show the word "null".
        if (text == null) {
            mText = "";
        } else {
            mText = text;
        }
        reloadData();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        reloadData();
    }

    /**
     * 设置文字大小
     * 
     * @param size the size in pixels
     */
    public void setTextSize(int size) {
        // Only the font size changes here; the line height keeps the value last computed from the
        // old size.
        mTextSize = size;
        reloadData();
    }
}
