/*
 * Single-layout adapter built on MultiItemTypeAdapter: it registers one delegate that claims every
 * item, returns the given layout id, and routes binding to the subclass's convert.
 */
package cn.elreza.ko.widget.list.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;

import cn.elreza.ko.widget.list.adapter.recyclerview.base.ItemViewDelegate;
import cn.elreza.ko.widget.list.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T>
{
	protected int mLayoutId;
	protected LayoutInflater mInflater;

	public CommonAdapter(final Context context, final int layoutId, List<T> datas)
	{
		super(context, datas);
		// These fields are stored for subclasses; the delegate itself returns the constructor's
		// layoutId directly.
		mInflater = LayoutInflater.from(context);
		mLayoutId = layoutId;

		addItemViewDelegate(new ItemViewDelegate<T>() {
			@Override
			public int getItemViewLayoutId() {
				return layoutId;
			}

			@Override
			public boolean isForViewType(T item, int position) {
				return true;
			}

			@Override
			public void convert(ViewHolder holder, T t, int position) {
				CommonAdapter.this.convert(holder, t, position);
			}
		});
	}

	/**
	 * Called for each bind with the row's holder, item and position; subclasses fill the row's
	 * views here.
	 */
	protected abstract void convert(ViewHolder holder, T t, int position);

}
