/*
 * Base for list row holders: the adapter calls init once with a freshly inflated row view, then
 * calls fillData each time the row is bound, which stores the item and position before the
 * subclass hooks run.
 */
package cn.elreza.ko.widget.list;

import android.app.Activity;
import android.view.View;

public abstract class KOBaseViewHolder<T> implements View.OnClickListener {
    public T mItemData;
    public KOListAdapter<T, ? extends KOBaseViewHolder<?>> mAdapter;
    protected View mItemView;

    protected int mCurrentPosition;

    public KOBaseViewHolder(KOListAdapter<T, ? extends KOBaseViewHolder<?>> adapter) {
        mAdapter = adapter;
    }

    public void fillData(int position, T data) {
        mItemData = data;
        mCurrentPosition = position;
        // Resetting first lets a recycled row drop what it showed for its previous item before
        // onFillData writes the new one.
        onResetData();
        onFillData(position, data);
    }

    public Activity getActivity() {
        return mAdapter.getActivity();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void init(View itemView) {
        mItemView = itemView;
        onInit(itemView);
    }

    protected abstract void onFillData(int position, T data);

    protected abstract void onInit(View itemView);

    protected abstract void onResetData();

}
