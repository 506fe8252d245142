/*
 * Shows two coupon lists as swipeable tabs. onCreate builds a child-fragment adapter holding one
 * GameCouponListFragment for status 1 and one for status 2, and onViewCreated puts that adapter on
 * the pager and binds the tab strip to the pager. The pager's page events are forwarded to the tab
 * strip so its highlight follows swipes, and switchToFrag moves both from code. The user and
 * device values reach the fragment through the constructor and are also copied into its arguments.
 */
package com.le.legamesdk.activity.coupon;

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

public class GameCouponFragment extends AbsBaseFragment implements ViewPager.OnPageChangeListener,
													   View.OnClickListener {
	private PagerSlidingTabStrip mIndicator;
	private ViewPager mViewPager;
	private FragAdapter mFragAdapter;
	
	private String account = "";
	private String appid = "";
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei = "";
	
	/**
	 * Used when the framework recreates the fragment. The user and device fields then come back
	 * from the arguments in onCreate.
	 */
	public GameCouponFragment() {
		
	}
	
	public GameCouponFragment(String account, String appid, String sdkvn, String channelid, String mac, String imei) {
		this.account = account;
		this.appid = appid;
		this.sdkvn = sdkvn;
		this.channelid = channelid;
		this.mac = mac;
		this.imei = imei;
		
		Bundle args = new Bundle();
		args.putString("account", account);
		args.putString("appid", appid);
		args.putString("sdkvn", sdkvn);
		args.putString("channelid", channelid);
		args.putString("mac", mac);
		args.putString("imei", imei);
		setArguments(args);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system brings back is built with the no-argument constructor, so the
		// values come from the arguments the other constructor stored.
		Bundle args = getArguments();
		if (args != null) {
			account = args.getString("account");
			appid = args.getString("appid");
			sdkvn = args.getString("sdkvn");
			channelid = args.getString("channelid");
			mac = args.getString("mac");
			imei = args.getString("imei");
		}
        // The pages are nested inside this fragment, so the child fragment manager is used. The
        // order of the addFrag calls sets the tab order: the status 1 list first, then the status
        // 2 list.
        mFragAdapter = new FragAdapter(getChildFragmentManager());
        mFragAdapter.addFrag(new GameCouponListFragment(1, account, appid, sdkvn, channelid, mac, imei));
        mFragAdapter.addFrag(new GameCouponListFragment(2, account, appid, sdkvn, channelid, mac, imei));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is inflated only once and kept in mViewGroup. When the view is created
		// again, the same tree, with its pager, is handed back.
		if (mViewGroup == null) {
			mViewGroup = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "sdk_coupon_frag_layout"), container, false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// The adapter is cleared and dropped here, so switchToFrag must not be called after the
		// fragment is destroyed.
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
		// Each pager callback goes straight to the tab strip. mIndicator is set in onViewCreated
		// before this fragment is added as a listener, so these callbacks never see it null.
		mIndicator.onPageScrollStateChanged(state);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}
	
	@Override
	public void onPageSelected(int position) {
		mIndicator.onPageSelected(position);
	}
	
	@Override
	public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewPager = (ViewPager)mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_pager"));
		mViewPager.setAdapter(mFragAdapter);
		
		mIndicator = (PagerSlidingTabStrip) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "gb_indicator"));
		// The 24 dp offset is converted to pixels for the current screen density before it is
		// passed on.
		mIndicator.setOffsetpx(LeUIUtils.dipToPx(getActivity(), 24));
		mIndicator.setShouldExpand(true);
		mIndicator.setIndicatorColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
		mIndicator.setUnderlineColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
		mIndicator.setCheckedTextColorResource(ResourceUtil.getColorResource(getActivity(), "sdk_title_green"));
		mIndicator.setUnCheckedTextColor(getActivity().getResources().getColor(ResourceUtil.getColorResource(getActivity(), "sdk_gray_47")));

		mIndicator.setViewPager(mViewPager);
		
		// There are only two pages, so a limit of 2 keeps both list fragments alive, and switching
		// tabs does not rebuild a list or the pages it has loaded.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.addOnPageChangeListener(this);
	}

    /**
     * data is not used; only index matters. With the two tabs, switchToFrag(1, null) shows the
     * status 2 list, while an index of 2 or -1 returns before touching the pager.
     */
    public void switchToFrag(int index, Object data) {
        int count = mFragAdapter.getCount();
        // Indexes outside 0..count-1 are ignored. The pager moves and the indicator's selection
        // changes here.
        if (index < 0 || index >= count) {
            return;
        }

        mFragAdapter.getItem(index);
        mViewPager.setCurrentItem(index);
        mIndicator.onPageSelected(index);
    }
}
