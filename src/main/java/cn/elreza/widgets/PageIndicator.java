/*
 * Connects a ViewPager, a TitleIndicator and a list of TabInfo page descriptions for a hosting
 * activity or fragment. The constructors only capture the tab list and a FragmentManager;
 * initIndicator must run next, because it creates the adapter, finds the pager and indicator in
 * the given root view, and wires the page-change listener. After that, scroll and selection events
 * flow from the pager to the indicator, and tab-list changes go through the shared mTabs list plus
 * notifyDataSetChanged. Pages are fragments built on demand from each TabInfo's class and cached
 * on the TabInfo.
 */
package cn.elreza.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import cn.elreza.ko.tv.app.AbstractGameFragment;

import java.util.ArrayList;

/**
 * PageIndicator，用在含有ViewPage的fragment、activity中，简化页卡导航控制
 */
public class PageIndicator {

    private static final Logger LOG = Logger.getLogger(PageIndicator.class);


    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_QUIT = "extra.quit";
    protected ViewPager mPager;
    protected int mCurrentTab = 0;
    /**
     * Updated to mCurrentTab in initIndicator and whenever scrolling comes to rest.
     */
    protected int mLastTab = -1;

    // 页卡数据集
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private FragmentManager fragmentManager;
    private Activity activity;
    protected TitleIndicator mIndicator;
    protected MyAdapter myAdapter = null;

    /**
     * The caller's list is kept, not copied, and the adapter later receives this same list, so
     * changes to it are seen by the pager after notifyDataSetChanged.
     */
    public PageIndicator(FragmentActivity activity, ArrayList<TabInfo> tabs) {
        this.activity = activity;
        this.mTabs = tabs;
        if (activity != null) {
            this.fragmentManager = activity.getSupportFragmentManager();
        }
    }

    /**
     * Uses the child FragmentManager, so the pages are nested inside the given fragment. A null
     * fragment leaves activity and manager null.
     */
    public PageIndicator(Fragment fragment, ArrayList<TabInfo> mTabs) {
        this.mTabs = mTabs;
        if (fragment != null) {
            this.activity = fragment.getActivity();
            this.fragmentManager = fragment.getChildFragmentManager();
        }
    }

    /**
     * Requires initIndicator to have run, since myAdapter is null until then.
     */
    public void addTabInfo(TabInfo tab) {
        mTabs.add(tab);
        myAdapter.notifyDataSetChanged();
    }

