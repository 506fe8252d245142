/*
 * Compound view that inflates the view_xx_tip layout into itself and exposes one setter for the
 * text of its title TextView.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;

public class XXTipView extends RelativeLayout {

	private TextView mXXTipTitle = null;

	public XXTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public XXTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XXTipView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Every constructor calls this, so the title reference is set before setXXTipTitleText can be
	 * used; the inflated layout is attached with this RelativeLayout as its parent.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_xx_tip, this);
		// 获取XX View
		mXXTipTitle = (TextView) findViewById(R.id.xx_tip_title);
	}

	/**
	 * 设置XX提示View的内容
	 * 
	 * @param content
	 */
	public void setXXTipTitleText(String content) {
		mXXTipTitle.setText(content);
	}

}
