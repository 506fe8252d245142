/*
 * Lists downloadable games from a fixed array, reusing rows through a ViewHolder2 kept in each
 * row's tag. Tapping a row's background loads that game's openSrc in the hosting
 * DownLoadWebActivity's web view and hides its default list, and the down button asks the same
 * activity to start a download. Both listeners are made once per inflated row and look up their
 * game through holder.position, which getView rewrites on every bind. A recycled row therefore
 * acts on the game it currently shows.
 */
package cn.elreza.ko.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.DownLoadWebActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.vo.GameInfo;
import cn.elreza.ko.util.FileSystemUtils;
import cn.elreza.ko.util.ImageUtils;

public class DownloadListAdapter extends BaseAdapter {

    private static final Logger log = Logger.getLogger(DownloadListAdapter.class);

    private final Context context;
    private final LayoutInflater inflater;
    private final GameInfo[] games;

    public DownloadListAdapter(Context context, GameInfo[] games) {
        this.context = context;
        // A null array becomes an empty one, so getCount returns 0 and getView is never asked for
        // a row.
        this.games = games == null ? new GameInfo[0] : games;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.games.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the GameInfo, so callers must index the array
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final class ViewHolder2 {
        ImageView icon;
        TextView nameZh;
        TextView nameEn;
        TextView fileSize;
        TextView url;
        View background;
        View downButton;
        // Position currently bound to this recycled row
        int position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder2 holder;
        if (null == view) {
            view = inflater.inflate(R.layout.download_layout_listview_item, parent, false);
            holder = new ViewHolder2();
            holder.icon = (ImageView) view.findViewById(R.id.download_list_game_icon);
            holder.nameZh = (TextView) view.findViewById(R.id.download_list_game_name_zh);
            holder.nameEn = (TextView) view.findViewById(R.id.download_list_game_name_en);
            holder.fileSize = (TextView) view.findViewById(R.id.download_list_game_file_size);
            holder.url = (TextView) view.findViewById(R.id.download_list_game_url);
            holder.background = view.findViewById(R.id.download_list_bg);
            holder.downButton = view.findViewById(R.id.download_list_down_game);
            // Created only when a row is first inflated; because it reads holder.position at click
            // time rather than capturing the position, it stays right after the row is recycled.
            SafeClickListener downloadListener = new SafeClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The context passed to the constructor must be a DownLoadWebActivity, or this
                    // cast throws ClassCastException on click.
                    DownLoadWebActivity activity = (DownLoadWebActivity) DownloadListAdapter.this.context;
                    String url = DownloadListAdapter.this.games[holder.position].openSrc;
                    activity.webView.loadUrl(url);
                    activity.hideDefaultList();
                }
            };
            holder.background.setOnClickListener(downloadListener);
            View.OnClickListener startListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownLoadWebActivity activity = (DownLoadWebActivity) DownloadListAdapter.this.context;
                    activity.startDownload();
                }
            };
            holder.downButton.setOnClickListener(startListener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }
        // Must be set on both the new-row and the recycled-row paths, since the listeners above
        // depend on it.
        holder.position = position;
        GameInfo info = games[position];
        // R.drawable.kodefault is passed as the default image for this call.
        ImageUtils.getInstance().showImageAsBackground(info.icon, holder.icon, R.drawable.kodefault, false, null);
        holder.nameZh.setText(info.gameName);
        holder.nameEn.setText(info.gameNameEn);
        // fileSize is a string that must hold a whole number; anything else makes Long.parseLong
        // throw NumberFormatException while the row is bound.
        holder.fileSize.setText(FileSystemUtils.getHumanReadableSize(Long.parseLong(info.fileSize), false));
        holder.url.setText(info.gameSrc);
        return view;
    }

}
