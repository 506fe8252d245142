/*
 * Shows one digit that rolls to the next value by sliding the old text out the top and the new
 * text in from the bottom, using two stacked TextViews. addNum computes the next digit (9 wraps to
 * 0), notifies the listener, and plays both animations. In loop mode the end of the incoming
 * animation posts a delayed message to LoopHandler, which calls addNum again, so the digit keeps
 * counting until stopNumAnim clears the flag and pending messages.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

import java.lang.ref.WeakReference;

public class NumberRollView extends FrameLayout {

    private static final Logger LOG = Logger.getLogger(NumberRollView.class);

    private static final int MSG_EMPTY_WHAT = 1;

    private TextView mNumTv1;
    private TextView mNumTv2;
    private FrameLayout mNumLyt1;
    Animation mTopOut;
    Animation mBottomIn;
    /**
     * Selects which TextView changeView makes visible; init sets it to the first.
     */
    private int mCurrentViewIndex;
    private static  final  int TYPE_CURRENT_INDEX_1 = 1;
    private static  final  int TYPE_CURRENT_INDEX_2 = 2;

    private int mCurrentNum = 0;
    private boolean mIsLoopModel = false;
    private long mAnimDuration = 800L;
    /**
     * Pause between the end of one roll and the start of the next in loop mode.
     */
    private static final long ANIM_INTERVAL_TIME = 500l;
    private LoopHandler mHandler = null;
    private onNumberChangedListener mOnNumberChangedListener;

    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public  void  onAnimationEnd(Animation animation){
            // Scheduling the next step here, rather than in addNum, keeps steps from overlapping:
            // each step waits for the previous slide-in to finish plus the interval.
            if(mIsLoopModel){
                mHandler.sendEmptyMessageDelayed(MSG_EMPTY_WHAT, ANIM_INTERVAL_TIME);
            }
        }
    };
    public NumberRollView(Context context) {
        super(context);
        init(context);
    }

    public NumberRollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberRollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void changeView(){
          switch (mCurrentViewIndex){
              case  TYPE_CURRENT_INDEX_1:
                  mNumTv1.setVisibility(VISIBLE);
                  break;
              case TYPE_CURRENT_INDEX_2:
                  mNumTv2.setVisibility(VISIBLE);
                  break;
          }
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.number_roll_view, this, true);
        mNumLyt1 = (FrameLayout) findViewById(R.id.number_roll_lyt1);
        mNumTv1 = (TextView) findViewById(R.id.number_roll_tv_1);
        mNumTv2 = (TextView) findViewById(R.id.number_roll_tv_2);
        mBottomIn = AnimationUtils.loadAnimation(context,R.anim.ko_bottom_in);
        mTopOut = AnimationUtils.loadAnimation(context,R.anim.ko_top_out);
        mBottomIn.setDuration(mAnimDuration);
        mTopOut.setDuration(mAnimDuration);
        mNumTv1.setVisibility(VISIBLE);
        mNumTv2.setText("");
        mNumTv1.setText(""+mCurrentNum);
        mCurrentViewIndex = TYPE_CURRENT_INDEX_1;
        changeView();
    }


    /**
     * Works from mCurrentNum: the first view shows the old digit and leaves, the second shows the
     * new digit and enters, then mCurrentNum is updated, e.g. 7 animates to 8 and 9 animates to 0.
     */
    private void addNum(){


    	int num = mCurrentNum+1;
        if(num==10){
        	num = 0;
        }
        // The listener is called before the animation starts and before mCurrentNum changes, so
        // carry logic in NumberRollGroup runs at the start of this roll.
        if(mOnNumberChangedListener!=null){
			mOnNumberChangedListener.onNumberChanged(num);
		}
        mNumTv1.setText(""+mCurrentNum);
        mNumTv2.setText(String.valueOf(num));
        mNumTv1.startAnimation(mTopOut);
		// The listener is attached on every step, but it only schedules more work while
		// mIsLoopModel is true, so one-shot steps end here.
		mBottomIn.setAnimationListener(mAnimationListener);
        mNumTv2.startAnimation(mBottomIn);

        mCurrentNum = num;
    }

    /**
     * Sets both views to the same digit without animating, so the next addNum rolls from this
     * value.
     */
    public void setNum(int num) {
        mCurrentNum = num;
        mNumTv1.setVisibility(VISIBLE);
        mNumTv1.setText(""+mCurrentNum);
        mNumTv2.setText(""+mCurrentNum);
    }



    /**
     * 开始数字递增动画
     */
    public void startNumAnim(){    
        addNum();
    }

    /**
     * 
     * @param isLoop 是否循环模式
     */
    public void startNumAnim(boolean isLoop) {
        // Passing false gives a single step, the same as startNumAnim().
        mIsLoopModel = isLoop;
        if(mIsLoopModel) {
            // A Handler created this way binds to the calling thread's Looper, so loop mode must
            // be started from a thread that has one, such as the main thread.
            mHandler = new LoopHandler(this);
        }

        addNum();
    }

    /**
     *  停止数字动画
     */
    public void stopNumAnim() {
        // Clearing the flag first keeps an animation end that still fires from scheduling another
        // step.
        mIsLoopModel = false;
        if(mHandler!=null) {
            mHandler.removeMessages(MSG_EMPTY_WHAT);
        }
		if(mTopOut!=null) {
			mTopOut.cancel();
		}
		if(mBottomIn!=null){
			mBottomIn.cancel();
		}
    }

	/**
	 * 监听数字变化
	 */
	public interface onNumberChangedListener{
		void onNumberChanged(int num);
	}

	public void setOnNumberResetListener(onNumberChangedListener onNumberChangedListener) {
		this.mOnNumberChangedListener = onNumberChangedListener;
	}

	/**
	 * Holds the view through a WeakReference, so a queued message does not keep a detached view in
	 * memory; if the view is gone the message is only logged.
	 */
	private static class LoopHandler extends Handler {
        private WeakReference<NumberRollView> mWrf;

        LoopHandler(NumberRollView pushImageFragment) {
            mWrf = new WeakReference<NumberRollView>(pushImageFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NumberRollView view = mWrf.get();
            if(view == null) {
                LOG.w("LoopHandler -> view = null");

                return;
            }

            if(msg.what == MSG_EMPTY_WHAT) {
                view.addNum();
            }
        }
    }
}
