/*
 * Shows a six-digit odometer-style counter made of NumberRollView children laid out horizontally.
 * setNum resets every digit, places the number's last six digits right-aligned, and starts the
 * units digit looping. Each digit view calls back a NumberResetListener. The units listener
 * advances the running count mNum, and any digit that wraps to 0 steps the digit to its left once,
 * so carries ripple leftward. Counting stops once mNum passes MAX_NUM.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞滚动 群控件
 *
 */
public class NumberRollGroup extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(NumberRollGroup.class);
    private static final int MAX_LENGTH = 6;
    /**
     * addNum compares against this after incrementing, so starting from 599999 the units loop
     * stops on the step that makes mNum 600001.
     */
    private static final int MAX_NUM = 600000;
    private long mNum;
    private long mOriginalNum;
    private List<NumberRollView> mNumberViews = new ArrayList<NumberRollView>();

    public NumberRollGroup(Context context) {
        super(context);
        init(context);
    }

    public NumberRollGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberRollGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     *	累计数值，超过上限时停止个位动画
     */
    private void addNum(){
    	mNum++;

    	if(mNum>MAX_NUM) {
    		mNumberViews.get(5).stopNumAnim();
    	}
    }
    
    
    private void init(Context context) {
    	setOrientation(HORIZONTAL);
    	initView(context);
	}
    
	private void initView(Context context) {
		if(context==null)
			return;
		
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every digit but the units digit gets this right margin; the units view is added with
		// default params.
		layoutParams.rightMargin=context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_6px);	
    	for(int i=0;i< MAX_LENGTH;i++){
    		NumberRollView numberRollView = new NumberRollView(context);
    		mNumberViews.add(numberRollView);
    		numberRollView.setNum(0);
    		//设置数字新值监听器
    		numberRollView.setOnNumberResetListener(new NumberResetListener(i));
    		//个位不需要右边距
    		if(i==(MAX_LENGTH-1))
    			addView(numberRollView);
    		else{
    			addView(numberRollView,layoutParams);
    		}
    	}
    	
	}

    /**
     * Each view gets a listener that knows its own index, so a wrap to 0 can carry into index-1.
     * Index 5 is the units digit.
     */
    public class NumberResetListener implements NumberRollView.onNumberChangedListener {
        private int mIndex;

        public NumberResetListener(int index) {
            mIndex = index;
        }

		@Override
		public void onNumberChanged(int number) {
			//只让个位数的自加
			if(mIndex==5) {
				addNum();
			}
			// A digit reaching 0 means it wrapped from 9, e.g. units 9→0 triggers one step on the
			// tens view.
			if(number==0) {
				intoBit(mIndex);
			}
		}
    }

    private boolean isSameNum(long num) {
    	return mOriginalNum==num;
	}

    /**进位
     * 结果，index-1 位自加
     * @param index
     */
    private void intoBit(int index) {
        // The leftmost digit has nothing to carry into, so an overflow there just wraps.
        if(index<=0) {
            return;
        }
        mNumberViews.get(index-1).startNumAnim();
    }

    /**
     * For 1234, j starts at 2 and views 2 to 5 get 1, 2, 3, 4. Views 0 and 1 are set to 0.
     */
    public void setNum(long num) {
    	mOriginalNum = num;
        for(int i=MAX_LENGTH-1;i>=0;i--) {
            mNumberViews.get(i).stopNumAnim();
            mNumberViews.get(i).setNum(0);
        }
        mNum = mOriginalNum;
        String s = String.valueOf(num);
        // For numbers longer than six digits, i skips the leading characters, so 1234567 shows
        // 234567 with j starting at 0.
        for(int i=Math.max(0, s.length()-MAX_LENGTH), j=Math.max(0, MAX_LENGTH-s.length());i<s.length()&&j<MAX_LENGTH;i++,j++) {
            s = String.valueOf(mOriginalNum);
            String n = String.valueOf(s.charAt(i));
            mNumberViews.get(j).setNum(Integer.parseInt(n));
        }
    	// Only the units digit loops; the others move only through carries.
    	mNumberViews.get(5).startNumAnim(true);  
    }
}
