/*
 * A divider line with a caption, inflated from a layout. The caption comes from the lineTextName
 * XML attribute, or later from setText.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;

/**
 *
 * 带分割线的文本显示,用于设置ListView里面Header的TITLE
 *
 */
public class LineWithTextView extends RelativeLayout {
    private TextView mTextView;

    public LineWithTextView(Context context) {
        super(context);
        init(context,null,0);
    }

    public LineWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,0);
    }

    public LineWithTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    private void init(Context context,AttributeSet attrs,int defStyle)
    {
        LayoutInflater.from(context).inflate(R.layout.line_with_text_view,this);
        mTextView = (TextView)findViewById(R.id.text_tv);

        // Reads lineTextName from the XML attributes, with defStyle used as the default style
        // attribute.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.LineWithTextView,defStyle,0);
        String lineTextName = ta.getString(R.styleable.LineWithTextView_lineTextName);
        // Recycled once the value is read; the string in lineTextName stays usable.
        ta.recycle();
        // A missing attribute reads as null, in which case the caption from the layout is kept.
        if(lineTextName !=null){
            mTextView.setText(lineTextName);
        }
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
