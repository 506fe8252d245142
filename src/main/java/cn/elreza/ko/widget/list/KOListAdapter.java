/*
 * Backs a ListView with an in-memory list and builds one holder object per inflated row through
 * reflection on the holder class given at construction. When getView receives no recycled view, it
 * inflates the row layout and instantiates the holder with this adapter as its only argument. It
 * then calls init and stores the holder as the view's tag. A recycled view gets its holder back
 * from the tag, and in both cases the holder is filled with the item at that position. onResume
 * and onPause only toggle the flag that isResumed reports.
 */
package cn.elreza.ko.widget.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.elreza.ko.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KOListAdapter<T, H extends KOBaseViewHolder<?>> extends BaseAdapter {

    private static final Logger LOG = Logger.getLogger(KOListAdapter.class);

    protected Activity mActivity;
    protected boolean isResumed = false;

    protected List<T> mDataList = new ArrayList<T>();

    private Class<H> mClassOfLyViewHolder;

    private int mItemLayoutResId;

    protected List<KOBaseViewHolder<?>> mVisibleViewHolders = new ArrayList<KOBaseViewHolder<?>>();

    public interface OnRefreshListener {
        public void onRefresh();
    }

    protected OnRefreshListener mOnRefreshListener;

    public KOListAdapter(Activity activity, int itemLayoutResId, Class<H> classOfLyViewHolder) {
        mActivity = activity;
        mItemLayoutResId = itemLayoutResId;
        mClassOfLyViewHolder = classOfLyViewHolder;
    }

    /**
     * Neither append method calls notifyDataSetChanged, so the caller must do it for the list to
     * redraw.
     */
    public void appendData(T data) {
        mDataList.add(data);
    }

    public void appendData(T[] dataSet) {
        mDataList.addAll(Arrays.asList(dataSet));
    }

    public void clear() {
        mDataList.clear();
        mVisibleViewHolders.clear();
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    public List<T> getData() {
        return mDataList;
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KOBaseViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(mItemLayoutResId, parent, false);

            try {
                // Only the first declared constructor is tried, with this adapter as its single
                // argument. A holder class whose first constructor takes other parameters fails
                // with IllegalArgumentException, which is logged below.
                Constructor[] constructors = mClassOfLyViewHolder.getDeclaredConstructors();
                if (constructors != null && constructors.length > 0) {
                    holder = (KOBaseViewHolder) constructors[0].newInstance(this);
                    // This list grows here and when a recycled holder is reused, and is emptied
                    // only by clear and setData.
                    mVisibleViewHolders.add(holder);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
                LOG.e("Failed to newInstance of LyViewHolder: " + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                LOG.e("Failed to newInstance of LyViewHolder: " + e.getMessage());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                LOG.e("Failed to newInstance of LyViewHolder: " + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                LOG.e("Failed to newInstance of LyViewHolder: " + e.getMessage());
            }

            // When creation failed, the row is returned untagged and unfilled. On reuse its getTag
            // yields null, so that row is never filled.
            if (holder != null) {
                holder.init(convertView);
                convertView.setTag(holder);
            }
        } else {
            holder = (KOBaseViewHolder) convertView.getTag();
            if (holder != null && !mVisibleViewHolders.contains(holder)) {
                mVisibleViewHolders.add(holder);
            }
        }
        final T item = getItem(position);
        if (holder != null) {
            holder.fillData(position, item);
        }
        return convertView;
    }

    public List<KOBaseViewHolder<?>> getVisibleViewHolders() {
        return mVisibleViewHolders;
    }

    public boolean isResumed() {
        // Reports false whenever no activity was supplied, even after onResume.
        return isResumed && mActivity != null;
    }

    public void onPause() {
        isResumed = false;
    }

    public void onResume() {
        isResumed = true;
    }

    /**
     * The given list becomes the backing list itself, so later changes made through the caller's
     * reference show up in the adapter.
     */
    public void setData(List<T> dataList) {
        mVisibleViewHolders.clear();
        mDataList = dataList;
        notifyDataSetChanged();
    }

    public void setData(T[] dataSet) {
        // Unlike the list overload, this copies the array into the current backing list.
        mVisibleViewHolders.clear();
        mDataList.clear();
        mDataList.addAll(Arrays.asList(dataSet));
        notifyDataSetChanged();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

}
