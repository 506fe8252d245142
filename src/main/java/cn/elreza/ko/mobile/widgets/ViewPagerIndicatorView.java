/*
 * Shows a row of tab titles inside a horizontal scroller, with a highlight image and an underline
 * that slide under the selected tab, and keeps that row in step with a ViewPager. The constructor
 * reads styled attributes and inflates the layout, but the tabs themselves are built on the first
 * measure pass, because their width comes from the scroller's measured width. After setViewPager,
 * page-scroll callbacks move the indicator and scroll the row, page selection recolors the titles
 * and notifies a listener, and a tab click switches the pager to that page. Each tab's position is
 * its integer tag, which equals its index in mTitleTextViews.
 */
package cn.elreza.ko.mobile.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class ViewPagerIndicatorView extends RelativeLayout implements View.OnClickListener {
    private static final Logger LOG = Logger.getLogger(ViewPagerIndicatorView.class);

    /**
     * Number of tabs that share the visible width; it only divides the width in initTabTitles and
     * never decides how many tabs are created.
     */
    private int mTabCount = 2;

    private Paint mPaint;
    private int mTextHighlightColor;
    private int mTextNormalColor;

    /**
     * Left edge, in pixels, of the tab slot the indicator is centered under; the
     * drawTabViewIndicator overloads set it.
     */
    private float mTranslateX;


    private float mIndicatorWidth;
    private Context mContext;
    private LayoutInflater mInflater;

    private boolean mIndicatorVisible;

    private int mPaddingLeft;
    private Drawable mIndicatorDrawable;
    private int mTabHeight;

    // Tab文字点击高亮的颜色
    private int mTabTextOnSelectColor = Color.WHITE;

    private FrameLayout mFrame;

    private LinearLayout mWapper;
    private boolean isMeasureOk;
    private boolean isDrawOK;
    private int mTabTextSize = 15;
    private ViewPager mViewPager;
    private int mEndsPadding;
    private int mFirstTabPosition;
    private HorizontalScrollView mScrollView;
    /**
     * One view per title, in title order, so the list index, the view's tag and the pager position
     * all match.
     */
    private ArrayList<ViewPagerIndicatorView.TitleBadgeView> mTitleTextViews;
    private ArrayList<TextView> mBadgeTextViews;
    private int mTabTextColor = Color.parseColor("#FFA0A0A0");
    private int mUnderLineColor = Color.parseColor("#FF168EFF");
    private int mUnderLineWidth; //下划线宽度
    private float mUnderLineHeight; //下划线高度

    private Drawable mIndicatorViewBackground; //整个indicatorView组件的背景图片

    private CharSequence[] mTitles;
    /**
     * Stays 0 until initTabTitles runs, so indicator and scroll math before the first measure
     * works with a width of 0.
     */
    private int mTabWidth;
    /**
     * Makes onMeasure build the tabs only once; later title changes go through setTitles.
     */
    private boolean isFirstMeasure = true;
    private View mTabIndicatorUnderLine;
    private ImageView mTabIndicatorBg;

    private OnIndicatorInitFinishListener mOnIndicatorInitFinishListener;
    private OnIndicatorItemSelectListener mOnIndicatorItemSelectListener;
    private boolean mUnderLineVisible; //下划线的显示

    public ViewPagerIndicatorView(Context context) {
        this(context, null);
    }

    public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mPaint = new Paint();
        isDrawOK = false;
        isMeasureOk = false;
        mTitleTextViews = new ArrayList<ViewPagerIndicatorView.TitleBadgeView>();

        mBadgeTextViews = new ArrayList<TextView>();

        initView(context, attrs, defStyle);
    }

    /**
     * Used while swiping, where offset is the fraction toward the next page: with mTabWidth 200,
     * position 1 and offset 0.5, mTranslateX is 300, halfway between tabs 1 and 2.
     */
    private void drawTabViewIndicator(int position, float offset) {
        mTranslateX = mTabWidth * position + mTabWidth * offset;
        drawTabViewIndicator();
    }

    private void drawTabViewIndicator(int position) {
        mTranslateX = mTabWidth * position;
        drawTabViewIndicator();
    }

    /**
     * Start value handed to both animators; it holds the previous mTranslateX, and because the
     * animators run for zero time only their end values are seen.
     */
    float mPreTranslateX;

    private void drawTabViewIndicator() {
        // The end value centers the view under the tab: left edge plus half a tab minus half the
        // view's measured width, e.g. 200 + 100 - 60 = 240 for a 120 px highlight on tab 1 of 200
        // px tabs.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTabIndicatorBg, "TranslationX", mPreTranslateX, mTranslateX + mTabWidth / 2 - mTabIndicatorBg.getMeasuredWidth() / 2);
        // Zero duration makes each move immediate, so during a swipe the indicator follows every
        // scroll callback without lag.
        animator.setDuration(0);
        animator.start();
        // Same centering for the underline, using its own measured width, which comes from
        // underLineWidth or resetUnderline.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mTabIndicatorUnderLine, "TranslationX", mPreTranslateX, mTranslateX + mTabWidth / 2 - mTabIndicatorUnderLine.getMeasuredWidth() / 2);
        animator2.setDuration(0);
        animator2.start();
        mPreTranslateX = mTranslateX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The scroller has a measured width only after super.onMeasure, and initTabTitles needs it
        // to size the tabs.
        if (isFirstMeasure) {
            initTabTitles();
            isFirstMeasure = false;
            // the tabs were added after this pass measured the row: measure them too
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Rebuilds every tab from mTitles, then highlights tab 0, moves the indicator there and fires
     * the init-finish listener; it runs from the first measure and from setTitles. With no titles,
     * two empty tabs are made.
     */
    private void initTabTitles() {
        if (mTitles == null) {
            mTitles = new String[]{"", ""};
        }
        mWapper.removeAllViews();
        mTitleTextViews.clear();
        // With fewer titles than mTabCount, the titles split the whole width; otherwise mTabCount
        // tabs fill the visible width and the rest are reached by scrolling. With a width of 1080
        // and mTabCount 4, three titles get 360 px each and six titles get 270 px each.
        if (mTabCount > mTitles.length) {
            mTabWidth = mScrollView.getMeasuredWidth() / mTitles.length;
        } else {
            mTabWidth = mScrollView.getMeasuredWidth() / mTabCount;
        }
        TitleBadgeView mCurrentBadgeView;

        for (int i = 0; i < mTitles.length; i++) {
            mCurrentBadgeView = new ViewPagerIndicatorView.TitleBadgeView(getContext(), mTabWidth);
            // onClick reads this tag back as the page position.
            mCurrentBadgeView.setTag(i);
            mCurrentBadgeView.setTitle(mTitles[i]);
            mCurrentBadgeView.setTitleTextSize(mTabTextSize);
            mCurrentBadgeView.setOnClickListener(this);
            mTitleTextViews.add(mCurrentBadgeView);
            mWapper.addView(mCurrentBadgeView);
        }

        // After a rebuild, the highlight and indicator go back to the first tab, whatever page the
        // pager is showing.
        setTextHighlight(0);
        drawTabViewIndicator(0);
        if (mOnIndicatorInitFinishListener != null) {
            mOnIndicatorInitFinishListener.onIndicatorInitFinish();
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Only attributes actually present are visited, so absent ones keep their field
        // initializers.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicatorView, defStyle, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ViewPagerIndicatorView_tabCount) {
                mTabCount = a.getInt(attr, 2);
            } else if (attr == R.styleable.ViewPagerIndicatorView_tabTextColor) {
                mTabTextColor = a.getColor(attr, mTabTextColor);
            } else if (attr == R.styleable.ViewPagerIndicatorView_tabTextOnSelectColor) {
                mTabTextOnSelectColor = a.getColor(attr, mTabTextOnSelectColor);
            } else if (attr == R.styleable.ViewPagerIndicatorView_tabTextSize) {
                // Read in pixels; setTitleTextSize applies it as pixels, so the 15 default is raw
                // pixels too.
                mTabTextSize = a.getDimensionPixelSize(attr, mTabTextSize);
            } else if (attr == R.styleable.ViewPagerIndicatorView_indicatorDrawable) {
                mIndicatorDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.ViewPagerIndicatorView_indicatorVisible) {
                // If the attribute is absent the field stays false, so the highlight image is
                // hidden unless indicatorVisible is set to true; underLineVisible works the same
                // way.
                mIndicatorVisible = a.getBoolean(attr, true);

            } else if (attr == R.styleable.ViewPagerIndicatorView_indicatorWidth) {
                mIndicatorWidth = a.getDimension(attr, 100);
            } else if (attr == R.styleable.ViewPagerIndicatorView_underLineVisible) {
                mUnderLineVisible = a.getBoolean(attr, true);

            } else if (attr == R.styleable.ViewPagerIndicatorView_underLineColor) {
                mUnderLineColor = a.getColor(attr, mUnderLineColor);
            } else if (attr == R.styleable.ViewPagerIndicatorView_underLineHeight) {
                mUnderLineHeight = a.getDimension(attr, getResources().getDimension(R.dimen.ko_dimen_8px));

            } else if (attr == R.styleable.ViewPagerIndicatorView_tabTittles) {
                mTitles = a.getTextArray(attr);
            } else if (attr == R.styleable.ViewPagerIndicatorView_tabEndsPadding) {
                mEndsPadding = (int) a.getDimension(attr, 0);
            } else if (attr == R.styleable.ViewPagerIndicatorView_underLineWidth) {
                mUnderLineWidth = (int) a.getDimension(attr, 40);
            } else if (attr == R.styleable.ViewPagerIndicatorView_indicatorViewBackground) {
                mIndicatorViewBackground = a.getDrawable(attr);
            }
        }
        a.recycle();

        // Inflates into this layout itself, so the ids looked up below must exist in
        // tab_indicator_view.
        mInflater.inflate(R.layout.tab_indicator_view, this);

        mScrollView = (HorizontalScrollView) findViewById(R.id.tab_indicator_scroll_lyt);
        mScrollView.setHorizontalScrollBarEnabled(false);

        mTabIndicatorBg = (ImageView) findViewById(R.id.tab_indicator_tab_select_bg);
        mTabIndicatorUnderLine = findViewById(R.id.tab_indicator_under_line);

        // Without an underLineWidth attribute this width is 0.
        mTabIndicatorUnderLine.getLayoutParams().width = mUnderLineWidth;
        mTabIndicatorUnderLine.setBackgroundColor(mUnderLineColor);

        mFrame = (FrameLayout) findViewById(R.id.tab_indicator_frame_lyt);
        mWapper = (LinearLayout) findViewById(R.id.tab_indicator_lyt_container);
        if (!mIndicatorVisible) {
            mTabIndicatorBg.setVisibility(GONE);
        }
        if (!mUnderLineVisible) {
            mTabIndicatorUnderLine.setVisibility(GONE);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Scrolls so the tab before the chosen one sits at the left edge, keeping one earlier tab in
     * view: with 270 px tabs, position 3 scrolls to 540 and position 0 to the start. Titles are
     * recolored here only through the pager's onPageSelected callback, so with no pager the
     * highlight does not change.
     */
    private void selectTab(int position) {
        if (position == 0) {
            mScrollView.smoothScrollTo(mTabWidth * position, 0);
        } else {
            mScrollView.smoothScrollTo((position - 1) * mTabWidth, 0);
        }
        drawTabViewIndicator(position);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position, false);
        } else {
            LOG.e("selectTab:ViewPager is null!");
        }
    }


    /**
     * The tab at position gets the selected color and every other tab the normal one; a position
     * outside the list leaves all tabs normal.
     */
    private void setTextHighlight(int position) {
        for (int i = 0; i < mTitleTextViews.size(); i++) {
            if (i == position) {
            mTitleTextViews.get(position).setTitleTextColor(mTabTextOnSelectColor);
            } else {
                mTitleTextViews.get(i).setTitleTextColor(mTabTextColor);
            }
        }
    }

    public void resetText(int mTabCount, String[] mTabTitles, int[] mTabTextColors) {

    }

    /**
     * The layout request re-measures the underline, and the centering in drawTabViewIndicator uses
     * that measured width from the next indicator move on.
     */
    public void resetUnderline(int mUnderLineWidth, int underLineColor) {
        // The width is taken in dp and truncated to whole pixels, then applied to the underline
        // view together with the color.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mUnderLineWidth, mContext.getResources().getDisplayMetrics());
        mPaint.setStrokeWidth(width);
        mPaint.setColor(underLineColor);
        mTabIndicatorUnderLine.getLayoutParams().width = width;
        mTabIndicatorUnderLine.setBackgroundColor(underLineColor);
        mTabIndicatorUnderLine.requestLayout();
    }

    /**
     * setOnPageChangeListener keeps a single listener on the pager, so any listener set earlier
     * that way is replaced.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                drawTabViewIndicator(position, positionOffset);
                // Keeps one tab left of the current page in view, as selectTab does: position 2
                // with offset 0.25 and 270 px tabs scrolls to 337. On the first page the value is
                // negative, and HorizontalScrollView clamps it to 0.
                mScrollView.scrollTo((int) ((position + positionOffset - 1) * mTabWidth), 0);
            }

            @Override
            public void onPageSelected(int position) {
                setTextHighlight(position);
                if(mOnIndicatorItemSelectListener !=null){
                    mOnIndicatorItemSelectListener.onItemSelect(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setOk();
    }

    /**
     * Sets the ready flags and asks for a new layout pass.
     */
    public void setOk() {
        isMeasureOk = true;
        isDrawOK = true;

        requestLayout();
    }

    @Override
    public void onClick(View view) {
        // The tag set in initTabTitles is an Integer, unboxed here into the tab position.
        selectTab((Integer) view.getTag());
    }

    /**
     * 设置标题
     *
     * @param titles 标题集合
     */
    public void setTitles(CharSequence[] titles) {
        // Called before the first measure, this builds tabs 0 px wide, and the first onMeasure
        // then rebuilds them at full width, so the init-finish listener fires twice.
        this.mTitles = titles;
        initTabTitles();
    }

    /**
     * 设置小红点提示
     *
     * @param position tab的位置
     * @param message  提示消息的字符串资源id
     */
    public void setTabBadgeMessage(int position, int message) {
        setTabBadgeMessage(position, getContext().getString(message));
    }

    /**
     * A position past the last tab is ignored; an empty or null message hides the badge.
     */
    public void setTabBadgeMessage(int position, String message) {
        if (mTitleTextViews != null && mTitleTextViews.size() - 1 >= position) {
            TitleBadgeView tab = mTitleTextViews.get(position);
            if (tab != null)
                tab.setBadgeMessage(message);
        }
    }

    /**
     * Uses the same bounds check as the badge setter, then scrolls, moves the indicator and
     * switches the pager.
     */
    public void setCurrentTab(int position) {
        if (mTitleTextViews != null && mTitleTextViews.size() - 1 >= position) {
            TitleBadgeView tab = mTitleTextViews.get(position);
            if (tab != null)
                selectTab(position);
        }
    }

    /**
     * tab的标题和右上角的小红点
     */
    private static class TitleBadgeView extends RelativeLayout {
        private int mTabWidth;
        private TextView mTitleTextView;
        private TextView mBadgeView;

        /**
         * The width is fixed when the view is made; a new mTabWidth reaches tabs only through a
         * rebuild in initTabTitles.
         */
        public TitleBadgeView(Context context, int tabWidth) {
            super(context);
            mTabWidth = tabWidth;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mTabWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = mTabWidth;
            setLayoutParams(params);
            initView();
        }

        private void initView() {
            LayoutInflater.from(getContext()).inflate(R.layout.title_badge_view_layout, this);
            mTitleTextView = (TextView) findViewById(R.id.tab_indicator_title_tv);
            mBadgeView = (TextView) findViewById(R.id.tab_indicator_tab_badge_tv);
            mTitleTextView.getPaint().setFakeBoldText(true);
            mTitleTextView.setGravity(Gravity.CENTER);
        }

        public void setBadgeMessage(String number) {
            // INVISIBLE keeps the badge's layout space, so showing or hiding it does not shift the
            // title.
            if (TextUtils.isEmpty(number)) {
                mBadgeView.setVisibility(View.INVISIBLE);
            } else {
                mBadgeView.setText(number);
                mBadgeView.setVisibility(View.VISIBLE);
            }
        }

        public void setTitle(int content) {
            setTitle(getContext().getString(content));
        }

        public void setTitle(CharSequence content) {
            mTitleTextView.setText(content);
        }

        public void setTitleTextColor(int color) {
            mTitleTextView.setTextColor(color);
        }

        public void setTitleTextSize(float size) {
            // The size is applied as pixels to match getDimensionPixelSize in initView.
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }

    }

    /**
     * 指示器初始化完成侦听器
     */
    public interface OnIndicatorInitFinishListener {

        /**
         * Fires at the end of every initTabTitles, once the tab views exist and tab 0 is
         * highlighted.
         */
        public void onIndicatorInitFinish();

    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns
     * notification off.
     */
    public void setOnIndicatorInitFinishListener(OnIndicatorInitFinishListener mOnIndicatorInitFinishListener) {
        this.mOnIndicatorInitFinishListener = mOnIndicatorInitFinishListener;
    }


    /**
     * 指示器选项选中侦听器
     */
    public interface OnIndicatorItemSelectListener {

        /**
         * Receives the newly selected page index from the pager's onPageSelected.
         */
        public void onItemSelect(int position);

    }

    /**
     * Only one listener is held; a later call replaces the earlier one, and null turns
     * notification off.
     */
    public void setOnIndicatorItemSelectListener(OnIndicatorItemSelectListener mOnIndicatorItemSelectListener) {
        this.mOnIndicatorItemSelectListener = mOnIndicatorItemSelectListener;
    }
}
