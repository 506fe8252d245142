/*
 * Lists game props (icon, name, description) in a dialog with a close button. show() installs the
 * layout and initView then finds its views, so initView is called after show(). The list is a
 * two-column grid in landscape and a single column otherwise. Closing reports a click stat with
 * the game id.
 */
package cn.elreza.ko.mobile.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.vo.Product2;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.dialogs.KoTvBaseDialog;
import cn.elreza.ko.util.ImageUtils;

import java.util.ArrayList;

/**
 * 道具玩法讲解
 */
public class PropsDetailsDialog extends KoTvBaseDialog {

    private static final Logger LOG = Logger.getLogger(PropsDetailsDialog.class);
    private DetailAdapter mDetailListAdapter;
    private RecyclerView mDetailListView;
    private int mGameID;

    public PropsDetailsDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void initView(Activity activity, ArrayList<Product2> products) {
        // These lookups read the layout that show() sets, which is why this method runs after
        // show().
        Button closeBtn = (Button) findViewById(R.id.props_details_btn_close);
        closeBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String id = String.valueOf(mGameID);
                StatsReporter.init();
                // The game id is sent as a string, "0" if setGameID was never called.
                StatsReporter.reportClick(id, "game_props_instruction_know_btn");

                PropsDetailsDialog.this.dismiss();
            }
        });
        //以下是配置list行为

        mDetailListView = (RecyclerView) findViewById(R.id.props_details_list);
        mDetailListAdapter = new DetailAdapter(activity, products);
        mDetailListView.setAdapter(mDetailListAdapter);
        // Landscape gives a two-column grid, any other orientation one item per row.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mDetailListView.setLayoutManager(new GridLayoutManager(activity, 2));
        } else {
            mDetailListView.setLayoutManager(new LinearLayoutManager(activity));
        }
    }

    public void setData(ArrayList<Product2> products) {
    }

    /**
     * Used only for the close-button stat.
     */
    public void setGameID(int gameID) {
        mGameID = gameID;
    }

    @Override
    public void show() {
        super.show();
        // Content is set after super.show(), so the views exist only from this point on.
        setContentView(R.layout.ko_props_details_dialog);
    }

    /**
     * Binds each Product2 in order to one row; the list it holds is not copied, so later changes
     * to it show up after a refresh.
     */
    public final class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<Product2> items;

        public DetailAdapter(Context context, ArrayList<Product2> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, so the RecyclerView shows no rows rather than
            // failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DetailViewHolder viewHolder = (DetailViewHolder) holder;
            Product2 item = items.get(position);
            viewHolder.title.setText(item.name);
            viewHolder.content.setText(item.desc);
            // Icon loading is handed to the shared ImageUtils instance with the item's icon value.
            ImageUtils.getInstance().showImage(item.icon, viewHolder.icon);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // attaches rows itself.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_game_props_detail_item, parent, false);
            return new DetailViewHolder(view);
        }

        public final class DetailViewHolder extends RecyclerView.ViewHolder {
            public TextView content;
            public ImageView icon;
            public TextView title;

            /**
             * Looks up the three views once per row so binding only sets their contents.
             */
            public DetailViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.props_detail_item_icon);
                title = (TextView) itemView.findViewById(R.id.props_detail_item_title);
                content = (TextView) itemView.findViewById(R.id.props_detail_item_content);
            }
        }
    }
}
