/*
 * Builds the home screen by appending one view per recommendation section to a caller-supplied
 * LinearLayout, and rebinds those same views on later refreshes. refreshAll walks the sections in
 * order and maps each section type to one of three views: a banner pager, a three-column game grid
 * held in a height-expanded ListView, or a stack of qualifying or battle cards. Every created view
 * is cached in viewCache, keyed by recommendation id (titles by id plus title, the footer by a
 * fixed key), so a repeat call rebinds instead of adding again. Grid cells and cards get click
 * listeners defined here that report stats, check connectivity and open detail, qualifying or
 * battle screens. Each grid's list also gets a sentinel entry with game id -1 appended, which
 * turns its last cell into a "more games" cell. Shared state includes viewCache, the most recently
 * bound holders, attachedView for the first grid row, and the process-wide VerticalScrollManager.
 */
package cn.elreza.ko.mobile.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.elreza.ko.entry.GameSummary;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.BattleDetailActivity;
import cn.elreza.ko.mobile.activity.GameDetailActivityS;
import cn.elreza.ko.mobile.activity.HomeActivity;
import cn.elreza.ko.mobile.activity.QualifyingActivity;
import cn.elreza.ko.mobile.adapter.holder.BannerPagerHolder;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.ScrollStarter;
import cn.elreza.ko.mobile.mail.VerticalScrollManager;
import cn.elreza.ko.mobile.vo.Recommendation;
import cn.elreza.ko.mobile.widgets.HomeDownloadImageView;
import cn.elreza.ko.mobile.widgets.VerticalScrollTextView;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.LightTitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 首页列表适配器
 */
public class HomeListAdapter {

    private static final Logger LOGGER = Logger.getLogger(HomeListAdapter.class);

    /**
     * View holder for one grid row of three HomeDownloadImageView cells, stored as the row view's
     * tag so a recycled row skips the findViewById lookups.
     */
    private static final class GameRowViews {

        HomeDownloadImageView gameLeft;
        HomeDownloadImageView gameMiddle;
        HomeDownloadImageView gameRight;

        /**
         * Set once the position-0 attach listener has been added to this row, so reusing the row
         * for position 0 again does not stack a second listener.
         */
        boolean attachListenerAdded;

        GameRowViews(View row) {
            gameLeft = (HomeDownloadImageView) row.findViewById(R.id.ko_home_game1);
            gameMiddle = (HomeDownloadImageView) row.findViewById(R.id.ko_home_game2);
            gameRight = (HomeDownloadImageView) row.findViewById(R.id.ko_home_game3);
        }

        /**
         * 从entris里取出某一个位置的游戏信息
         * 
         * @param entries
         *            游戏信息列表
         */
        static GameSummary getEntryAt(List<GameSummary> entries, int row, int column) {
            int wholeSize = entries.size();
            // Rows are laid out three entries wide. For example, row 2, column 1 gives index 7;
            // with 7 entries that is out of range, so null is returned and the caller hides that
            // cell.
            int pos = row * 3 + column;
            return pos < wholeSize ? entries.get(pos) : null;
        }
    }

    public final class ModuleHolder {

        public RecommendAdapter moduleView;
    }

    public ModuleHolder moduleHolder;

    /**
     * Holder for one qualifying or battle card. It is an inner class because bind reads the outer
     * adapter's context when building click listeners.
     */
    public final class QualifyingItemHolder {

        /**
         * Read by the attach listener each time the card attaches, so exposure reports use the
         * values from the latest bind.
         */
        int position;

        public int gameId;

        public int type;

        private View itemRoot;

        private ImageView iconView;

        private ImageView stateView;

        private TextView nameView;

        VerticalScrollTextView descriptionView;

        private Button joinButton;

        private TextView playerCountView;

