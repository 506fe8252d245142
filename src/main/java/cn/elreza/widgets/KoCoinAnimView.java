/*
 * Animates coin views added to this layout in two phases and then detaches itself. Each start call
 * adds one coin, stores the from and bounce points shared by every coin, and replays phase one for
 * every coin still in the list. Phase one fades each coin in while moving it vertically. The
 * coin's CoinAnimListener, reached by list index or view tag, then starts phase two, which moves
 * the coin to the bounce y while fading it out. When the last coin finishes, the external listener
 * is notified and the view removes itself from its parent.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.elreza.ko.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class KoCoinAnimView extends RelativeLayout implements View.OnClickListener {
    private static final Logger LOG = Logger.getLogger(KoCoinAnimView.class);
    private Animation.AnimationListener mAnimLister;
    private Point mBounceFromPoint;

    /**
     * Parallel lists: index i of each refers to the same coin and its listener, so both are
     * appended and removed together.
     */
    private List<View> mCoinLytList;
    private List<CoinAnimListener> mImageViewListenerList;
    long mBounceDurationMillis;
    Point mBounceToPoint;

    long mFlyDurationMillis;
    Point mFlyToPoint;

    /**
     * Lock held while checking whether the last coin has finished.
     */
    Object objSyncNum = new Object();

    public KoCoinAnimView(Context context) {
        super(context);
        init(context);
    }

    public KoCoinAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KoCoinAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void addItemView(View _child) {
        // Added invisible so nothing shows until phase one makes it visible.
        addView(_child, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _child.setVisibility(View.INVISIBLE);
        mCoinLytList.add(_child);
        // 每个view都配备着自己的listener
        CoinAnimListener lyt = new CoinAnimListener(_child);
        // The tag lets phase two find the coin's listener from the view alone.
        _child.setTag(lyt);
        mImageViewListenerList.add(lyt);
    }

    private TranslateAnimation getCoinAnimStep1Bounce(Point from, Point to, long durationMillis) {
        TranslateAnimation transAnim = new TranslateAnimation(from.x, to.x, from.y, to.y);
        transAnim.setDuration(durationMillis);
        transAnim.setInterpolator(new BounceInterpolator());
        return transAnim;
    }

    private TranslateAnimation getCoinAnimStep1Translate(Point from, Point to, long durationMillis) {
        // Ignores to and slides 300 pixels left of from, keeping y unchanged.
        TranslateAnimation transAnim = new TranslateAnimation(from.x, from.x - 300, from.y, from.y);
        transAnim.setDuration(durationMillis);
        transAnim.setInterpolator(new BounceInterpolator());
        return transAnim;
    }

    private AlphaAnimation getCoinAnimStep2Alpha(float fromA, float toA, long durationMillis) {
        AlphaAnimation aniAlpha = new AlphaAnimation(fromA, toA);
        aniAlpha.setDuration(durationMillis);
        // The view does not keep the faded state once the animation ends.
        aniAlpha.setFillAfter(false);
        aniAlpha.setInterpolator(new AccelerateInterpolator());
        return aniAlpha;
    }

    private TranslateAnimation getCoinAnimStep2Trans(Point from, Point to, long durationMillis) {
        TranslateAnimation transAnim = new TranslateAnimation(from.x, to.x, from.y, to.y);
        transAnim.setDuration(durationMillis);
        transAnim.setInterpolator(new DecelerateInterpolator());
        return transAnim;
    }

    private void init(Context context) {
        this.setOnClickListener(this);
        // Clickable only while coins animate, so taps on this layout are consumed then; onClick
        // does nothing.
        this.setClickable(false);

        mCoinLytList = new ArrayList<View>();
        mImageViewListenerList = new ArrayList<CoinAnimListener>();
    }

    private void play() {
        this.setClickable(true);
        playAlphaInAlphaOutStep1();
    }

    /**
     * 第一段的动画 包含一个alpha渐现 和 匀速的位移
     */
    private void playAlphaInAlphaOutStep1() {
        for (int i = 0; i < mCoinLytList.size(); i++) {
            View viewItem = mCoinLytList.get(i);
            if (viewItem != null) {
                viewItem.clearAnimation();
                viewItem.setVisibility(View.VISIBLE);
                CoinAnimListener imageLsn = mImageViewListenerList.get(i);
                imageLsn.resetStep();
                // End shares from's x, so phase one is vertical; its y is 80% of the sum of both y
                // values, e.g. from y 600 and bounce y 100 give (600 + 100) * 8 / 10 = 560.
                Point end = new Point(mBounceFromPoint.x, (mBounceFromPoint.y + mBounceToPoint.y) * 8 / 10);
                imageLsn.setStep1EndPoint(end);

                AnimationSet set = new AnimationSet(true);
                TranslateAnimation transAnim = new TranslateAnimation(mBounceFromPoint.x, end.x, mBounceFromPoint.y,
                        end.y);
                AlphaAnimation aniAlpha = new AlphaAnimation(0f, 1f);
                set.addAnimation(aniAlpha);
                set.addAnimation(transAnim);
                // The set's 500 ms duration and linear interpolator apply to both the fade-in and
                // the move.
                set.setDuration(500);
                set.setInterpolator(new LinearInterpolator());
                // The coin's listener sees this end with step 0 and starts phase two from end.
                set.setAnimationListener(imageLsn);
                viewItem.setAnimation(set);
                set.start();
            }
        }
    }

    private void playAlphaInAlphaOutStep2(View viewItem) {
        CoinAnimListener imageLsn = (CoinAnimListener) viewItem.getTag();
        AnimationSet set = new AnimationSet(true);
        Point p1 = imageLsn.getStep1EndPoint();
        // Starts where phase one stopped and moves vertically to the bounce y over 800 ms while
        // fading out; with the numbers above, from 560 to 100.
        TranslateAnimation t2 = new TranslateAnimation(p1.x, p1.x, p1.y, mBounceToPoint.y);
        AlphaAnimation a1 = new AlphaAnimation(1f, 0f);
        set.addAnimation(t2);
        set.addAnimation(a1);
        set.setDuration(500 + 300);
        set.setAnimationListener(imageLsn);
        viewItem.setAnimation(set);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    private void playStep1() {
        for (int i = 0; i < mCoinLytList.size(); i++) {
            View viewItem = mCoinLytList.get(i);
            if (viewItem != null) {
                viewItem.setVisibility(View.VISIBLE);
                viewItem.clearAnimation();
                CoinAnimListener imageLsn = mImageViewListenerList.get(i);
                imageLsn.resetStep();

                // 到达上边界的point
                Point end = mBounceToPoint;

                // Each coin gets its own random length below the bounce duration, e.g. 0 to 1999
                // ms for 2000, so coins land at different times.
                long durationMillis = (long) (Math.random() * mBounceDurationMillis);
                TranslateAnimation transAnim = getCoinAnimStep1Bounce(mBounceFromPoint, mBounceToPoint, durationMillis);

                mCoinLytList.get(i).setAnimation(transAnim);
                imageLsn.setStep1EndPoint(end);
                transAnim.setAnimationListener(imageLsn);
                transAnim.start();
            }
        }
    }

    private void playStep2(View viewItem) {
        CoinAnimListener imageLsn = (CoinAnimListener) viewItem.getTag();
        Point start = imageLsn.getStep1EndPoint();
        // resetStep clears the stored point, so this falls back to the bounce target.
        if (start == null) {
            start = mBounceToPoint;
        }
        long durationMillis = mFlyDurationMillis;
        ArcTranslateAnimation transAnim = new ArcTranslateAnimation(start.x, mFlyToPoint.x, start.y, mFlyToPoint.y);
        transAnim.setDuration(durationMillis);

        AlphaAnimation animAlpha = getCoinAnimStep2Alpha(1, 0, durationMillis);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(transAnim);
        set.addAnimation(animAlpha);
        set.setAnimationListener(imageLsn);
        viewItem.setAnimation(set);
        set.start();
    }

    public Animation.AnimationListener getAnimListener() {
        return mAnimLister;
    }

    @Override
    public void onClick(View v) {
    }

    public void setAnimListener(Animation.AnimationListener lis) {
        mAnimLister = lis;
    }

    /**
     * 每个金币对应个listener 处理动画间的切换
     */
    public class CoinAnimListener implements Animation.AnimationListener {
        private int mCoinAnimStep;
        private View mLytView;
        private Point step1EndPoint = null;

        public CoinAnimListener(View image) {
            mLytView = image;
        }

        public Point getStep1EndPoint() {
            return step1EndPoint;
        }

        public void onAnimationEnd(Animation animation) {
            if (LOG.isDebugEnabled()) {
                LOG.d("onAnimationEnd:" + mCoinAnimStep);
            }
            // Step 0 marks phase one; its end advances the step so the following end takes the
            // finishing branch.
            if (mCoinAnimStep == 0) {
                mCoinAnimStep++;
                LOG.d("onAnimationEnd step1 playStep2");
                playAlphaInAlphaOutStep2(mLytView);
            } else if (mCoinAnimStep == 1) {
                LOG.d("onAnimationEnd step2 end");
                mLytView.setVisibility(INVISIBLE);
                // Removing from both lists keeps their indexes aligned; the view stays a child of
                // this layout, only hidden.
                mCoinLytList.remove(mLytView);
                mImageViewListenerList.remove(this);
                synchronized (objSyncNum) {
                    // Only the end of the last coin in the batch reaches here with an empty list.
                    if (mCoinLytList.size() == 0) {
                        LOG.d("all of coinAnim end");
                        KoCoinAnimView.this.setClickable(false);
                        if (mAnimLister != null) {
                            Runnable mNewRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mAnimLister.onAnimationEnd(animation);
                                }
                            };
                            // Posted, so the external listener runs after this callback returns,
                            // by which point this view has been removed from its parent below.
                            KoCoinAnimView.this.post(mNewRunnable);
                        }
                        ViewGroup vg = (ViewGroup) KoCoinAnimView.this.getParent();
                        if (vg != null) {
                            LOG.d("KoCoinAnimView remove");
                            vg.removeView(KoCoinAnimView.this);
                        }
                    }
                }
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            // Forwarded once per phase of each coin, so an uninterrupted batch of two coins gives
            // four start calls but a single end call.
            if (mAnimLister != null) {
                mAnimLister.onAnimationStart(animation);
            }
            if (LOG.isDebugEnabled()) {
                LOG.d("onAnimationStart:" + mCoinAnimStep);
            }
        }

        public void resetStep() {
            mCoinAnimStep = 0;
            step1EndPoint = null;
        }

        public void setStep1EndPoint(Point point) {
            step1EndPoint = point;
        }
    }

    /**
     * Coin vs alpha
     */
    public void starCoinAnim(View itemView, Point fromPoint, Point toPoint) {
        if (itemView != null) {
            addItemView(itemView);
            mBounceFromPoint = fromPoint;
            // The bounce target keeps from's x and takes only toPoint's y.
            mBounceToPoint = new Point(fromPoint.x, toPoint.y);
            mFlyToPoint = toPoint;
            mBounceDurationMillis = 2000;
            mFlyDurationMillis = 2000;
            play();
        }
    }

    /**
     * Coin vs translate and alpha
     */
    public void startCoinAnim(View itemView, Point fromPoint, Point bounceToPoint, long bounceDurationMillis,
                              Point flyToPoint, long flyDurationMillis) {
        if (itemView != null) {
            addItemView(itemView);
            mBounceFromPoint = fromPoint;
            // These overwrite the values shared by every coin, so coins already in the list replay
            // phase one with the newest points.
            mBounceToPoint = bounceToPoint;
            mBounceDurationMillis = bounceDurationMillis;
            mFlyToPoint = flyToPoint;
            mFlyDurationMillis = flyDurationMillis;
            play();
        }
    }
}
