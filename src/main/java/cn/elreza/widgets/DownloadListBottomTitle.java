/*
 * Bottom toolbar with back, next and refresh image buttons inflated from a layout resource.
 * Callers wire behavior through the setters or take the views from the getters. In the layout
 * editor the child lookups are skipped, so these fields stay null there.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * The setters dereference the button fields, so they require an instance built outside edit mode.
 */
public class DownloadListBottomTitle extends RelativeLayout {
    private ImageView mDownloadBottomTitleBack;
    private ImageView mDownloadBottomTitleNext;
    private ImageView mDownloadBottomTitleRefresh;

    public DownloadListBottomTitle(Context context) {
        super(context);
        initView(context);
    }

    public DownloadListBottomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownloadListBottomTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root adds the layout's views as children of this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.ko_download_list_bottom_title, this);
        if (!isInEditMode()) {
            mDownloadBottomTitleBack = (ImageView) findViewById(R.id.download_bottom_title_back);
            mDownloadBottomTitleNext = (ImageView) findViewById(R.id.download_bottom_title_next);
            mDownloadBottomTitleRefresh = (ImageView) findViewById(R.id.download_bottom_title_refresh);
            RelativeLayout downloadListBottomView = (RelativeLayout) findViewById(R.id.download_list_bottom_view);
            // Setting a null listener still marks the bar clickable, so taps on empty parts of the
            // bar are consumed and do not fall through to views behind it.
            downloadListBottomView.setOnClickListener(null);
        }
    }

    /**
     * The getters return the raw button views, for example to attach other listeners; they are
     * null in edit mode.
     */
    public View getBackClickView() {
        return this.mDownloadBottomTitleBack;
    }

    public View getNextClickView() {
        return this.mDownloadBottomTitleNext;
    }

    public View getRefreshClickView() {
        return this.mDownloadBottomTitleRefresh;
    }

    public void setBackClickListener(OnClickListener listener) {
        this.mDownloadBottomTitleBack.setOnClickListener(listener);
    }

    /**
     * Disabling a button lets its drawable show a disabled state and stops its click listener from
     * firing.
     */
    public void setBackEnabled(boolean enabled) {
        this.mDownloadBottomTitleBack.setEnabled(enabled);

    }

    public void setNextClickListener(OnClickListener listener) {
        this.mDownloadBottomTitleNext.setOnClickListener(listener);
    }

    public void setNextEnabled(boolean enabled) {
        this.mDownloadBottomTitleNext.setEnabled(enabled);
    }

    public void setRefreshClickListener(OnClickListener listener) {
        this.mDownloadBottomTitleRefresh.setOnClickListener(listener);
    }

    public void setRefreshEnabled(boolean enabled) {
        this.mDownloadBottomTitleRefresh.setEnabled(enabled);
    }
}
