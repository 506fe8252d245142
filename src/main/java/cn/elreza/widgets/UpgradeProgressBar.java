/*
 * A download progress row: it inflates a layout with a progress bar and two labels, and setData
 * fills them with the percent done, the bytes remaining and a speed string, formatted by the
 * file-size helper and a string resource.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.FileSystemUtils;

public class UpgradeProgressBar extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(UpgradeProgressBar.class);
    private ProgressBar mProgressBar;
    private TextView mSizeTextView;
    private TextView mSpeedTextView;
    private boolean mIsInitSuccess = false;

    public UpgradeProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public UpgradeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UpgradeProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.upgrade_progress_bar_view, this);
        mProgressBar = (ProgressBar) findViewById(R.id.upgrade_pb);
        mSizeTextView = (TextView) findViewById(R.id.upgrade_progress_size_tv);
        mSpeedTextView = (TextView) findViewById(R.id.upgrade_progress_speed_tv);
        mIsInitSuccess = true;
    }

    public void setData(long total,long current,long speed) {
        if (mIsInitSuccess) {
            // The size label shows what remains to download, total - current, not what has been
            // downloaded.
            String str = FileSystemUtils.getHumanReadableSize(total - current,false);
            // The percent is computed in double and truncated: 512 of 2048 gives 25. A total of 0
            // makes the division NaN or infinite before the int cast.
            mProgressBar.setProgress((int)((current * 1.0 / total * 100)));
            mSizeTextView.setText(str);
            String speedSize = FileSystemUtils.getHumanReadableSize(speed,false);
            String speedInfo = getResources().getString(R.string.ko_game_download_speed,speedSize);
            mSpeedTextView.setText(speedInfo);
        }
    }
}
