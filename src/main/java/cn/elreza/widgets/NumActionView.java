/*
 * Shows a six-digit counter built from NumActionItem children inflated from a layout, plus one
 * fixed separator item. A NumActionManager drives it: each animation frame's text goes through
 * setUpdateNum, which left-pads with zeros and writes one character per item. setUpdateNumWithInit
 * only sets the start value, and setUpdateNumWithAction animates from it to a new integer.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 数字递增式控件
 */
public class NumActionView extends LinearLayout {
	private static final int MAX_NUM_LENGTH = 6;
	//NumActionItem
	NumActionItem[] mNumActionItems = new NumActionItem[MAX_NUM_LENGTH];
	NumActionItem mNumActionItemDot;
	NumActionManager mNumActionManager;
	
	public NumActionView(Context context) {
		super(context);
		// 转化View并初始化数据操作
		initView(context);
		initData();
	}

	public NumActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// initView must run before initData, because initData immediately writes digits into the
		// items that initView looks up.
		initView(context);
		initData();
	}

	public NumActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		initData();
	}

	
	public void initData(){
		mNumActionManager = new NumActionManager();
		mNumActionManager.setNumActionManagerListener(new NumActionManager.NumActionManagerListener() {
			@Override
			public void onAnimationUpdate(String num) {
				setUpdateNum(num);
			}

            @Override
            public void onAnimationEnd() {

            }
        });
		// A new manager starts at 0, so the display begins as "000000".
		int fromNum = (int) (mNumActionManager.fromNumber);
		setUpdateNum(fromNum+"");
	}
	
	
	public void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_num_action_bg, this);
		mNumActionItems[0] = (NumActionItem) findViewById(R.id.num_action_1);
		mNumActionItems[1] = (NumActionItem) findViewById(R.id.num_action_2);
		mNumActionItems[2] = (NumActionItem) findViewById(R.id.num_action_3);
		mNumActionItems[3] = (NumActionItem) findViewById(R.id.num_action_4);
		mNumActionItems[4] = (NumActionItem) findViewById(R.id.num_action_5);
		mNumActionItems[5] = (NumActionItem) findViewById(R.id.num_action_6);
		mNumActionItemDot =(NumActionItem) findViewById(R.id.num_action_dot);
		// The separator item gets fixed text once and is never touched by setUpdateNum.
		mNumActionItemDot.setUpdateNum("，");
	}

	
	public void setUpdateNum(String num){
		//数字不够，补位后更新数字
		StringBuilder numS = new StringBuilder();
		// Left-pads with zeros to six characters, e.g. "42" becomes "000042"; longer input is not
		// padded.
		if(num.length()<MAX_NUM_LENGTH){
			for(int i=0;i<(MAX_NUM_LENGTH-num.length());i++)
				numS.append("0");
		}
		numS.append(num);
		num = numS.toString();
		// Only the first six characters are written, so a seven-character value shows its leftmost
		// six.
		for(int i=0;i<num.length()&&i<MAX_NUM_LENGTH;i++){
			mNumActionItems[i].setUpdateNum(num.charAt(i)+"");
		}
	}

	
	public void setUpdateNumWithAction(int num){
		mNumActionManager.withNumber(num).start();
	}
	
	/**
	 * Only the starting point changes; the display is not redrawn until an animation runs.
	 */
	public void setUpdateNumWithInit(int num){
		mNumActionManager.initFromNum(num);
	}

}
