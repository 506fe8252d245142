package cn.elreza.ko.widget.list.adapter.recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.util.ImageUtils;

/**
 * Row holder that finds child views by id once and keeps them.
 */
public class ViewHolder extends RecyclerView.ViewHolder
{
	private final SparseArray<View> mViews;
	private final View mConvertView;
	private final Context mContext;

	public ViewHolder(Context context, View itemView)
	{
		super(itemView);
		mContext = context;
		mConvertView = itemView;
		mViews = new SparseArray<View>();
	}

	public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId)
	{
		View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		return new ViewHolder(context, itemView);
	}

	/**
	 * Returns the child with viewId, cast to the type the caller expects.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId)
	{
		View view = mViews.get(viewId);
		if (view == null)
		{
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView()
	{
		return mConvertView;
	}

	public ViewHolder setText(int viewId, String text)
	{
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible)
	{
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewHolder setBackgroundRes(int viewId, int backgroundRes)
	{
		View view = getView(viewId);
		view.setBackgroundResource(backgroundRes);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener)
	{
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	/**
	 * Stores entry as the view's tag, so a click listener can read it back from the view.
	 */
	public ViewHolder setEntry(int viewId, Object entry)
	{
		View view = getView(viewId);
		view.setTag(entry);
		return this;
	}

	/**
	 * Loads the image at url into the ImageView with viewId.
	 */
	public ViewHolder showImage(int viewId, String url)
	{
		ImageView view = getView(viewId);
		ImageUtils.getInstance().showImage(url, view);
		return this;
	}
}
