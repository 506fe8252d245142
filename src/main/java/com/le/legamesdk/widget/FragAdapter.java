/*
 * Keeps the pager's pages in a list and gives each page an id of mBaseId plus its position.
 * FragmentPagerAdapter looks up fragments it has already attached by that id. Pages are only ever
 * appended or all dropped at once.
 */
package com.le.legamesdk.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, one AbsBaseFragment each, in the order added. A page's title is its
 * getFragmentTitle().
 */
public class FragAdapter extends FragmentPagerAdapter {

	private List<AbsBaseFragment> mFragments = new ArrayList<AbsBaseFragment>();

	private long mBaseId = 0;

	public FragAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFrag(AbsBaseFragment fragment) {
		mFragments.add(fragment);
		notifyDataSetChanged();
	}

	/**
	 * Drops all pages.
	 */
	public void clear() {
		// Moves the base past every id handed out so far, so pages added after a clear get new
		// ids. For example, three pages had ids 0 to 2, so the next first page gets 3. Otherwise
		// FragmentPagerAdapter, which tags fragments by id, would bring back the old fragments.
		mBaseId += mFragments.size();
		mFragments.clear();
		notifyDataSetChanged();
	}

	@Override
	public AbsBaseFragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mBaseId + position;
	}

	@Override
	public int getItemPosition(Object object) {
		int index = mFragments.indexOf(object);
		// A fragment no longer in the list reports POSITION_NONE, so the pager drops it after
		// notifyDataSetChanged.
		return index < 0 ? POSITION_NONE : index;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mFragments.get(position).getFragmentTitle();
	}
}
