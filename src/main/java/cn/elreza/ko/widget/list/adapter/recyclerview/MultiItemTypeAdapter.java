package cn.elreza.ko.widget.list.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import cn.elreza.ko.widget.list.adapter.recyclerview.base.ItemViewDelegate;
import cn.elreza.ko.widget.list.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter whose rows come from ItemViewDelegates: the first delegate (in the order
 * added) that accepts an item decides its layout and fills its row.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder>
{
	protected Context mContext;
	protected List<T> mDatas;

	/**
	 * Keyed by view type, which is the order in which each delegate was added.
	 */
	private final SparseArray<ItemViewDelegate<T>> mDelegates = new SparseArray<ItemViewDelegate<T>>();

	public MultiItemTypeAdapter(Context context, List<T> datas)
	{
		mContext = context;
		mDatas = datas;
	}

	public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate)
	{
		mDelegates.put(mDelegates.size(), itemViewDelegate);
		return this;
	}

	@Override
	public int getItemViewType(int position)
	{
		T item = mDatas.get(position);
		for (int i = 0; i < mDelegates.size(); i++)
		{
			if (mDelegates.valueAt(i).isForViewType(item, position))
			{
				return mDelegates.keyAt(i);
			}
		}
		throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ItemViewDelegate<T> delegate = mDelegates.get(viewType);
		return ViewHolder.createViewHolder(mContext, parent, delegate.getItemViewLayoutId());
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		mDelegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
	}

	@Override
	public int getItemCount()
	{
		return mDatas == null ? 0 : mDatas.size();
	}
}
