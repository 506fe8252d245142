package cn.elreza.ko.widget.list.adapter.recyclerview.base;

/**
 * One kind of row of a MultiItemTypeAdapter: its layout, which items it shows, and how it fills
 * the row.
 */
public interface ItemViewDelegate<T>
{
	int getItemViewLayoutId();

	boolean isForViewType(T item, int position);

	void convert(ViewHolder holder, T t, int position);
}
