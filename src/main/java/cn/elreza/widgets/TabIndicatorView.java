/*
 * Builds a row of tabs from inflated item layouts and slides one shared background image under the
 * selected tab's title. init inflates the frame that holds the image and the tab container.
 * initTabs then creates the tab items, gives each one a click listener and, after a short delay,
 * selects the first. Selecting by click or through setTabSelected cancels any running slide and
 * animates the image's translationX from the old title's x to the new one. initTabs must run
 * before setTabSelected or setTabTitle, because both index the arrays it allocates.
 */
package cn.elreza.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 类: TabIndicatorView <br>
 * 功能描述: TAB工具条 <br>
 */
public class TabIndicatorView extends FrameLayout {

    private final static Logger LOG = Logger.getLogger(TabIndicatorView.class);

    public interface OnTabItemClickListener {
        /**
         * 点击item触发的事件
         * @param position
         */
        public void onTabItemClickListener(int position);
    }

    /**
     * 用于实现tab的切换动画
     */
    private ObjectAnimator mCurAnimator;

    /**
     * 单击事件的回调
     */
    private OnTabItemClickListener mItemClickListener;
    /**
     * Parallel arrays indexed by tab position: each tab frame here, and the title view inside it
     * in mTabTvs.
     */
    private FrameLayout[] mTabs;
    private LinearLayout mTabsContainer;
    private int mTabSize = 0;
    /**
     * tab当前位置
     */
    private int mCurIndex = 0;
    /**
     * 背景图标
     */
    private ImageView mSelectIV;
    private TextView[] mTabTvs;

    /**
     * Click listener for the tab title.
     */
    private class ItemClickListener implements OnClickListener {
        /**
         * The position of the tab this listener was attached to in initTabs.
         */
        private int mIndex;

        public ItemClickListener(int index) {
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Cancelled after the early return, so clicking the current tab lets a slide in
            // progress finish.
            if (mCurIndex == mIndex) {
                return;
            }
            if (mCurAnimator != null) {
                mCurAnimator.cancel();
            }
            // The previous index is kept so the slide starts from the tab being left.
            int preIndex = mCurIndex;
            mCurIndex = mIndex;
            mCurAnimator = createAnimator(preIndex, mIndex);
            mCurAnimator.start();
            mTabs[mCurIndex].setSelected(true);
            if (mItemClickListener != null) {
                mItemClickListener.onTabItemClickListener(mCurIndex);
            }
            // mTabSize bounds this loop, so it must not exceed the number of tabs built by
            // initTabs; setTabSize can change it on its own.
            for(int i = 0; i< mTabSize; i++) {
                if(i == mCurIndex) {
                    mTabs[i].setSelected(true);
                } else {
                    mTabs[i].setSelected(false);
                }
            }

        }
    }

    private ObjectAnimator createAnimator(int pos1, int pos2) {
        // The title's x relative to the tab container is the tab's x in the container plus the
        // title's x in the tab. For example, a tab at 120 with its title at 30 gives 150.
        float startX = mTabs[pos1].getX() + mTabTvs[pos1].getX();
        float endX = mTabs[pos2].getX() + mTabTvs[pos2].getX();
        // The property name resolves to setTranslationX on the image, so each frame sets the
        // image's offset from its laid-out position.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(mSelectIV, "TranslationX",
                startX, endX);
        moveAnimator.setDuration(200);
        return moveAnimator;
    }

    /**
     * 加载布局
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator_view, this);
        mSelectIV = (ImageView) findViewById(R.id.tab_indicator_tab_select_bg);
        mTabsContainer = (LinearLayout) findViewById(R.id.tab_indicator_lyt_container);
    }

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabIndicatorView(Context context) {
        super(context);
        init();
    }

    public TabIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 获取Tab栏目总数
     *
     * @return
     */
    public int getTabSize() {
        return mTabSize;
    }

    /**
     * 初始化Tab栏目
     *
     * @param tabSize
     */
    public void initTabs(int tabSize) {
        // A zero or negative count is ignored, and the previous tabs stay.
        if (tabSize <= 0) {
            return;
        }
        mTabSize = tabSize;
        mTabs = new FrameLayout[tabSize];
        mTabTvs = new TextView[tabSize];
        for (int i = 0; i < tabSize; i++) {
            // Inflating with the container as parent but without attaching gives the item the
            // container's layout params; addView then attaches it.
            mTabs[i] = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator_item, mTabsContainer, false);
            mTabsContainer.addView(mTabs[i]);
            mTabTvs[i] = (TextView) mTabs[i].findViewById(R.id.tab_indicator_item_tv);
            mTabs[i].setOnClickListener(new ItemClickListener(i));
        }
        // Ensure tabs laid out yet:
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Delayed 200 ms so getX reads laid-out positions. Before the view is attached
                // the post waits in its queue and the delay runs from the attach.
                setTabSelected(0);
            }
        }, 200);
    }

    /**
     * 点击单个标签触发的事件
     *
     * @param listener
     */
    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * 设置当前选中的Tab
     *
     * @param pos
     */
    public void setTabSelected(int pos) {
        // Positions at or beyond the tab count are ignored. This does not notify the listener.
        if (pos < mTabTvs.length) {
            int preIndex = mCurIndex;
            // Only the previous tab is cleared. A pos equal to the current index still runs a
            // slide of zero length.
            mTabs[preIndex].setSelected(false);
            mTabs[pos].setSelected(true);
            mCurIndex = pos;
            if (mCurAnimator != null) {
                mCurAnimator.cancel();
            }
            mCurAnimator = createAnimator(preIndex, pos);
            mCurAnimator.start();
        }
    }

    /**
     * 设置Tab栏目总数
     *
     * @param tabSize
     */
    public void setTabSize(int tabSize) {
        // Changes only the count; the arrays keep the size given to initTabs.
        mTabSize = tabSize;
    }

    /**
     * 设置单个标签的内容
     *
     * @param pos
     * @param title
     */
    public void setTabTitle(int pos, String title) {
        if (pos < mTabTvs.length) {
            mTabTvs[pos].setText(title);
        }
    }
}
