/*
 * A decorative view that inflates a layout with a centre image and two ring images, then pulses
 * the whole content while the two rings turn in opposite directions. The view animations are built
 * once during construction. Attaching to a window or becoming visible starts them, and detaching
 * or being set to GONE or INVISIBLE clears them. A second set of property animators, with their
 * own start and cancel helpers, is held in fields alongside them.
 */
package cn.elreza.widgets;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class MatchingBallView extends FrameLayout {
	private final static Logger LOG = Logger.getLogger(MatchingBallView.class);

	/**
	 * mBigCirCleIv and mSmallCirCleIv are the rings that turn in opposite directions; all three
	 * images come from the inflated layout.
	 */
	private ImageView mBigCirCleIv, mCenterImg, mSmallCirCleIv;
	/**
	 * inflate with a parent and attach returns that parent, so mRootView is this view itself, and
	 * scaling it scales every child together.
	 */
	private View mRootView;

	private RotateAnimation mRotateSmallAnimation, mRotateBigAnimation;
	private ObjectAnimator mScaleAnimator;
	private ObjectAnimator mRotateSmallAnim;
	private ObjectAnimator mRotateBigAnim;

	private ScaleAnimation mScaleAnimation;

	public MatchingBallView(Context context) {
		super(context);
		initView(context);
	}

	public MatchingBallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MatchingBallView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Each animation runs 700 ms and repeats forever (count -1) in REVERSE mode, so it swings back
	 * and forth. The content shrinks to 60% around its centre and back, the small ring turns 0 to
	 * 180 degrees and back, and the big ring turns 0 to -180 and back, so one full swing takes
	 * 1400 ms.
	 */
	private void initAnimation() {
		mScaleAnimation = new ScaleAnimation(1, 0.6f, 1, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnimation.setDuration(700);
		mScaleAnimation.setRepeatCount(-1);
		mScaleAnimation.setRepeatMode(RotateAnimation.REVERSE);

		mRotateSmallAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateSmallAnimation.setDuration(700);
		mRotateSmallAnimation.setRepeatCount(-1);
		mRotateSmallAnimation.setRepeatMode(RotateAnimation.REVERSE);

		mRotateBigAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateBigAnimation.setDuration(700);
		mRotateBigAnimation.setRepeatCount(-1);
		mRotateBigAnimation.setRepeatMode(RotateAnimation.REVERSE);
	}

	/**
	 * Each animator's values go out and back (1 to 0.6 to 1, 0 to 180 to 0) within one 1500 ms
	 * cycle, then restart. It targets mRootView and the two rings, so it can only run after
	 * initView has assigned them.
	 */
	private void initAnimator() {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1, 0.6f, 1);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1, 0.6f, 1);

		mScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(mRootView, pvhX, pvhY);
		mScaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		mScaleAnimator.setDuration(1500);

		mRotateSmallAnim = ObjectAnimator.ofFloat(mSmallCirCleIv, "rotation", 0, 180, 0);
		mRotateSmallAnim.setRepeatCount(ObjectAnimator.INFINITE);
		mRotateSmallAnim.setDuration(1500);

		mRotateBigAnim = ObjectAnimator.ofFloat(mBigCirCleIv, "rotation", 0, -180, 0);
		mRotateBigAnim.setRepeatCount(ObjectAnimator.INFINITE);
		mRotateBigAnim.setDuration(1500);
	}

	private void initView(Context context) {
		mRootView = LayoutInflater.from(context).inflate(R.layout.matching_ball_view, this);
		mCenterImg = (ImageView) mRootView.findViewById(R.id.matching_ball_center_img);
		mSmallCirCleIv = (ImageView) mRootView.findViewById(R.id.matching_ball_small_circle);
		mBigCirCleIv = (ImageView) mRootView.findViewById(R.id.matching_ball_big_circle);
		// Builds the animation objects that startAnimation later hands to the views when the view
		// is attached or shown.
		initAnimation();

	}

	/**
	 * The same Animation instances are reused on every start, so each restart begins again from
	 * the first frame.
	 */
	private void startAnimation() {
		mRootView.startAnimation(mScaleAnimation);
		mSmallCirCleIv.startAnimation(mRotateSmallAnimation);
		mBigCirCleIv.startAnimation(mRotateBigAnimation);
	}

	private void startAnimator() {
		mScaleAnimator.start();
		mRotateBigAnim.start();
		mRotateSmallAnim.start();
	}

	/**
	 * clearAnimation stops each animation, and the views return to their normal scale and
	 * rotation.
	 */
	private void stopAnimation() {
		mRootView.clearAnimation();
		mSmallCirCleIv.clearAnimation();
		mBigCirCleIv.clearAnimation();
	}

	private void stopAnimator() {
		mScaleAnimator.cancel();
		mRotateBigAnim.cancel();
		mRotateSmallAnim.cancel();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}

	/**
	 * Any value other than GONE or INVISIBLE restarts the animations, so calling
	 * setVisibility(VISIBLE) on a view that is already visible restarts them from the beginning.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (View.GONE == visibility || View.INVISIBLE == visibility) {
			stopAnimation();
		} else {
			startAnimation();
		}
	}
}
