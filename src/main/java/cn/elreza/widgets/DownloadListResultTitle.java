/*
 * Title bar that shows a count of downloaded items in a formatted string resource. It also sets an
 * up-arrow image that ImageUtils loads by file name.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

public class DownloadListResultTitle extends RelativeLayout {
    private TextView mDownloadTitleShow;
    /**
     * Kept for resource lookup in updataDownloadTitleShow.
     */
    private Context mContext;

    public DownloadListResultTitle(Context context) {
        super(context);
        initView(context);
    }

    public DownloadListResultTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownloadListResultTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.ko_download_list_result_title, this);
        if (!isInEditMode()) {
            mDownloadTitleShow = (TextView) findViewById(R.id.download_title_show);
            ImageView mTitleIvUp= (ImageView) findViewById(R.id.title_iv_up);
            // The image is set through the shared ImageUtils instance by name rather than from a
            // drawable resource.
            ImageUtils.getInstance().showUiImage("vs_download_title_up.png",mTitleIvUp);
        }

    }

    public void updataDownloadTitleShow(int numbers) {
        // The count is passed as a String into the format resource, so a count of 3 is substituted
        // as the text "3".
        String downloadTitleShow = mContext.getResources().getString(R.string.ko_download_title_show,String.valueOf(numbers));
        mDownloadTitleShow.setText(downloadTitleShow);
    }
}
