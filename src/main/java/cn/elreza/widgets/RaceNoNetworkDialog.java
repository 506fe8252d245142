/*
 * Shows a full-screen overlay with a pulsing icon over an activity's content area. The first show
 * inflates the overlay and attaches it; later calls only toggle its visibility and restart the
 * animation. dismiss hides the overlay and cancels the animation, and mIsVisible keeps repeated
 * show calls from restarting it. The overlay stays in the activity passed to the first show.
 */
package cn.elreza.widgets;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class RaceNoNetworkDialog {
    private static final Logger LOG = Logger.getLogger(RaceNoNetworkDialog.class);
    protected View mTitleNoNetworkView;
    /**
     * Created on the first startAnim and reused after that.
     */
    private AlphaAnimation mAlphaAnimation;
    private ImageView mIconIv;
    /**
     * True between show and dismiss; a show call made while it is true does nothing.
     */
    private boolean mIsVisible;

    private void startAnim() {
        if (mAlphaAnimation == null) {
            mAlphaAnimation = new AlphaAnimation(1, 0.3f);// AlphaAnimation(float fromAlpha,float toAlpha)参数分别为透明度
            // Each fade takes 200 ms. REVERSE mode with a huge repeat count makes the icon pulse
            // back and forth until it is cancelled.
            mAlphaAnimation.setDuration(200);
            mAlphaAnimation.setRepeatCount(Integer.MAX_VALUE);
            mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        }

        mIconIv.startAnimation(mAlphaAnimation);
    }

    private void stopAnim() {
        // Assumes startAnim has already created the animation. dismiss calls this only once the
        // overlay exists, and creating the overlay always goes on to start the animation.
        mAlphaAnimation.cancel();
    }


    public void dismiss() {
        if (mTitleNoNetworkView != null) {
            mTitleNoNetworkView.setVisibility(View.GONE);
            stopAnim();
        }
        mIsVisible = false;
    }

    public void show(Activity activity) {
        if (mIsVisible == false) {
            // Inflation and attachment happen only once; later calls reuse the view already placed
            // in the first activity's content container.
            if (mTitleNoNetworkView == null) {
                mTitleNoNetworkView = LayoutInflater.from(activity).inflate(R.layout.ko_race_no_network_dialog, null);
                mIconIv = (ImageView) mTitleNoNetworkView.findViewById(R.id.ko_race_no_network_icon_iv);


                FrameLayout contentContainer = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

                // When no content container is found, the overlay is not attached, but later steps
                // still set its visibility and listener.
                if (contentContainer != null) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    contentContainer.addView(mTitleNoNetworkView, layoutParams);
                }

                // Swallow touches so the views underneath stay inactive
                mTitleNoNetworkView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            mIsVisible = true;
            startAnim();
            mTitleNoNetworkView.setVisibility(View.VISIBLE);
        }
    }

}
