package com.le.legamesdk.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the SDK's tab pages. A subclass inflates its content into mViewGroup once (in its
 * onCreateView, before calling super) and sets it up in onViewCreated. The same view is kept and
 * shown again when the page is rebuilt, so its state survives paging.
 */
public abstract class AbsBaseFragment extends Fragment {

	/** The page's content, inflated once and reused. */
	protected ViewGroup mViewGroup;

	/**
	 * The tab title of this page.
	 */
	public String getFragmentTitle() {
		return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mViewGroup != null) {
			// A kept view still hangs in the parent of its previous showing.
			ViewGroup parent = (ViewGroup) mViewGroup.getParent();
			if (parent != null) {
				parent.removeView(mViewGroup);
			}
			onViewCreated(inflater, container, savedInstanceState);
		}
		return mViewGroup;
	}

	/**
	 * Called from onCreateView once mViewGroup is there.
	 */
	public abstract void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
