/*
 * Renders one row of race history: game icon, title, end date, race-type flag, first reward and
 * rank. init inflates the layout and looks up the child views once. setEntry stores a RaceHistory
 * item and fills all six fields from it through initData, so the same view can be rebound to other
 * items.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.entry.RaceHistory;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.DateTimeUtils;
import cn.elreza.ko.util.ImageUtils;

public class RaceRecordItemView extends LinearLayout {

    private static final Logger LOG = Logger.getLogger(RaceRecordItemView.class);

    private TextView mRaceRecordTitleTv;
    private ImageView mGameIconIv;

    private TextView mRaceRecordEndTimeTv;
    private TextView mRaceRecordFlagTv;
    private TextView mRaceRecordRankTv;
    private TextView mRaceRecordRewardTv;

    /**
     * 赛事数据
     */
    private RaceHistory.RaceHistoryItem mRaceRecord;

    /**
     * Corner radius in pixels for the rounded game icon, read once from a dimension resource.
     */
    private int mRadius;

    public RaceRecordItemView(Context context) {
        super(context);
        init();
    }

    public RaceRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RaceRecordItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated views to this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.race_record_item_view, this);
        mRaceRecordTitleTv = (TextView) findViewById(R.id.race_record_list_item_title_tv);
        mGameIconIv = (ImageView) findViewById(R.id.race_record_list_item_game_icon_iv);

        mRaceRecordEndTimeTv = (TextView) findViewById(R.id.race_record_item_endtime_tv);
        mRaceRecordFlagTv = (TextView) findViewById(R.id.race_record_item_flag_tv);
        mRaceRecordRankTv = (TextView) findViewById(R.id.race_record_item_rank_tv);
        mRaceRecordRewardTv = (TextView) findViewById(R.id.race_record_item_reward_tv);

        mRadius = getContext().getResources().getDimensionPixelOffset(R.dimen.ko_dimen_20px);
    }


    /**
     * Needs mRaceRecord set. endTime is taken as seconds and multiplied to milliseconds, so
     * 1500000000 becomes 1500000000000. Race types other than 0 and 1, and an empty reward list,
     * clear the flag and reward text, so a reused view does not keep the previous row's values
     * there.
     */
    private void initData() {
        // Loads the game icon with corners rounded by mRadius; the default game drawable is passed
        // along with the url.
        ImageUtils.getInstance().showImageRounded(mRaceRecord.gameIcon, mGameIconIv, R.drawable.ko_game_default_ico, mRadius);
        mRaceRecordTitleTv.setText(mRaceRecord.raceTitle);

        //赛事结束时间
        mRaceRecordEndTimeTv.setText(DateTimeUtils.formatTime(mRaceRecord.endTime * 1000L, "yyyy.MM.dd"));

        //赛事类型
        switch (mRaceRecord.raceType) {
            case 0:
                mRaceRecordFlagTv.setText(R.string.ko_pai);
                mRaceRecordFlagTv.setBackgroundResource(R.drawable.ko_red_round);
                break;
            case 1:
                mRaceRecordFlagTv.setText(R.string.ko_ji);
                mRaceRecordFlagTv.setBackgroundResource(R.drawable.ko_orange_round);
                break;
            default:
                mRaceRecordFlagTv.setText("");
                // Resource id 0 removes any background set by an earlier bind.
                mRaceRecordFlagTv.setBackgroundResource(0);
                break;
        }

        //奖励
        if (mRaceRecord.rewards != null && !mRaceRecord.rewards.isEmpty()) {
            // Only the first reward is shown, however many the list holds.
            RaceHistory.RewardItem item = mRaceRecord.rewards.get(0);

            // Count and name are joined with no separator before formatting, so a count of 5 and
            // the name "Gold" give "5Gold" inside the tip string.
            String itemName = getContext().getString(R.string.ko_race_record_reward_tip, (item.count + item.name));
            mRaceRecordRewardTv.setText(itemName);
        } else {
            mRaceRecordRewardTv.setText("");
        }

        //排名
        String rankName = getContext().getString(R.string.ko_race_record_rank_tip, mRaceRecord.rank);
        mRaceRecordRankTv.setText(rankName);
    }


    /**
     * The item must be non-null, because initData dereferences it at once. The parameter shadows
     * the field, hence the this prefix.
     */
    public void setEntry(RaceHistory.RaceHistoryItem mRaceRecord) {
        this.mRaceRecord = mRaceRecord;


        initData();
    }
}
