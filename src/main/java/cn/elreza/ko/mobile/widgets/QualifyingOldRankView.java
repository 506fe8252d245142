/*
 * Shows a popup panel with the previous period's qualifying leaderboard, the game's name and the
 * viewing user's own result. Every constructor inflates the layout and routes clicks from the two
 * close buttons and three containers to onClick. Callers fill the panel through three update
 * methods: one for the game name and id, one for the list (a fresh adapter over the period's
 * records) and one for the user's own row. Making the panel VISIBLE reports a stats event keyed by
 * the stored game id, so that id should be set before showing. Closing hides the panel, then calls
 * the optional close listener.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.QualifyingInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.QualifyingActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.widgets.AvatarFrameImageView;
import cn.elreza.widgets.QualifyingUserMsgView;

import java.util.List;

/**
 * 群雄争霸上期排行榜
 */
public class QualifyingOldRankView extends RelativeLayout implements View.OnClickListener {
    private static final Logger LOG = Logger.getLogger(QualifyingOldRankView.class);

    /**
     * 游戏名字
     **/
    TextView mQualifyOldRankGameName = null;
    /**
     * 排行信息view
     **/
    QualifyingUserMsgView mQualifyingUserMsgView = null;
    /**
     * 排行榜
     **/
    ListView mQualifyingOldRankList = null;
    /**
     * 我知道了
     **/
    Button mQualifyOldIKnowBt = null;
    /**
     * 关闭按钮
     **/
    View mQualifyOldCloseBt = null;

    /**
     * The three containers get this class as click listener only so that they consume taps.
     * onClick ignores them, so tapping them does not close the panel.
     */
    View mRootContainer = null;
    View mContainer = null;
    View mBgContainer = null;

    /**
     * Optional callback run after a close button has hidden the panel; null means nobody is
     * notified.
     */
    View.OnClickListener mOnClickListener = null;
    /**
     * Stays 0 until updateQualifyOldRankGameName runs; it is the key for the stats event sent in
     * setVisibility.
     */
    private int mGameID;

    /**
     * Api保留的构造函数
     *
     * @param context .
     */
    public QualifyingOldRankView(Context context) {
        super(context);
        initView(context);
    }// 构造函数

