/*
 * Sets a ListView's height to the sum of its measured item heights plus the dividers between them,
 * so that all items fit without scrolling; each item is built from the adapter and measured once.
 */
package com.letv.lepaysdk.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * @ClassName: SetListViewHeightUtil
 * @Description: 动态设置ListView的高度
 */

public class SetListViewHeightUtil {

    /**
     * 动态设置listView的高度
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Returns without changes when there is no view or no adapter.
        if (listView == null)
            return;
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        // Each item is measured with measure(0, 0), which is an unspecified size in both
        // directions, so it reports its natural height.
        for (int i = 0; i < count; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);

            // 计算子项View 的宽高
            listItem.measure(0, 0);

            // 计算所有子项的高度和
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(count - 1, 0));
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
