/*
 * Shows a user's transaction history as two swipeable tabs: consumption records at index 0 and pay
 * records at index 1. onCreate reads the user id from the arguments and builds the adapter of the
 * two list pages. onCreateView inflates the layout once into mViewGroup. onViewCreated then links
 * the pager to that adapter and to the tab strip, so it needs both the adapter and the view group
 * to exist first. Page-change callbacks pass scroll and selection events on to the tab strip.
 * switchToFrag moves both the pager and the strip to a given tab.
 */
package com.le.legamesdk.activity.history;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.le.legamesdk.widget.AbsBaseFragment;
import com.le.legamesdk.widget.FragAdapter;
import com.le.legamesdk.widget.PagerSlidingTabStrip;
import com.le.tools.utils.LeUIUtils;
import com.letv.lepaysdk.utils.ResourceUtil;

public class TransactionFragment extends AbsBaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Assigned only in onViewCreated. The page-change callbacks use it, and they are registered at
     * the end of that same method, so they never run before it is set.
     */
    private PagerSlidingTabStrip mIndicator;
    private ViewPager mViewPager;
    /**
     * Created in onCreate, then cleared and set to null in onDestroy, so it exists only between
     * those two calls.
     */
    private FragAdapter mFragAdapter;
    private String userId = "";
    
    /**
     * Leaves userId empty unless arguments are present when onCreate runs.
     */
    public TransactionFragment() {

    }

    /**
     * Stores the user id in both the field and the arguments, so a fresh instance can read it back
     * in onCreate.
     */
    public TransactionFragment(String userId) {
        this.userId = userId;

        Bundle args = new Bundle();
        args.putString("userId", userId);
        setArguments(args);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system brings back is built with the no-argument constructor, so the
        // user comes from the arguments the other constructor stored.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("userId");
        }

        // The child fragment manager keeps the two pages nested in this fragment. The order of
        // addFrag sets the tab indexes: consumption is 0 and pay is 1.
        mFragAdapter = new FragAdapter(getChildFragmentManager());
        mFragAdapter.addFrag(new TransactionListFragment(TransactionListFragment.TransactionType.consumptionRecord, userId));
        mFragAdapter.addFrag(new TransactionListFragment(TransactionListFragment.TransactionType.payRecord, userId));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated only when mViewGroup is still null, so a later onCreateView
        // reuses the same view tree.
        if (mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "sdk_coupon_frag_layout"), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mFragAdapter != null) {
            mFragAdapter.clear();
            mFragAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mIndicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        mIndicator.onPageScrolled(position, positionOffset,
                positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onPageSelected(position);
    }

    @Override
    public void onViewCreated(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mViewPager = (ViewPager) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_pager"));
        mViewPager.setAdapter(mFragAdapter);

        mIndicator = (PagerSlidingTabStrip) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_indicator"));
        // 24 dp is turned into pixels for the current screen density before it is given to the
        // strip.
        mIndicator.setOffsetpx(LeUIUtils.dipToPx(getActivity(), 24));
        mIndicator.setShouldExpand(true);
        // The same colour id is used for the indicator, the underline and the checked text. The
        // unchecked text colour instead takes a colour value resolved through
        // getResources().getColor.
        int selectedColor = ResourceUtil.getColorResource(getActivity(), "sdk_title_green");
        mIndicator.setIndicatorColorResource(selectedColor);
        mIndicator.setUnderlineColorResource(selectedColor);
        mIndicator.setCheckedTextColorResource(selectedColor);
        mIndicator.setUnCheckedTextColor(getActivity().getResources().getColor(ResourceUtil.getColorResource(getActivity(), "sdk_gray_47"))); // item字体颜色
        // The strip is linked to the pager after the pager has its adapter, so the strip can see
        // both pages.
        mIndicator.setViewPager(mViewPager);
        // A limit of 2 keeps both pages in memory, so switching tabs does not rebuild the other
        // list.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Indexes outside 0..count-1 are ignored; for example, 2 is ignored with two tabs. The pager
     * is moved and the tab strip is told of the selection, and data is not read.
     */
    public void switchToFrag(int index, Object data) {
        // The count comes from the adapter, which holds two pages after onCreate.
        int count = mFragAdapter.getCount();
        if (index < 0 || index >= count) {
            return;
        }
        mFragAdapter.getItem(index);
        mViewPager.setCurrentItem(index);
        mIndicator.onPageSelected(index);
    }

}