        /**
         * Looks up the card's child views, bolds the join button text through its paint, and
         * registers an exposure report. Every attach reports the current gameId and position,
         * which reflect the latest bind.
         */
        QualifyingItemHolder(View view) {
            itemRoot = view.findViewById(R.id.ko_home_qualifting_item);
            iconView = (ImageView) view.findViewById(R.id.ko_qualifying_name_ico);
            stateView = (ImageView) view.findViewById(R.id.ko_qualifying_state);
            nameView = (TextView) view.findViewById(R.id.ko_qualifying_name);
            descriptionView = (VerticalScrollTextView) view.findViewById(R.id.ko_qualifying_description);
            joinButton = (Button) view.findViewById(R.id.ko_join_race_btn);
            playerCountView = (TextView) view.findViewById(R.id.ko_qualifying_online_people_nums);

            TextPaint paint = joinButton.getPaint();
            paint.setFakeBoldText(true);

            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewAttachedToWindow(View v) {
                    StatsReporter.getInstance();
                    StatsReporter.reportExposure(String.valueOf(gameId), "home_qualifyingID_" + position);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }

        /**
         * type is the section type from bindQualifyingRow. 10 binds the stand info and 13 binds
         * the race info. Any other type, or a null entry, leaves the views showing whatever an
         * earlier bind gave them, though a non-null entry still updates gameId and position.
         */
        public void bind(GameSummary gameSummary, int index, int type) {
            this.type = type;
            LOGGER.e("bind Qualifying gameSummary: " + (gameSummary));
            if (null != gameSummary) {
                Game game = gameSummary.toGame();
                gameId = gameSummary.toGame().getID();
                position = index;
                if (type == 10) {
                    // 争霸赛信息
                    Game.StandInfo standInfo = game.getStandInfo();
                    if (null != standInfo) {
                        ImageUtils.getInstance().showImage(iconView, standInfo.standIcon, R.drawable.ko_game_default_ico);
                        playerCountView.setText(NumberFormatter.formatNumber(game.getHistoryNum()));
                        nameView.setText(standInfo.standTitle);
                        // Tag types other than 1 and 2 set no background, so a reused state view
                        // keeps the badge from its previous bind.
                        switch (standInfo.tagType) {
                        case 1:
                            stateView.setBackgroundResource(R.drawable.ko_qualifying_hot_type);
                            break;
                        case 2:
                            stateView.setBackgroundResource(R.drawable.ko_qualifying_new_type);
                            break;
                        }

                        ArrayList<String> slogan = standInfo.slogans;
                        descriptionView.setNotice(slogan);
                        // A single listener is shared by the join button and the whole card.
                        // QualifyingClickListener tells the two apart by the clicked view's id to
                        // choose the stats action.
                        QualifyingClickListener joinListener = new QualifyingClickListener(gameSummary.toGame(), context, index);
                        joinButton.setOnClickListener(joinListener);
                        itemRoot.setOnClickListener(joinListener);
                    }
                } else if (type == 13) {
                    // 获奖精彩对战
                    Game.RaceInfo raceInfo = game.getRaceInfo();
                    if (null != raceInfo) {
                        ImageUtils.getInstance().showImage(iconView, raceInfo.raceIcon, R.drawable.ko_game_default_ico);
                        playerCountView.setText(NumberFormatter.formatNumber(game.getHistoryNum()));
                        nameView.setText(raceInfo.raceTitle);
                        switch (raceInfo.tagType) {
                        case 1:
                            stateView.setBackgroundResource(R.drawable.ko_qualifying_hot_type);
                            break;
                        case 2:
                            stateView.setBackgroundResource(R.drawable.ko_qualifying_new_type);
                            break;
                        }

                        ArrayList<String> slogan = raceInfo.slogans;
                        descriptionView.setNotice(slogan);
                        BattleDetailClickListener joinListener = new BattleDetailClickListener(gameSummary.toGame(), context, index);
                        joinButton.setOnClickListener(joinListener);
                        itemRoot.setOnClickListener(joinListener);
                    }
                }
            }
        }

    }

    public List<QualifyingItemHolder> qualifyingItems;

    /**
     * Holder for the grid section's root view; it keeps the ListView and the adapter bound to it,
     * so a rebind can tell whether the adapter already exists.
     */
    public final class ThirdListHolder {

        ListView list;

        public ThirdListAdapter thirdAdapter;

        ThirdListHolder(View view) {
            list = (ListView) view.findViewById(R.id.third_ListView);
        }
    }

