/*
 * Implements a three-tab selector with a highlight image that slides under the chosen tab. init
 * inflates the layout, caches the three tab frames and their labels, and gives each frame a click
 * listener that carries its index. Clicking a different tab cancels any running slide and animates
 * the highlight from the old label to the new one. It then updates mCurIndex and the selected
 * states and reports the index to the registered listener. Tab 0 starts selected.
 */
package cn.elreza.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class RankIndicatorLayout extends FrameLayout {

    private static final Logger LOG = Logger.getLogger(RankIndicatorLayout.class);
    /**
     * The slide animation started last, kept so that the next click can cancel it.
     */
    private ObjectAnimator mCurAnimator;

    public void setOnTabItemClickListener(OnTabItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface OnTabItemClickListener {
        public void onTabItemClickListener(int index);
    }

    private OnTabItemClickListener mItemClickListener;
    private ImageView mSelectIV;
    /**
     * The size is fixed at three; the click listeners and the switch use indexes 0 to 2.
     */
    private FrameLayout[] mTabs = new FrameLayout[3];
    private TextView[] mTabTvs = new TextView[3];
    /**
     * Index of the selected tab. It starts at 0 to match the tab 0 selection made in init.
     */
    private int mCurIndex = 0;

    public RankIndicatorLayout(Context context) {
        super(context);
        init();
    }

    public RankIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RankIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private ObjectAnimator createAnimator(int startIndex, int endIndex) {
        // getX is relative to the parent, so the frame's x plus the label's x inside the frame
        // gives the label's x in the shared parent. A frame at 200 with its label at 30 gives 230.
        // The slide starts from the old label's position, not from where an interrupted slide
        // stopped.
        float curTranslationX = mTabs[startIndex].getX() + mTabTvs[startIndex].getX();
        float endTranslationX = mTabs[endIndex].getX() + mTabTvs[endIndex].getX();

        // "TranslationX" resolves to setTranslationX, so the highlight moves by translation on top
        // of its own layout position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mSelectIV, "TranslationX", curTranslationX, endTranslationX);
        animator.setDuration(200);
        return animator;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.rank_top_tab_layout, this);
        mSelectIV = (ImageView) findViewById(R.id.ko_rank_tab_select_bg);
        mTabs[0] = (FrameLayout) findViewById(R.id.ko_rank_tab1_lyt);
        mTabs[1] = (FrameLayout) findViewById(R.id.ko_rank_tab2_lyt);
        mTabs[2] = (FrameLayout) findViewById(R.id.ko_rank_tab3_lyt);

        mTabTvs[0] = (TextView) findViewById(R.id.ko_rank_tab1_tv);
        mTabTvs[1] = (TextView) findViewById(R.id.ko_rank_tab2_tv);
        mTabTvs[2] = (TextView) findViewById(R.id.ko_rank_tab3_tv);

        mTabs[0].setOnClickListener(new ItemClickListener(0));
        mTabs[1].setOnClickListener(new ItemClickListener(1));
        mTabs[2].setOnClickListener(new ItemClickListener(2));

        mTabs[0].setSelected(true);
    }

    private class ItemClickListener implements OnClickListener {
        private int mIndex;

        public ItemClickListener(int index) {
            this.mIndex = index;
        }

        @Override
        public void onClick(View v) {

            // This runs before the index check, so clicking the current tab during a slide also
            // stops the highlight where it is.
            if (mCurAnimator != null) {
                mCurAnimator.cancel();
            }

            if (mCurIndex != mIndex) {
                // The animator is built before mCurIndex changes because it needs the old index.
                mCurAnimator = createAnimator(mCurIndex, mIndex);
                mCurIndex = mIndex;

                mCurAnimator.start();

                mTabs[mCurIndex].setSelected(true);

                if (mItemClickListener != null) {
                    // The listener is told only when the tab actually changes.
                    mItemClickListener.onTabItemClickListener(mCurIndex);
                }

                // Clears the selected state of the other two tabs; each case returns, ending
                // onClick.
                switch (mIndex) {
                    case 0:
                        mTabs[1].setSelected(false);
                        mTabs[2].setSelected(false);
                        return;
                    case 1:
                        mTabs[0].setSelected(false);
                        mTabs[2].setSelected(false);
                        return;
                    case 2:
                        mTabs[0].setSelected(false);
                        mTabs[1].setSelected(false);
                        return;
                }
            }
        }
    }
}
