/*
 * Caches each row's child views in a SparseArray stored as the row's tag, so findViewById runs
 * once per id per row.
 */
package com.le.legamesdk.activity.homepage;

import android.util.SparseArray;
import android.view.View;

public class LeSDKMainViewHolder {
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