    /**
     * Holder from the most recent bindRecommendRow call, so with several grid sections it points
     * at the last one bound.
     */
    public ThirdListHolder thirdListHolder;

    /**
     * Adapter for the three-column grid: getCount returns rows, not entries, and getView fills the
     * three cells of a row from consecutive entries.
     */
    public final class ThirdListAdapter extends BaseAdapter {

        List<GameSummary> entries;

        int columns;

        /**
         * The list must not be null. The constructor appends a sentinel entry with gameId -1
         * directly to the passed list, so the caller's section content grows by one and ends with
         * the "more games" cell.
         */
        public ThirdListAdapter(List<GameSummary> entries, int columns) {
            this.entries = entries;
            GameSummary moreEntry = new GameSummary();
            moreEntry.gameId = -1;
            this.entries.add(moreEntry);
            this.columns = columns;
        }

        @Override
        public int getCount() {
            if (null == entries || entries.isEmpty()) {
                return 0;
            } else {
                // Rounds up to whole rows. For example, 6 games plus the sentinel give size 7; 7 /
                // 3 = 2 with remainder 1, so 3 rows, the last showing only the sentinel in its
                // left cell.
                int size = entries.size();
                int mod = size % 3;
                int c = size / 3;
                if (mod != 0) {
                    c++;
                }
                return c;
            }
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ko_home_common_recomend_third_item, parent, false);
            }
            // Reuses the GameRowViews kept in the row's tag, creating and storing one when the
            // view is new.
            GameRowViews rowViews = (GameRowViews) convertView.getTag();
            if (null == rowViews) {
                rowViews = new GameRowViews(convertView);
                convertView.setTag(rowViews);
            }
            List<GameSummary> entries = this.entries;
            final int columns = this.columns;
            GameSummary leftEntry = GameRowViews.getEntryAt(entries, position, 0);
            GameSummary middleEntry = GameRowViews.getEntryAt(entries, position, 1);
            GameSummary rightEntry = GameRowViews.getEntryAt(entries, position, 2);
            // The left entry is never null here, because getCount limits rows so that row * 3 is
            // always below the list size.
            Game leftGame = leftEntry.toGame();
            leftGame.setIconA(leftGame.getIconUrl());
            rowViews.gameLeft.setVisibility(View.VISIBLE);
            // The sentinel cell hides the player count, icon shader and download button and shows
            // the "more" image and text. Its listener, given a game with ID -1, selects a tab
            // instead of opening details.
            if (leftEntry.gameId == -1){
                rowViews.gameLeft.changePeopleNumViewState(false);
                rowViews.gameLeft.setIconShaderVisibility(View.GONE);
                rowViews.gameLeft.setMoreImage(R.drawable.home_icon_more);
                rowViews.gameLeft.setOnLinePeopleNumText(R.string.ko_more_games);
                rowViews.gameLeft.setDownloadBtnVisibility(View.GONE);
                GameIconClickListener iconListener = new GameIconClickListener(leftGame, context);
                rowViews.gameLeft.setNextListener(iconListener);
            }else {
                // Online games open the detail screen from the icon and use the shared
                // onClickListener for download. Offline games use the coming-soon listener for
                // both, and getComingSoonListener returns the same instance for both calls because
                // the Game object is the same.
                if(leftEntry.isOnline()){
                    GameIconClickListener iconListener = new GameIconClickListener(leftGame, context);
                    rowViews.gameLeft.setNextListener(iconListener);
                    rowViews.gameLeft.setBtnDownloadListener(onClickListener);
                }else{
                    rowViews.gameLeft.setNextListener(getComingSoonListener(leftGame));
                    rowViews.gameLeft.setBtnDownloadListener(getComingSoonListener(leftGame));
                }
                rowViews.gameLeft.setGame(leftGame, position, 1, columns);
                rowViews.gameLeft.setGameOnline(leftEntry.isOnline());
            }
            // A missing middle or right entry makes the cell INVISIBLE rather than GONE, so the
            // row keeps its three-column spacing. Listeners are cleared so a recycled cell does
            // not keep handlers from an earlier row.
            if (null == middleEntry) {
                rowViews.gameMiddle.setVisibility(View.INVISIBLE);
                rowViews.gameMiddle.setNextListener(null);
                rowViews.gameMiddle.setBtnDownloadListener(null);
            } else {
                if (middleEntry.gameId == -1){
                    // Visibility is set explicitly because a recycled row may have left this cell
                    // INVISIBLE.
                    rowViews.gameMiddle.setVisibility(View.VISIBLE);
                    rowViews.gameMiddle.changePeopleNumViewState(false);
                    rowViews.gameMiddle.setIconShaderVisibility(View.GONE);
                    rowViews.gameMiddle.setMoreImage(R.drawable.home_icon_more);
                    rowViews.gameMiddle.setOnLinePeopleNumText(R.string.ko_more_games);
                    rowViews.gameMiddle.setDownloadBtnVisibility(View.GONE);
                    GameIconClickListener iconListener = new GameIconClickListener(middleEntry.toGame(), context);
                    rowViews.gameMiddle.setNextListener(iconListener);
                }else {
                    Game middleGame = middleEntry.toGame();
                    middleGame.setIconA(middleGame.getIconUrl());
                    rowViews.gameMiddle.setVisibility(View.VISIBLE);
                    if(middleEntry.isOnline()){
                        GameIconClickListener iconListener = new GameIconClickListener(middleGame, context);
                        rowViews.gameMiddle.setNextListener(iconListener);
                        rowViews.gameMiddle.setBtnDownloadListener(onClickListener);
                    }else{
                        rowViews.gameMiddle.setNextListener(getComingSoonListener(middleGame));
                        rowViews.gameMiddle.setBtnDownloadListener(getComingSoonListener(middleGame));
                    }
                    rowViews.gameMiddle.setGame(middleGame, position, 1, columns);
                    rowViews.gameMiddle.setGameOnline(middleEntry.isOnline());
                }
            }
            if (null == rightEntry) {
                rowViews.gameRight.setVisibility(View.INVISIBLE);
                rowViews.gameRight.setNextListener(null);
                rowViews.gameRight.setBtnDownloadListener(null);
            } else {
                if (rightEntry.gameId == -1){
                    rowViews.gameRight.setVisibility(View.VISIBLE);
                    rowViews.gameRight.changePeopleNumViewState(false);
                    rowViews.gameRight.setMoreImage(R.drawable.home_icon_more);
                    rowViews.gameRight.setIconShaderVisibility(View.GONE);
                    rowViews.gameRight.setOnLinePeopleNumText(R.string.ko_more_games);
                    rowViews.gameRight.setDownloadBtnVisibility(View.GONE);
                    GameIconClickListener iconListener = new GameIconClickListener(rightEntry.toGame(), context);
                    rowViews.gameRight.setNextListener(iconListener);
                }else {
                    Game rightGame = rightEntry.toGame();
                    rightGame.setIconA(rightGame.getIconUrl());
                    rowViews.gameRight.setVisibility(View.VISIBLE);
                    if(rightEntry.isOnline()){
                        GameIconClickListener iconListener = new GameIconClickListener(rightGame, context);
                        rowViews.gameRight.setNextListener(iconListener);
                        rowViews.gameRight.setBtnDownloadListener(onClickListener);
                    }else{
                        rowViews.gameRight.setNextListener(getComingSoonListener(rightGame));
                        rowViews.gameRight.setBtnDownloadListener(getComingSoonListener(rightGame));
                    }
                    rowViews.gameRight.setGame(rightGame, position, 1, columns);
                    rowViews.gameRight.setGameOnline(rightEntry.isOnline());
                }
            }

