/*
 * Shows a row of tab titles bound to a ViewPager and draws a filled bar under the selected tab
 * that follows the pager as it scrolls. init rebuilds the children from a TabInfo list. Clicks and
 * focus changes map back to a position and go through setCurrentTab, which updates the selection
 * styling, hides that tab's tip and moves the pager. The pager side reports its scroll through
 * onScrolled and its settled page through onSwitched, and onDraw combines both with mSelectedTab.
 * Call init before any selection, since setCurrentTab and the drawing math read mViewPager.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;
import android.support.v4.view.ViewPager;

import java.util.List;

public class TitleIndicator extends LinearLayout implements
        View.OnClickListener, View.OnFocusChangeListener {

    private int lineWidthAdditional = 30;
    private final static String TAG = "TitleFlowIndicator";
    private Context mContext;
    private List<PageIndicator.TabInfo> mTabs;
    private ViewPager mViewPager;
    private boolean DEBUG = false;
    private static final int FOOTER_COLOR = 0xffffc445;
    private static final float FOOTER_LINE_HEIGHT = 4.0f;
    private static final float FOOTER_TRIANGLE_HEIGHT = 10.0f;

    private Paint mPaintFooterLine;              // 横线paint
    private Paint mPaintFooterTriangle;          // 三角paint
    private Path mPath; //横线路径

    private float mFooterLineHeight; // 横线高度
    private float mFooterTriangleHeight;    // 三角形高度


    private int mSelectedTab;                    // 当前tab位置
    private boolean mChangeOnClick = true;       //是否可以点击
    /**
     * The tab at position i gets view id BSSEEID + i, because init resets mCurrID and adds the
     * tabs in order; onClick subtracts the base to recover the position.
     */
    private static final int BSSEEID = 0xffff00; // id起始数值

    private int mCurrID = 0;                     // tab的ID
    private int mTotal = 0;                      // tab的总量
    private LayoutInflater mInflater;
    private int mPerItemWidth = 0;               // 每次tab移动的位移 ，

    private ColorStateList mTextColor;
    private float mTextSizeNormal;
    private float mTextSizeSelected;
    private ColorStateList mTextSizeSelectedColor;

    /**
     * This constructor keeps the default colour and line height. The text sizes stay 0, so titles
     * keep their layout size, and mFooterTriangleHeight, which sets the bar's height, also stays
     * 0.
     */
    public TitleIndicator(Context context) {
        super(context);
        mContext = context;
        initDraw(FOOTER_LINE_HEIGHT, FOOTER_COLOR);
    }

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setOnFocusChangeListener(this);

        mContext = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleIndicator);
        int footerColor = a.getColor(R.styleable.TitleIndicator_footerColor, 0xffffc445);
        mTextColor = a.getColorStateList(R.styleable.TitleIndicator_textColorNormal);
        mTextSizeNormal = a.getDimension(R.styleable.TitleIndicator_textSizeNormal, 0.0f);
        // The selected size defaults to the normal size, so without this attribute selecting a tab
        // does not change its text size.
        mTextSizeSelected = a.getDimension(R.styleable.TitleIndicator_textSizeSelected, mTextSizeNormal);
        mTextSizeSelectedColor = a.getColorStateList(R.styleable.TitleIndicator_textSizeSelectedColor);

        mFooterLineHeight = a.getDimension(R.styleable.TitleIndicator_footerLineHeight, FOOTER_LINE_HEIGHT);

        mFooterTriangleHeight = a.getDimension(R.styleable.TitleIndicator_footerTriangleHeight, FOOTER_TRIANGLE_HEIGHT);

        initDraw(mFooterLineHeight, footerColor);
        a.recycle();
    }

    private int getIcon(int pos) {
        // These lookups fall back to no icon, a generated title such as "title 3", or no tip for
        // positions past the list; init only asks for positions inside it.
        return mTabs != null && mTabs.size() > pos ? mTabs.get(pos).getIcon() : 0;
    }

    private String getTitle(int pos) {
        String defaultTitle = "title " + pos;
        return mTabs != null && mTabs.size() > pos ? mTabs.get(pos).getName() : defaultTitle;
    }

    private boolean hasTips(int pos) {
        return mTabs != null && mTabs.size() > pos ? mTabs.get(pos).hasTips : false;
    }

    /**
     * 初始化横线和三角形画笔
     * @param footerLineHeight //刷子大小
     * @param footerColor // 刷子颜色
     */
    private void initDraw(float footerLineHeight, int footerColor) {
        mPaintFooterLine = new Paint();
        mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterLine.setStrokeWidth(footerLineHeight);
        mPaintFooterLine.setColor(footerColor);

        mPaintFooterTriangle = new Paint();
        mPaintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFooterTriangle.setColor(footerColor);
        mPath = new Path();

        // Both constructors set mContext before calling initDraw, which this line needs.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void setTabTextSize(View tab, boolean selected) {
        TextView tv = (TextView) tab.findViewById(R.id.tab_title);
        // Without a normal size the title keeps the layout's size, as in add.
        if(mTextSizeNormal > 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mTextSizeSelected: mTextSizeNormal);
        }
        // Colours switch only when a selected colour is set. Deselecting then restores the normal
        // colour if there is one; otherwise the tab keeps the colour it had.
        if(mTextSizeSelectedColor != null) {
            if(selected) {
                tv.setTextColor(mTextSizeSelectedColor);
            }else if(mTextColor != null)  {
                tv.setTextColor(mTextColor);
            }
        }
    }

    /**
     *  add子tab
     * @param pos
     * @param title
     * @param icon
     * @param hasTips
     */
    protected void add(int pos, String title, int icon, boolean hasTips) {
        View tabView;
        // The first two positions use one item layout, and later positions use another.
        if (pos < 2) {
            tabView = mInflater.inflate(R.layout.title_flow_indicator, this, false);
        } else {
            tabView = mInflater.inflate(R.layout.title_flow_indicator_v2, this, false);
        }
        TextView tabTitle = (TextView) tabView.findViewById(R.id.tab_title);
        // The boxed position tag lets onDraw find this title with findViewWithTag(mSelectedTab).
        tabTitle.setTag(pos);
        ImageView tabTips = (ImageView) tabView.findViewById(R.id.tab_title_tips);

        if (mTextColor != null) {
            tabTitle.setTextColor(mTextColor);
        }
        if(mTextSizeNormal > 0) {
            tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
        }

        tabTitle.setText(title);
        if (icon > 0) {
            tabTitle.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        if (hasTips) {
            tabTips.setVisibility(View.VISIBLE);
        } else {
            tabTips.setVisibility(View.GONE);
        }
        tabView.setId(BSSEEID + mCurrID++);
        tabView.setOnClickListener(this);
        // Inflating with this layout as parent gives LinearLayout params, so the cast holds; the
        // gravity centres the tab vertically.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(tabView);
    }

    public boolean getChangeOnClick() {
        return mChangeOnClick;
    }

    public int getTabCount() {
        return getChildCount();
    }

    /**
     *  init tab Indicator
     * @param initPosition
     * @param tabs
     * @param viewPager
     */
    public void init(int initPosition, List<PageIndicator.TabInfo> tabs,
                     ViewPager viewPager) { // 初始化
        removeAllViews();
        mCurrID = 0;
        // The selection is reset to 0 before setCurrentTab, so that call deselects a child that
        // exists in the new list.
        mSelectedTab = 0;
        mViewPager = viewPager;
        mTabs = tabs;
        // tabs must be non-null. An initPosition outside the new range leaves the selection index
        // at 0.
        mTotal = tabs.size();

        for (int i = 0; i < mTotal; i++) {
            add(i, getTitle(i), getIcon(i), hasTips(i));
        }

        setCurrentTab(initPosition);
        invalidate();
    }


    public void onClick(View view) {
        setCurrentTab(view.getId() - BSSEEID);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float scrollOffset = mCurrentScroll;
        if (mTotal != 0) {
            mPerItemWidth = getWidth() / mTotal;
            // mCurrentScroll is the pager's absolute scroll. Subtracting the start of the selected
            // page leaves the drag in progress, and dividing by the tab count scales a page to a
            // slot. With width 600, 3 tabs, no margin, tab 1 and scroll 750, the offset is (750 -
            // 600) / 3 = 50. This assumes pages as wide as this view.
            scrollOffset = (mCurrentScroll - mSelectedTab * (getWidth() + mViewPager.getPageMargin())) / mTotal;            //算每次坐标
        } else {
            mPerItemWidth = getWidth();
        }

        Path triangle = mPath;
        triangle.rewind();
        float widthAdditional = 0;

        if (getChildAt(mSelectedTab) != null) {
            View title = getChildAt(mSelectedTab).findViewWithTag(mSelectedTab);
            // The sides are inset so the bar is the title width plus lineWidthAdditional, centred
            // in the slot, using integer maths. A 200 px slot with an 80 px title gives (200 -
            // 110) / 2 = 45 per side. A title wider than the slot minus 30 makes the inset
            // negative.
            widthAdditional = (getWidth() / mTotal - (title.getWidth() + lineWidthAdditional)) / 2;           //计算额外长度，缩短横线之用
        }

        float left = mSelectedTab * mPerItemWidth + widthAdditional + scrollOffset + 0;       //计算横线左边起点
        float right = mSelectedTab * mPerItemWidth + mPerItemWidth - 0 + scrollOffset - widthAdditional;     // 计算横线右边起点

        // 计算横线画笔的上 y轴坐标
        float top = getHeight() - mFooterLineHeight - mFooterTriangleHeight;
        // 计算横线画笔的下y轴坐标
        float bottom = getHeight() - mFooterLineHeight;

        // The path is a rectangle mFooterTriangleHeight tall, ending mFooterLineHeight above the
        // bottom edge and shifted down one pixel.
        triangle.moveTo(left, top + 1);
        triangle.lineTo(right, top + 1);
        triangle.lineTo(right, bottom + 1);
        triangle.lineTo(left, bottom + 1);
        triangle.close();
        canvas.drawPath(triangle, mPaintFooterTriangle);
    }

    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the row itself is handed to the selected tab's view.
        if (v == this && hasFocus && getTabCount() > 0) {
            getChildAt(mSelectedTab).requestFocus();
            return;
        }

        if (hasFocus) {
            int i = 0;
            int numTabs = getTabCount();
            while (i < numTabs) {
                if (getChildAt(i) == v) {
                    setCurrentTab(i);
                    break;
                }
                i++;
            }
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // If a tab past the first is selected but no scroll has been reported yet, the scroll is
        // set to the start of that page so onDraw's offset is 0. Without this, tab 2 of 3 at width
        // 600 would be drawn (0 - 1200) / 3 = -400 px to the left.
        if (mCurrentScroll == 0 && mSelectedTab != 0) {
            mCurrentScroll = (getWidth() + mViewPager.getPageMargin()) * mSelectedTab;                   //计算画笔开始位移
        }
    }

    private int mCurrentScroll = 0;

    /**
     * The pager's horizontal scroll in pixels, where page i starts at (width + margin) * i.
     */
    public void onScrolled(int h) {
        mCurrentScroll = h;
        invalidate();
    }

    /**
     *  viewpager切换回调函数
     * @param position
     */
    public synchronized void onSwitched(int position) {
        if (mSelectedTab != position) {
            setCurrentTab(position);
            invalidate();
        }
    }

    public void setChangeOnClick(boolean changeOnClick) {
        mChangeOnClick = changeOnClick;
    }

    public synchronized void setCurrentTab(int position) {
        // Positions outside the current children are ignored. mSelectedTab must also name an
        // existing child, because the old tab is deselected first.
        if (position < 0 || position >= getTabCount()) {
            return;
        }

        View oldTabSelection = getChildAt(mSelectedTab);
        oldTabSelection.setSelected(false);
        setTabTextSize(oldTabSelection, false);

        // mSelectedTab changes before the pager is moved, so if that move leads back to onSwitched
        // with the same position, the call does nothing.
        mSelectedTab = position;

        View newTabSelection = getChildAt(mSelectedTab);
        newTabSelection.setSelected(true);
        setTabTextSize(newTabSelection, true);

        // Selecting a tab clears its tip; updateChildTips can show it again.
        ImageView tips = (ImageView) newTabSelection.findViewById(R.id.tab_title_tips);
        tips.setVisibility(View.GONE);
        mViewPager.setCurrentItem(mSelectedTab);

        invalidate();
    }

    public void updateChildTips(int position, boolean hasTips) {
        View childView = getChildAt(position);
        ImageView tips = (ImageView) childView.findViewById(R.id.tab_title_tips);
        if (hasTips) {
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
    }

    public void setDisplayedPage(int position) {
        // Changes only the index, with no selection styling, pager move or redraw. A later
        // setCurrentTab deselects whichever child this index names.
        mSelectedTab = position;
    }
}
