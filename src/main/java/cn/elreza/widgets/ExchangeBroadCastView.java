/*
 * Announcement strip that inflates a layout and shows styled text in a single scrolling text view.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 滚动公告条
 */
public class ExchangeBroadCastView extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(ExchangeBroadCastView.class);
    private MarqueeTextView mMsgTv1;

    public ExchangeBroadCastView(Context context) {
        super(context);
        init();
    }

    public ExchangeBroadCastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExchangeBroadCastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_broadcast_view, this);
        // Cast to MarqueeTextView, so the layout must hold that type under this id.
        mMsgTv1 = (MarqueeTextView)findViewById(R.id.ko_home_broadcast_tv_msg1);
    }

    /**
     * Span styling in the builder, such as colors, is kept by the text view.
     */
    public void setText(SpannableStringBuilder builder) {
        mMsgTv1.setText(builder);
    }

}
