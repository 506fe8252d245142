/*
 * A small layout that shows a number in a text view; setUpdateNum replaces that text with the
 * given string.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;

public class NumActionItem extends LinearLayout{
	private TextView mAction_num;

	public NumActionItem(Context context) {
		super(context);
		initView(context);
	}
	
	public NumActionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NumActionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		
		LayoutInflater.from(context).inflate(R.layout.item_num_action_bg, this);
		mAction_num = (TextView) findViewById(R.id.num_action_num);
	}
	
	/**
	 * The string is shown exactly as given, with no parsing or formatting.
	 */
	public void setUpdateNum(String num){
		mAction_num.setText(num);
	}
	
}