    /**
     * Api保留的构造函数
     *
     * @param context .
     * @param attrs   .
     */
    public QualifyingOldRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }// QualifyingOldRankView

    /**
     * Api保留的构造函数
     *
     * @param context      .
     * @param attrs        .
     * @param defStyleAttr .
     */
    public QualifyingOldRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }// QualifyingOldRankView

    /**
     * 初始化控件
     *
     * @param context
     */
    public void initView(Context context) {
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout, and every findViewById below depends on it.
        LayoutInflater.from(context).inflate(R.layout.view_qualifying_old_rank, this);
        // In the Android framework, setting even a null listener marks the view clickable, so taps
        // on the panel's own area stop here.
        setOnClickListener(null);
        mQualifyingOldRankList = (ListView) findViewById(R.id.qualifying_old_rank_list);
        mQualifyOldCloseBt = findViewById(R.id.qualify_old_close_bt);
        mQualifyOldIKnowBt = (Button) findViewById(R.id.qualify_old_i_know_bt);
        mQualifyOldCloseBt.setOnClickListener(this);
        mQualifyOldIKnowBt.setOnClickListener(this);
        mQualifyingUserMsgView = (QualifyingUserMsgView) findViewById(R.id.qualify_old_rank_user_msg);
        // The reward caption for the user's own row is fixed once here, not on each update.
        mQualifyingUserMsgView.setQualifyingRankAwardExplain(getResources().getString(R.string.ko_qualifying_my_old_rank_reward_title));
        mQualifyOldRankGameName = (TextView) findViewById(R.id.qualify_old_rank_game_name);

        mBgContainer = findViewById(R.id.ko_last_qualifying_rank_bg_container);
        mRootContainer = findViewById(R.id.ko_last_qualifying_rank_root_container);
        mContainer = findViewById(R.id.ko_last_qualifying_rank_container);
        mRootContainer.setOnClickListener(this);
        mBgContainer.setOnClickListener(this);
        mContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mQualifyOldCloseBt || v == mQualifyOldIKnowBt) {
            // Hiding happens before the callback, so the listener already sees the panel as GONE.
            // Going GONE sends no stats event.
            setVisibility(GONE);
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        }

    }

    public void setCloseOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every VISIBLE call reports, including repeated ones. If the game id was never set, the
        // event is filed under "0".
        if (visibility == VISIBLE) {
            String gameId = String.valueOf(mGameID);
            StatsReporter.getInstance();
            StatsReporter.onEvent(gameId, "qualifying_old_rank");
        }
    }

    /**
     * 更新上期游戏名字
     *
     * @param gameName
     */
    public void updateQualifyOldRankGameName(String gameName, int gameId) {
        // Stored for the stats event that fires when the panel is next shown.
        mGameID = gameId;
        mQualifyOldRankGameName.setText(gameName);
    }

    /**
     * 更新上期排行榜
     *
     * @param context .
     */
    public void updateQualifyingOldRankList(Context context, QualifyingInfo mQualifyingInfo) {
        // A new adapter is built on each call and replaces the old one. Its constructor reads
        // mQualifyingInfo.lastRecord.list, so a null info or lastRecord throws there, while a null
        // list just gives an empty leaderboard.
        QualifyingOldRankAdapter mQualifyingRankAdapter = new QualifyingOldRankAdapter(context, mQualifyingInfo);
        if (mQualifyingOldRankList != null) {
            mQualifyingOldRankList.setAdapter(mQualifyingRankAdapter);
        }
    }

    /**
     * A rankId of 0 means the user did not take part; only the avatar and the no-join state are
     * set. Any other value fills rank, points (money) and reward. It also makes the row open the
     * logged-in user's home page when tapped.
     */
    public void updateQualifyingShowMyOldRank(String userHeadPic, int rankId, String money, String rewardName, KoCoreBaseActivity activity) {
        mQualifyingUserMsgView.setCircularImageView(userHeadPic);
        if (rankId == 0) { // 如果排行ID 为 0,显示No-join
            mQualifyingUserMsgView.setQualifyingOldMyRankNoJoin();
        } else { // 如果排行ID不等于0,
            mQualifyingUserMsgView.setQualifyingRankMyRankingNum(rankId);
            mQualifyingUserMsgView.setQualifyingMyIntegralNum(money);
            mQualifyingUserMsgView.setQualifyingMyRankAwardName(rewardName);
            mQualifyingUserMsgView.setOnClickListener(new QualifyingActivity.UserHomeClickListener(activity, UserAccountManager.getAccountDirectory().getLoginUserId()));
        }
    }

    /**
     * 群雄争霸排行榜的适配器
     */
    private class QualifyingOldRankAdapter extends BaseAdapter {
        private List<QualifyingInfo.QualifyingRank> mRankList;
        private LayoutInflater mLayoutInflater;
        /**
         * getView casts this to KoCoreBaseActivity, so the adapter must be built with such an
         * activity.
         */
        private Context mContext = null;

        public QualifyingOldRankAdapter(Context context, QualifyingInfo info) {
            mLayoutInflater = LayoutInflater.from(context);
            mRankList = info.lastRecord.list;
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows.
            return mRankList == null ? 0 : mRankList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRankList == null ? null : mRankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated only when no convertView is offered, and
            // its ViewHolder travels in the view's tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_qualifying_user_rank, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The holder may skip redrawing if it last drew this same position.
            holder.updateView(position, mRankList.get(position));
            // The tap listener is replaced on every call, even when the holder skipped redrawing,
            // so a recycled row always opens the home page of the user now at this position.
            convertView.setOnClickListener(new QualifyingActivity.UserHomeClickListener((KoCoreBaseActivity) mContext, mRankList.get(position).userId));
            return convertView;
        }

        /**
         * ViewHolder
         */
        private class ViewHolder {

            private View mQualifyingRankItemBg = null;
            private View mQualifyingRankItemRightLight = null;
            private TextView mQualifyingRankRankingTv = null;
            private ImageView mQualifyingRankRankingIv = null;
            private AvatarFrameImageView mQualifyingRankUserIcon = null;
            private TextView mQualifyingRankUserName = null;
            private TextView mQualifyingRankUserMoney = null;
            private TextView mQualifyingRankAwardName = null;
            private View mQualifyingRankTopLight = null;
            private TextView mQualifyingRankAwardExplain = null;

            /**
             * -1 means the holder has not drawn any row yet, so the first updateView always draws.
             */
            private int mPosition = -1;

            /**
             * 构造方法
             *
             * @param convertView
             */
            public ViewHolder(View convertView) {
                mQualifyingRankItemBg = (View) convertView.findViewById(R.id.qualifying_rank_item_bg);
                mQualifyingRankItemRightLight = (View) convertView.findViewById(R.id.qualifying_rank_item_right_light);
                mQualifyingRankRankingTv = (TextView) convertView.findViewById(R.id.qualifying_rank_ranking_tv);
                mQualifyingRankRankingIv = (ImageView) convertView.findViewById(R.id.qualifying_rank_ranking_iv);
                mQualifyingRankUserIcon = (AvatarFrameImageView) convertView.findViewById(R.id.qualifying_rank_user_icon);
                mQualifyingRankUserName = (TextView) convertView.findViewById(R.id.qualifying_rank_user_name);
                mQualifyingRankUserMoney = (TextView) convertView.findViewById(R.id.qualifying_rank_user_money);
                mQualifyingRankAwardName = (TextView) convertView.findViewById(R.id.qualifying_rank_award_name);
                mQualifyingRankTopLight = (View) convertView.findViewById(R.id.qualifying_rank_top_light);
                mQualifyingRankAwardExplain = (TextView) convertView.findViewById(R.id.qualifying_rank_award_explain);
                // The reward caption is the same text for every row.
                mQualifyingRankAwardExplain.setText(R.string.ko_qualifying_my_old_rank_reward_title);
            }

            /**
             * @param headFrameUrl 用户的头像
             * @param userName     用户昵称
             * @param money        金币数
             * @param rewardName   奖励名称
             */
            private void updateRankItemView(String headFrameUrl, String userName, int money, String rewardName) {
                // The bundled default avatar is set before the URL call, so the view never keeps
                // an earlier avatar in its place.
                mQualifyingRankUserIcon.showAvatarImage(R.drawable.home_my_one);
                mQualifyingRankUserIcon.showAvatarImage(headFrameUrl);

                mQualifyingRankUserName.setText(userName);
                // The integer is turned into its decimal text first, e.g. 12345 becomes "12345",
                // then handed to NumberFormatter.
                mQualifyingRankUserMoney.setText(NumberFormatter.formatNumber(String.format("%s", money)));
                mQualifyingRankAwardName.setText(rewardName);
            }

            /**
             * 更新背景排位
             */
            public void updateBgView(int position) {
                // Positions 0–2 are the top three and get a medal image instead of a number. Both
                // visibilities are set in each branch because a recycled row may come from the
                // other branch.
                if (position < 3) {// 第 1-3 名的图标显示
                    mQualifyingRankRankingTv.setVisibility(View.GONE);
                    mQualifyingRankRankingIv.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        mQualifyingRankRankingIv.setImageResource(R.drawable.ko_rank_icon_num1);
                    } else if (position == 1) {
                        mQualifyingRankRankingIv.setImageResource(R.drawable.ko_rank_icon_num2);
                    } else if (position == 2) {
                        mQualifyingRankRankingIv.setImageResource(R.drawable.ko_rank_icon_num3);
                    }
                } else {// 4名之后的数字显示
                    mQualifyingRankRankingIv.setVisibility(View.GONE);
                    mQualifyingRankRankingTv.setVisibility(View.VISIBLE);
                    // Positions are zero-based, so position 3 shows "4".
                    mQualifyingRankRankingTv.setText(String.format("%s", position + 1));
                }
            }

            public void updateView(int position, QualifyingInfo.QualifyingRank rank) {
                // Redraws only when the position changed since the last draw. Content changes at
                // an unchanged position are not redrawn here.
                if (this.mPosition != position) {
                    this.mPosition = position;
                    updateBgView(position);
                    // The reward text is resolved with the adapter's context.
                    String rewardString = rank.getRewardText(mContext);
                    updateRankItemView(rank.icon, rank.userName, rank.gold, rewardString);
                }
            }
        }

    }
}
