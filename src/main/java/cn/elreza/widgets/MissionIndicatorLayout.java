/*
 * A two-tab header whose highlight image slides under the selected tab's label, with a count badge
 * per tab. init inflates the layout, gives each tab a click listener and marks tab 0 selected.
 * onLayout sizes the highlight around the first label. A click on a different tab animates the
 * highlight's X translation from the old tab to the new one, updates the selected states and
 * notifies the registered listener. mCurIndex carries the selection from one click to the next.
 */
package cn.elreza.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class MissionIndicatorLayout extends FrameLayout {

    private final static Logger LOG = Logger.getLogger(MissionIndicatorLayout.class);
    /**
     * mTabs and mTabTvs hold the tab containers and their labels, filled at indexes 0 and 1 in
     * init.
     */
    private RelativeLayout[] mTabs;
    private TextView[] mTabTvs;
    private ImageView mSelectIV;
    /**
     * Kept so that a new click can cancel a slide that is still running.
     */
    private ObjectAnimator mCurAnimator;
    private int mCurIndex = 0;
    /**
     * Has two entries, indexed by BADGE_INDEX_DAILY and BADGE_INDEX_GROW. BADGE_INDEX_ACTIVE (2)
     * falls outside the array, so setMessageTipShow ignores it.
     */
    private TextView[] badgeViews;
    public static final int BADGE_INDEX_DAILY     = 0;  // 日常任务
    public static final int BADGE_INDEX_GROW      = 1;  // 成长之路
    public static final int BADGE_INDEX_ACTIVE    = 2;  // 活跃度任务

    public MissionIndicatorLayout(Context context) {
        super(context);
        init();
    }

    public MissionIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MissionIndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public interface OnTabItemClickListener {
        public void onTabItemClickListener(int index);
    }

    private OnTabItemClickListener mItemClickListener;

    /**
     * Each instance remembers the index of the tab it was attached to in init.
     */
    private class ItemClickListener implements View.OnClickListener {

        private int mIndex;

        public ItemClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            // The running slide is cancelled first, so even a click on the current tab stops it.
            if (mCurAnimator != null) {
                mCurAnimator.cancel();
            }
            // A click on the tab that is already selected does nothing more, and the listener is
            // not called.
            if (mCurIndex != mIndex) {
                mCurAnimator = createAnimator(mCurIndex, mIndex);
                mCurAnimator.start();
                // mCurIndex is updated only after createAnimator has read the old value as the
                // start position.
                mCurIndex = mIndex;
                mTabs[mCurIndex].setSelected(true);
                if (mItemClickListener != null) {
                    mItemClickListener.onTabItemClickListener(mCurIndex);
                }
                // Selecting tab 0 clears tab 1 and selecting tab 1 clears tab 0, so only one tab
                // stays selected.
                switch (mIndex){
                    case 0:
                        mTabs[1].setSelected(false);
                        break;
                    case 1:
                        mTabs[0].setSelected(false);
                        break;
                    case 2:
                        mTabs[0].setSelected(false);
                        mTabs[1].setSelected(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each position is a tab's label offset from the first label. Example: tab 0 at left 0 with
     * its label at 40, and tab 1 at left 300 with its label at 40, give fromX 0+40-40=0 and toX
     * 300+40-40=300, so the highlight slides 300 px in 200 ms. It reads getLeft, so it gives real
     * positions only after layout.
     */
    private ObjectAnimator createAnimator(int start, int end) {
        float fromX = mTabs[start].getLeft() + mTabTvs[start].getLeft() - mTabTvs[0].getLeft();
        float toX = mTabs[end].getLeft() + mTabTvs[end].getLeft() - mTabTvs[0].getLeft();

        ObjectAnimator o = ObjectAnimator.ofFloat(mSelectIV, "TranslationX", fromX, toX);
        o.setDuration(200);
        return o;
    }

    /**
     * Rounds to the nearest pixel; for example, 30 dp at density 2.0 gives 60.5, which becomes 60.
     */
    private int dip2Px(float dip) {
        final float density = this.getContext().getResources().getDisplayMetrics().density;
        return (int)(dip * density + 0.5f);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.mission_top_tab_layout, this);
        mSelectIV = (ImageView) findViewById(R.id.ko_mission_tab_select_bg);
        mTabs = new RelativeLayout[2];
        mTabTvs = new TextView[2];
        mTabs[0] = (RelativeLayout) findViewById(R.id.ko_mission_tab1_lyt);
        mTabs[1] = (RelativeLayout) findViewById(R.id.ko_mission_tab2_lyt);
        mTabTvs[0] = (TextView) findViewById(R.id.ko_mission_tab1_tv);
        mTabTvs[1] = (TextView) findViewById(R.id.ko_mission_tab2_tv);
        mTabs[0].setOnClickListener(new ItemClickListener(0));
        mTabs[1].setOnClickListener(new ItemClickListener(1));
        mTabs[0].setSelected(true);
        badgeViews=new TextView[2];
        badgeViews[BADGE_INDEX_DAILY]=(TextView)findViewById(R.id.ko_mission_tab1_badge_tv);
        badgeViews[BADGE_INDEX_GROW]=(TextView)findViewById(R.id.ko_mission_tab2_badge_tv);
    }

    /**
     * Fills tv with a rectangle of the given colour whose eight corner radii all equal dp
     * converted to pixels.
     */
    private void setBackground(int dp, int color, TextView tv) {
        final int px = dip2Px(dp);
        RoundRectShape rr = new RoundRectShape(new float[]{px, px, px, px, px, px, px, px}, null, null);
        ShapeDrawable rectShapeDrawable = new ShapeDrawable(rr);
        rectShapeDrawable.getPaint().setColor(color);
        tv.setBackgroundDrawable(rectShapeDrawable);
    }

    /**
     * Runs after super so it replaces the layout's own placement of the highlight on every pass.
     * Example at density 2: a first label spanning 100 to 200 gives a highlight from 40 to 260,
     * and the slide translation then shifts it from there.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mSelectIV.setLeft(mTabTvs[0].getLeft() - dip2Px(30));
        mSelectIV.setRight(mTabTvs[0].getRight() + dip2Px(30));
    }

    /**
     * 设置红点数
     * @param count 数量
     */
    public void setMessageTipShow(int count,int badgeIndex) {
        // only the daily and grow tabs have a badge view
        if (badgeViews!=null&&badgeIndex>=0&&badgeIndex<badgeViews.length&&badgeViews[badgeIndex]!=null) {
            // The text is updated even when the badge ends up hidden.
            badgeViews[badgeIndex].setText(String.valueOf(count));
            // A zero or negative count hides the badge with INVISIBLE, which keeps its space in
            // the layout.
            if (count <= 0) {
                badgeViews[badgeIndex].setVisibility(View.INVISIBLE);
            } else {
                badgeViews[badgeIndex].setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mItemClickListener = listener;
    }
}