    public void addTabInfos(ArrayList<TabInfo> tabs) {
        mTabs.addAll(tabs);
        myAdapter.notifyDataSetChanged();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * Looks a tab up by its id, not its position; returns null when none matches or the list is
     * null.
     */
    protected TabInfo getFragmentById(int id) {
        if (mTabs != null) {
            int size = mTabs.size();
            for (int i = 0; i < size; i++) {
                TabInfo info = mTabs.get(i);
                if (info.getId() == id) {
                    return info;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 初始化 indicator
     *
     * @param rootView
     */
    public final void initIndicator(View rootView) {
        //初始化
        myAdapter = new MyAdapter(activity, fragmentManager, mTabs);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // An adapter already on the pager is kept, and the new adapter is then used only by the
        // tab-change methods.
        if (mPager.getAdapter() == null)
            mPager.setAdapter(myAdapter);
        mPager.setOnPageChangeListener(onPageChangeListener);
        // Keeps every page alive off screen, so switching tabs does not destroy and rebuild
        // fragments.
        mPager.setOffscreenPageLimit(mTabs.size());

        mIndicator = (TitleIndicator) rootView.findViewById(R.id.pagerindicator);
        mIndicator.init(mCurrentTab, mTabs, mPager);
        mPager.setCurrentItem(mCurrentTab);
        mLastTab = mCurrentTab;
    }

    /**
     * 切换窗口
     *
     * @param tab
     */
    public void navigate(int tab) {
        // Matches ids rather than positions; the loop does not stop, so with duplicate ids the
        // last match is selected.
        int size = mTabs.size();
        for (int i = 0; i < size; i++) {
            if (mTabs.get(i).getId() == tab) {
                mPager.setCurrentItem(i);
            }
        }
    }

    /**
     * Clears the shared tab list before notifying the adapter, so the adapter reports zero pages,
     * then detaches it from the pager.
     */
    public void onDestroy() {
        if (mTabs != null) {
            mTabs.clear();
            mTabs = null;
        }

        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
            myAdapter = null;
        }

        if (mPager != null) {
            mPager.setAdapter(null);
            mPager = null;
            mIndicator = null;
        }
    }

    public void refreshTabInfos(ArrayList<TabInfo> mTabs) {
        // Copies the argument first, because it may be this.mTabs itself and clearing would
        // otherwise empty the source before addAll.
        ArrayList<TabInfo> newTabs = new ArrayList<TabInfo>(mTabs);
        if (this.mTabs != null && this.mTabs.size() > 0) {
            this.mTabs.clear();
        } else if (this.mTabs == null) {
            this.mTabs = new ArrayList<TabInfo>();
        }
        this.mTabs.addAll(newTabs);
        myAdapter.notifyDataSetChanged();
    }

    public void refreshViewPagerData(ArrayList<TabInfo> mTabs) {
        refreshTabInfos(mTabs);
    }

    /**
     * The argument is used directly as a pager position, unlike navigate, which matches TabInfo
     * ids.
     */
    public void setCurrentItem(int tabID) {
        mPager.setCurrentItem(tabID);
    }

    public void setIndicatorCurrentTab(int item) {
        mIndicator.setCurrentTab(item);
    }

    // 页卡切换监听
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int pageWidth = mPager.getWidth();
            int pageMargin = mPager.getPageMargin();
            // Converts position and offset into total scrolled pixels, e.g. width 1080, margin 0,
            // position 1 and offset 200 give 1280.
            int page = (pageWidth + pageMargin) * position + positionOffsetPixels;
            mIndicator.onScrolled(page);
        }

        @Override
        public void onPageSelected(int selectTab) {
            mIndicator.onSwitched(selectTab);
            mCurrentTab = selectTab;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // mLastTab is updated only when the pager settles, so during a drag it still holds the
            // tab the drag began from.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mLastTab = mCurrentTab;
            }
        }

    };

    /**
     * FragmentPagerAdapter适配器
     */
    public static class MyAdapter extends FragmentPagerAdapter {

        /**
         * Same list instance as PageIndicator.mTabs, so edits made there change getCount and
         * getItem directly.
         */
        ArrayList<TabInfo> tabs = null;
        Context context = null;

        public MyAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
            super(fm);
            this.tabs = tabs;
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Returns null for an out-of-range position or a null entry; otherwise the TabInfo
            // returns its cached fragment or creates one.
            if(tabs != null && position < tabs.size()){
                TabInfo ti = tabs.get(position);
                if(ti != null){
                    fragment = ti.createFragment();
                }
            }
            
            return fragment;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero pages.
            return (tabs != null && tabs.size() > 0) ? tabs.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Fragments the manager restores are cast to AbstractGameFragment and stored back on the
         * TabInfo at this position, so TabInfo.fragment follows the instance the pager shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //根据position 得到相应的 tabinfo
            TabInfo ti = tabs.get(position);
            //新建fragment
            AbstractGameFragment fragment = (AbstractGameFragment) super.instantiateItem(container, position);
            //获取fragment的tag
            fragment.getTag();
            //更新对应的fragment为新建的
            ti.fragment = fragment;
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged treat all pages as removed
            // and rebind them.
            return POSITION_NONE;
        }
    }

    /**
     * 页卡数据结构
     *
     */
    public static class TabInfo implements android.os.Parcelable {

        /**
         * name, id and icon describe the tab label; fragment caches the page once created from
         * fragmentClass.
         */
        private String name = null;
        private int id;
        private int icon;
        public boolean hasTips = false;
        public AbstractGameFragment fragment = null;
        public boolean notifyChange = false;
        public Class fragmentClass = null;

        /**
         * Reads fields in the same order writeToParcel writes them: id, name, icon, then
         * notifyChange as 1 or 0.
         */
        public TabInfo(Parcel p) {
            id = p.readInt();
            name = p.readString();
            icon = p.readInt();
            notifyChange = p.readInt() == 1;
        }

        public TabInfo(int id, String name, int icon, Class fragmentClass) {
            this.name = name;
            this.id = id;
            this.icon = icon;
            this.fragmentClass = fragmentClass;
        }

        public TabInfo(int i, String name, Class fragmentClass, AbstractGameFragment fragment) {
            this(i, name, fragmentClass);
            this.fragment = fragment;
        }

        public TabInfo(int i, String name, Class fragmentClass) {
            this(i, name, 0, fragmentClass);
        }
        public TabInfo(int i, String name, boolean hasTips, Class fragmentClass) {
            this(i, name, 0, fragmentClass);
            this.hasTips = hasTips;
        }

        /**
         * Creates the fragment only once, through the class's public no-argument constructor; if
         * creation fails the exception is printed and null is returned.
         */
        public Fragment createFragment() {
            if (fragment == null) {
                try {
                    fragment = (AbstractGameFragment) fragmentClass.getConstructor().newInstance();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return fragment;
        }

        public int getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only id, name, icon and notifyChange are written, so a TabInfo rebuilt from a parcel
            // has no fragment, fragmentClass or hasTips value.
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeInt(icon);
            dest.writeInt(notifyChange ? 1 : 0);
        }

        public static final Creator<TabInfo> CREATOR = new Creator<PageIndicator.TabInfo>() {

            @Override
            public TabInfo[] newArray(int size) {
                return new TabInfo[size];
            }

            @Override
            public TabInfo createFromParcel(Parcel source) {
                return new TabInfo(source);
            }
        };
    }
}