            // Only the view bound at position 0 tracks attachment: on attach it becomes the outer
            // attachedView, and on detach that field is cleared. The flag on the holder keeps this
            // to one listener per row view.
            if (position == 0 && !rowViews.attachListenerAdded) {
                rowViews.attachListenerAdded = true;
                convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        LOGGER.e("third list " + position + " attached " + v.hashCode());
                        HomeListAdapter.this.attachedView = v;
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        LOGGER.e("third list " + position + " detach " + v.hashCode());
                        HomeListAdapter.this.attachedView = null;
                    }
                });
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            LOGGER.e("notifyDataSetChanged attached " + attachedView);
        }
    }

    /**
     * A single cached coming-soon listener, reused while the requested Game is the same object and
     * replaced otherwise.
     */
    private ComingSoonClickListener comingSoonListener;

    /**
     * Click handler for games that are not online. It reports the click only when a network is
     * available, but always shows the coming-soon toast.
     */
    private final class ComingSoonClickListener implements View.OnClickListener {

        private Game game;

        public ComingSoonClickListener(Game game) {
            this.game = game;
        }

        @Override
        public void onClick(View v) {
            if (NetWorkManager.getInstance().hasNetwork()) {
                // The clicked view's tag is read as the stats action, so it must be a String or
                // null for the cast to succeed.
                String stat_action = (String) v.getTag();
                LOGGER.d("ComingSoonListener :" + stat_action);
                StatsReporter.getInstance();
                StatsReporter.reportClick(String.valueOf(game.getID()), stat_action);
            }
            ToastUtils.showToast(context, R.string.ko_new_game_coming_soon);
        }

    }

    /**
     * Compares Game objects by identity, not by ID. Listeners already handed to other cells keep
     * their own game when the cached one is replaced.
     */
    public final ComingSoonClickListener getComingSoonListener(Game game) {
        if (null == comingSoonListener || comingSoonListener.game != game) {
            comingSoonListener = new ComingSoonClickListener(game);
        }
        return comingSoonListener;
    }

    /**
     * Static, so it holds its own context and game. A new instance is created on every bind, which
     * also resets its click timer.
     */
    private static final class GameIconClickListener implements View.OnClickListener {

        private Game game;

        private Context context;
        /** 间隔时间，避免用户过快的点击事件 **/
        private int pressInterval = 1000;
        /** 在窗体中上一次按钮触发的时间,用于和当前的时间比较 **/
        private long lastClickTime = 0;

        public GameIconClickListener(Game game, Context context) {
            this.context = context;
            this.game = game;
        }

        @Override
        public void onClick(View v) {
            LOGGER.d("IconClickListener id " + game.getID());
            if (game.getID() == -1) {
                if (context instanceof HomeActivity) {
                    HomeActivity homeActivity = (HomeActivity) context;
                    if (null != homeActivity.tabBar) {
                        View child = homeActivity.tabBar.getChildAt(3);
                        if (child instanceof RadioButton) {
                            ((RadioButton) child).setChecked(true);
                        }
                    }
                }
                return;
            }
            if (NetWorkManager.getInstance().hasNetwork()) {
                String stat_action = (String) v.getTag();
                LOGGER.d("IconClickListener :" + stat_action);
                StatsReporter.getInstance();
                StatsReporter.reportClick(String.valueOf(game.getID()), stat_action);
            }

            // Stats are reported before this check, so rapid clicks are all reported, but details
            // open only when more than pressInterval ms have passed. For example, clicks at 5000
            // and 5600 ms open once, and a click at 6100 ms opens again. The first click always
            // passes because lastClickTime starts at 0.
            long time = Calendar.getInstance().getTimeInMillis();

            if (time - lastClickTime > pressInterval) {
                lastClickTime = time;
                GameDetailActivityS.openDetail(context, game, "");
            }

        }
    }

    /**
     * Assigned in refreshAll for each banner section, so after a refresh it holds the last banner
     * section's holder.
     */
    public BannerPagerHolder gameModuleHolder = null;

    /**
     * 第一个
     */
    public View firstView;

    /**
     * 第二排视图
     */
    public View secondView;

    /**
     * 排位赛的视图
     */
    public View qualifyingView;

    /**
     * 第三个列表视图
     */
    public View thirdView;

    /** 暂时不用的view存在列表里*/
    private HashMap<String, View> unusedViewCache = new HashMap<>();

    private final String[] downloadImageViewNames = new String[]{"DownloadImageView0", "DownloadImageView1", "DownloadImageView2", "DownloadImageView3"};

    /** 列表vo缓存*/
    private HashMap<String, View> viewCache;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 模块容器
     */
    private LinearLayout container;

    /**
     * 列表数据
     */
    public ArrayList<Recommendation> sections;

    private int cursor = 0;

    /**
     * 当前显示在屏幕上的视图
     */
    public View attachedView = null;

    /** 模块类型 */
    public final int viewType = 1;

    /**
     * 在线游戏下载按钮的点击事件
     */
    public View.OnClickListener onClickListener;

    /**
     * Item 点击事件
     */
    public AdapterView.OnItemClickListener onItemClickListener;

    /**
     * Only stores references; nothing is inflated or added to the container until refreshAll runs.
     */
    public HomeListAdapter(Context context, LinearLayout container, ArrayList<Recommendation> sections) {
        this.sections = sections;
        this.context = context;
        this.container = container;
    }

    /**
     * Binds a grid section. The first time, it creates the adapter and sizes the list to all its
     * rows. Later, it swaps data only when the section's list is a different object from the one
     * the adapter holds.
     */
    private View bindRecommendRow(int position, View convertView) {
        final Recommendation section = sections.get(position);

        if (convertView == null) {
            // Inflated without a parent, so the layout's root attributes are not applied; the
            // container supplies default layout params when refreshAll adds the view.
            convertView = LayoutInflater.from(context).inflate(R.layout.ko_home_common_recomend_third_list, null, false);
        }
        ThirdListHolder holder = (ThirdListHolder) convertView.getTag();
        if (null == holder) {
            holder = new ThirdListHolder(convertView);
            convertView.setTag(holder);
        }
        final List<GameSummary> allEntries = section.content;
        // The section type is passed on as the columns value that each cell receives in setGame.
        final int columns = section.type;
        if (null == holder.thirdAdapter) {
            holder.thirdAdapter = new ThirdListAdapter(allEntries, columns);
            holder.list.setAdapter(holder.thirdAdapter);
            // 按全部行的高度撑开列表
            setListHeight(holder.list);
        } else {
            // Comparing list identity keeps a sentinel from being appended twice to the same list
            // on repeated refreshes. A new list gets its own sentinel, then the list is redrawn
            // and resized.
            if (holder.thirdAdapter.entries != allEntries) {
                holder.thirdAdapter.entries = allEntries;
                GameSummary moreEntry = new GameSummary();
                moreEntry.gameId = -1;
                holder.thirdAdapter.entries.add(moreEntry);
                holder.thirdAdapter.columns = columns;
                holder.thirdAdapter.notifyDataSetChanged();
                setListHeight(holder.list);
            }
        }
        thirdListHolder = holder;
        return convertView;
    }

    /**
     * Sets the ListView height to the sum of every row's measured height plus the dividers between
     * rows. For example, three rows of 300 px with a 2 px divider give 900 + 2 × 2 = 904 px. Each
     * row is built fresh through getView with no convertView.
     */
    private static void setListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Binds a qualifying or battle section into a vertical LinearLayout holding one card per
     * entry. It also registers each new card's description view for shared vertical scrolling.
     */
    private View bindQualifyingRow(final int position, View convertView) {
        if (null == qualifyingItems) {
            qualifyingItems = new ArrayList<>();
        }

        LinearLayout containner;
        final Recommendation section = sections.get(position);
        final List<GameSummary> entries = section.content;
        // A reused container with one child per entry is rebound child by child, pairing child i
        // with entry i of the section's current content; otherwise its children are rebuilt.
        if (null != convertView && ((LinearLayout) convertView).getChildCount() == entries.size()) {
            containner = (LinearLayout) convertView;
            int count = containner.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = containner.getChildAt(i);
                if (null != child) {
                    QualifyingItemHolder qHolder = (QualifyingItemHolder) child.getTag();
                    if (null != qHolder) {
                        qHolder.bind(entries.get(i), i, section.type);
                    }
                }
            }

        } else {
            // The counts differ, so the reused container is emptied and refilled from scratch; a
            // null convertView gets a newly inflated container instead.
            if (null != convertView) {
                containner = (LinearLayout) convertView;
                containner.removeAllViews();
            } else {
                containner = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ko_home_qualifying_containner, null, false);
            }

            int len = entries.size();
            View view;

            for (int i = 0; i < len; i++) {
                view = LayoutInflater.from(context).inflate(R.layout.ko_home_qualifying_item, null, false);

                // A freshly inflated item has no tag, so a new holder is always created here.
                QualifyingItemHolder holder = (QualifyingItemHolder) view.getTag();
                if (null == holder) {
                    holder = new QualifyingItemHolder(view);
                    view.setTag(holder);
                }
                // Registers each description view once with the process-wide scroll manager, whose
                // thread scrolls the slogans; the contains check stops duplicates.
                VerticalScrollManager scrollManager = VerticalScrollManager.getInstance();
                if (!scrollManager.views.contains(holder.descriptionView)) {
                    scrollManager.views.add(holder.descriptionView);
                }

                holder.bind(entries.get(i), i, section.type);
                // Only cards after the first get a top margin, so the stack starts flush with the
                // container and cards are spaced evenly.
                if (i == 0) {
                    containner.addView(view);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_10px);
                    containner.addView(view, layoutParams);
                }
                // Holders are only ever appended, so holders from earlier rebuilds stay in this
                // list.
                qualifyingItems.add(holder);
            }
            // 只启动一次滚动线程
            VerticalScrollManager scrollManager = VerticalScrollManager.getInstance();
            // The thread starts only while the manager's scrolling flag is false, and the flag is
            // set right after starting it, so repeated rebuilds on this thread start no second
            // scroller.
            if (!scrollManager.scrolling) {
                new Thread(new ScrollStarter(scrollManager)).start();
                scrollManager.scrolling = true;
            }
        }
        // Keeps the first qualifying container ever bound; later qualifying sections do not
        // replace it.
        if (this.qualifyingView == null) {
            this.qualifyingView = containner;
        }
        return containner;
    }

    /**
     * Builds or refreshes every section in order. For each section it adds or reuses a title, adds
     * or rebinds the section view, and finally adds the footer once. Views are only appended, so
     * container order follows first creation, and a section first seen on a later call goes after
     * the footer added earlier.
     */
    public final void refreshAll(){
        if (viewCache == null){
            viewCache = new HashMap<>();
        }
        final int size = null == sections ? 0 : sections.size();

        for (int i = 0; i < size; i++) {
            final int sectionViewType;
            // Maps section types to view kinds: 8 is the banner; 10 and 13 are card stacks; 11
            // goes to -1, which the default branch below treats the same as a grid; every other
            // type is a grid.
            switch (sections.get(i).type) {
                case 8: // 轮播页
                    sectionViewType = 0;
                    break;
                case 11: // 活动和工具类
                    sectionViewType = -1;
                    break;
                case 10: // 争霸赛
                case 13: // 获奖精彩对战
                    sectionViewType = 2;
                    break;
                default:
                    sectionViewType = 1;
                    break;
            }


            final Recommendation section = sections.get(i);
            if (!TextUtils.isEmpty(section.title)) {
                LightTitleView titleView;
                // The title cache key is the recommendation id joined with the title, for example
                // 12 and "Hot" give "12Hot". It differs from the section key "12", so both can
                // live in the same cache.
                String title = section.recommendId + section.title;
                View view = viewCache.get(title);
                if (null == view) {
                    titleView = new LightTitleView(context);
                    int w = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_930px);
                    int color = context.getResources().getColor(R.color.ko_white);

                    int textSize = context.getResources().getDimensionPixelSize(R.dimen.ko_font_42px);
                    titleView.setTextBold();
                    titleView.setTextSize(textSize);
                    titleView.setTextColor(color);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_12px);
                    layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_8px);
                    titleView.setLayoutParams(layoutParams);
                    container.addView(titleView);
                    viewCache.put(section.recommendId + section.title, titleView);
                } else {
                    titleView = (LightTitleView) view;
                }

                titleView.setLightTitleName(section.title);
            } else {
                // A battle section with an empty title gets a spacer 10 px tall instead of a
                // title. The fixed view id lets container.findViewById find an existing spacer, so
                // only one is ever added.
                if ("".equals(section.title) && (section.type == 13)) {
                    View view = container.findViewById(R.id.ptr_id_textwrapper);
                    if (view == null) {
                        TextView textWrapper_main = new TextView(context);
                        textWrapper_main.setId(R.id.ptr_id_textwrapper);
                        ViewGroup.LayoutParams tempParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_10px));
                        textWrapper_main.setLayoutParams(tempParams);
                        container.addView(textWrapper_main);
                    }
                }

            }
            // The section view is cached under its recommendation id, so a section keeps its view
            // across refreshes only while its recommendId stays the same.
            String recommendId = String.valueOf(section.recommendId);
            View view = viewCache.get(recommendId);
            switch(sectionViewType) {
                case 0:
                    // 轮播页
                    if (null == view){
                        gameModuleHolder = new BannerPagerHolder(context, container);
                        View bannerView = gameModuleHolder.view;
                        container.addView(bannerView);
                        viewCache.put(recommendId, bannerView);
                    } else {
                        // Requires the cached banner view to carry its BannerPagerHolder as its
                        // tag; otherwise this cast fails.
                        gameModuleHolder = (BannerPagerHolder) view.getTag();
                    }
                    gameModuleHolder.setData(sections.get(i));
                    break;
                case 1:
                    if (null == view){
                        View rowView = bindRecommendRow(i, view);
                        container.addView(rowView);
                        viewCache.put(recommendId, rowView);
                    } else {
                        bindRecommendRow(i, view);
                    }
                    break;
                case 2:
                    if (null == view){
                        View rowView = bindQualifyingRow(i, view);
                        container.addView(rowView);
                        viewCache.put(recommendId, rowView);
                    } else {
                        bindQualifyingRow(i, view);
                    }
                    break;
                // Reached for the -1 kind (type 11) and binds it as a grid, exactly like case 1.
                default:
                    if (null == view){
                        View rowView = bindRecommendRow(i, view);
                        container.addView(rowView);
                        viewCache.put(recommendId, rowView);
                    } else {
                        bindRecommendRow(i, view);
                    }
                    break;
            }

        }
        // The footer is cached under a fixed key, so it is inflated and added only on the first
        // call.
        View footerView = viewCache.get("footerView");
        if (null == footerView){
            footerView = LayoutInflater.from(context).inflate(R.layout.ko_home_listview_footer_view, null, false);
            container.addView(footerView);
            viewCache.put("footerView", footerView);
        }

    }

    public final void refresh() {
        refreshAll();
    }

    /**
     * 争霸赛和排位赛的点击事件
     */
    private static final class QualifyingClickListener implements View.OnClickListener {

        private Context context;

        private Game game;

        private int index = 0;

        public QualifyingClickListener(Game game, Context context, int index) {
            this.context = context;
            this.game = game;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // For example, index 2 gives "home_qualifying_join_btn_2" from the join button and
            // "home_qualifyingID_2" from the card body.
            String stat_action;
            if (v.getId() == R.id.ko_join_race_btn) {
                stat_action = "home_qualifying_join_btn_" + index;
            } else {
                stat_action = "home_qualifyingID_" + index;
            }
            // Unlike the other listeners, this one reports the click whether or not a network is
            // available; only the screen launch depends on connectivity.
            StatsReporter.getInstance();
            StatsReporter.reportClick(String.valueOf(game.getID()), stat_action);
            if (NetWorkManager.getInstance().hasNetwork()) {
                QualifyingActivity.launch(context, game);
            }
        }
    }

    /**
     * 获奖精彩对战点击事件
     */
    private static final class BattleDetailClickListener implements View.OnClickListener {

        private Context context;

        private Game game;

        private int index = 0;

        public BattleDetailClickListener(Game game, Context context, int index) {
            this.context = context;
            this.game = game;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            LOGGER.d("BattleDetailClickListener");
            // Requires the game to have race info, since the race id is read from it to open the
            // battle detail screen.
            BattleDetailActivity.start(context, game.getID(), game.getRaceInfo().raceId, "HomeFragment");
        }
    }

}
