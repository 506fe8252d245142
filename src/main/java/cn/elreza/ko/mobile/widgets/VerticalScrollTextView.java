/*
 * A notice ticker built on ViewFlipper that flips vertically between one-line TextViews using
 * marquee in and out animations. Each notice line is a TextView child, and its text is kept in the
 * notices list so list index matches child index. startWithText breaks one long string into chunks
 * sized to a fixed width and adds a view per chunk. setScrollText only joins strings into a buffer
 * and predicts how many chunks that text would make. SwitchHandler later feeds that buffer into
 * startWithText, or stops flipping, in response to messages.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.elreza.ko.mobile.arenalibrary.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.android.util.common.LOG;

/**
 * 上下滚动
 */
public class VerticalScrollTextView extends ViewFlipper {
    /**
     * Message codes handled by SwitchHandler.
     */
    private static final int FLAG_START_AUTO_SCROLL = 1001;    // 开始翻页
    private static final int FLAG_STOP_AUTO_SCROLL = 1002;    // 停止翻页

    private Context mContext;
    private List<String> notices;
    private OnItemClickListener onItemClickListener;
    private int interval = 2000; // 默认2000毫秒翻页一次
    private int animDuration = 500; // 动画时长
    /**
     * Text size in sp, as the int overload of TextView.setTextSize interprets it.
     */
    private int textSize = 13;
    private int textColor = Color.WHITE;
    private int mTextCreatedCount = 0;
    private StringBuilder mScrollTextSb;

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private TextView createTextView(String text) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        return textView;
    }

    // region Init View
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;


        if (notices == null) {
            notices = new ArrayList<String>();
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalScrollTextView, defStyle, 0);
        interval = a.getInteger(R.styleable.VerticalScrollTextView_mvInterval, interval);

        // Animation durations are overridden only when the attribute is present; otherwise the
        // animation resources keep their own durations.
        boolean hasMvDuration = a.hasValue(R.styleable.VerticalScrollTextView_mvAnimDuration);
        animDuration = a.getInteger(R.styleable.VerticalScrollTextView_mvAnimDuration, animDuration);
        if (a.hasValue(R.styleable.VerticalScrollTextView_mvTextSize)) {
            // getDimension returns pixels. For example, 26 px at scaledDensity 2 becomes (26 / 2 +
            // 0.5) = 13 sp.
            textSize = (int) a.getDimension(R.styleable.VerticalScrollTextView_mvTextSize, textSize);
            // 如果这里不转换会显示过大的字体
            textSize = px2sp(mContext, textSize);
        }

        textColor = a.getColor(R.styleable.VerticalScrollTextView_mvTextColor, textColor);

        a.recycle();

        setFlipInterval(interval);
        Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_in);
        if (hasMvDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_out);
        if (hasMvDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);

    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 文字开始滚动的方法 根据宽度和字符数量计算出每行显示的字符的个数
     */
    private void startWithFixedWidth(String notice, int width) {

        // Characters per line are estimated as width in dp divided by text size. For example, 25
        // characters with 10 per line gives 25 / 10 + 1 = 3 lines: [0,10), [10,20) and [20,25).
        int len = notice.length();
        int widthPerTextView = px2dip(mContext, width); // 得到每个TextView宽度
        // 每行可显示的字符数:
        int numOfWordCount = widthPerTextView / textSize;
        // The zero-width check only runs after the division above.
        if (widthPerTextView == 0) {
            throw new RuntimeException("Please set MarqueeView width !");
        }
        if (len <= numOfWordCount) {
            // Each chunk is both stored in notices and given its own child view, keeping the two
            // aligned by index.
            notices.add(notice);
            addView(createTextView(notice));
        } else {
            int mod = len % numOfWordCount == 0 ? 0 : 1;
            int numberOfLine = len / numOfWordCount + mod;
            for (int i = 0; i < numberOfLine; i++) {
                int beginIndex = i * numOfWordCount;
                int endIndex = (i + 1) * numOfWordCount >= len ? len : (i + 1) * numOfWordCount;
                notices.add(notice.substring(beginIndex, endIndex));
                addView(createTextView(notice.substring(beginIndex, endIndex)));
            }
        }
        // Starts flipping only when more than one chunk exists.
        start();
    }

    /**
     * get the animation duration of view scroll one notice to other
     */
    public int getAnimDuration() {
        return animDuration;
    }

    /**
     * get message interval of pre and next notice
     */
    public int getInterval() {
        return interval;
    }

    public List<String> getNotices() {
        return notices;
    }

    public int getTextCreatedCount() {
        return mTextCreatedCount;
    }

    /**
     * 添加通知文字，并为每条通知创建 TextView
     */
    public void setNotice(List<String> view) {
        if (view != null) {
            if (notices == null) {
                notices = new ArrayList<String>();
            }

            // If every incoming string is already stored, nothing is appended. A partly
            // overlapping list is appended whole, including its repeats.
            if (!notices.containsAll(view)) {
                notices.addAll(view);
            }

            if (notices != null) {
                // Adds a view for each stored notice that has no view yet.
                for (int i = getChildCount(); i < notices.size(); i++) {
                    addView(createTextView(notices.get(i)));
                }
            }
        }
    }

    /**
     * 设置通知文字列表
     */
    public void setNotices(List<String> view) {
        // Replaces the list reference without creating or removing child views.
        this.notices = view;
    }

    /**
     * 该方法可设置(布局)点击相应事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setScrollText(ArrayList<String> listInfo) {
        if (listInfo == null || listInfo.size() == 0) {
            return;
        }

        // The buffer is emptied first, so each call counts and scrolls only its own text.
        if (mScrollTextSb == null) {
            mScrollTextSb = new StringBuilder();
        }
        mScrollTextSb.setLength(0);

        for (int index = 0; index < listInfo.size(); index++) {
            String text = listInfo.get(index);
            mScrollTextSb.append(text);
        }

        int len = mScrollTextSb.toString().length();
        int width = getResources().getDimensionPixelSize(R.dimen.ko_dimen_444px);
        int widthPerTextView = px2dip(mContext, width); // 得到每个TextView宽度
        // 每行可显示的字符数:
        int numOfWordCount = widthPerTextView / textSize;
        if (widthPerTextView == 0) {
            throw new RuntimeException("Please set MarqueeView width !");
        }
        if (len <= numOfWordCount) {
            setTextCreatedCount(1);
        } else {
            int mod = len % numOfWordCount == 0 ? 0 : 1;
            setTextCreatedCount((len / numOfWordCount + mod));
        }
    }

    public void setTextCreatedCount(int count) {
        mTextCreatedCount = count;
    }
    // endregion

    public boolean start() {
        // Returns false with nothing stored. With exactly one notice it returns true but leaves
        // the single view static.
        if (notices == null || notices.size() == 0) {
            LOG.d("  return false" );
            return false;
        }

        if (notices.size() > 1)
            startFlipping();

        return true;
    }


    public void startWithList() {
        // Passes the current list back to itself, so this only calls start.
        setNotices(notices);
        start();
    }

    public void startWithText(String noticeText) {
        if (!TextUtils.isEmpty(noticeText)) {
            int width = getResources().getDimensionPixelSize(R.dimen.ko_dimen_444px);
            startWithFixedWidth(noticeText, width);
        }
    }

    public void stop() {
        stopFlipping();
    }

    /**
     * 通过弱引用持有视图，避免 Handler 持有非静态的视图引用
     */
    public static class SwitchHandler extends Handler {
        /**
         * Because the reference is weak, messages that arrive after the view is collected are
         * dropped.
         */
        private WeakReference<VerticalScrollTextView> viewRef;

        public SwitchHandler(VerticalScrollTextView view) {
            viewRef = new WeakReference<VerticalScrollTextView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VerticalScrollTextView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    case FLAG_START_AUTO_SCROLL:
                        // The buffer exists only after a non-empty setScrollText call.
                        // startWithText adds new chunk views on each message instead of replacing
                        // the old ones.
                        if (view.mScrollTextSb != null) {
                            view.startWithText(view.mScrollTextSb.toString());
                        }
                        break;
                    case FLAG_STOP_AUTO_SCROLL:
                        view.stop();
                        break;
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }
}
