/*
 * Fills one arena-race card in the race hall list from a RaceDetail. Only the one-argument
 * constructor inflates the layout and looks up the child views, so upDateUI needs a view built
 * that way. upDateUI picks one of two modes by cornerMark: a countdown to the next start, or the
 * online participant count. It then sets the corner tag icon and the top reward text.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.RaceDetail;
import cn.elreza.ko.tv.dispatch.TimeUtils;
import cn.elreza.ko.util.ImageUtils;

import java.util.ArrayList;

/**
 * 擂台赛大厅列表项
 *
 */
public class RaceHallItemView extends RelativeLayout {
    private static final Logger LOG = Logger.getLogger(RaceHallItemView.class);

    /**
     * cornerMark value that selects countdown mode in upDateUI and the normal tag icon in
     * getRaceType.
     */
    public static final int FOENOTICE = 2;
    /** 擂台赛背景图 */
    private ImageView mRaceNameIv = null;
    /** 擂台赛类型: 预告、火热、最新标签 */
    private ImageView mRaceTypeIv = null;
    /** 底部黑色透明层 */
    private View mFilter = null;
    /** 在线参赛人数 */
    private TextView mOnlinePeopleNumTv = null;
    /** 该擂台赛冠军的最高奖励 */
    private TextView mRewardNameTv = null;
    /** 擂台赛开始时间 */
    private TextView mStartTimeTv = null;

    public RaceHallItemView(Context context) {
        super(context);
        initView(context);
    }

    public RaceHallItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RaceHallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取该擂台赛的状态
     *
     * @param cornerMark 状态
     *
     * @return 标签icon
     */
    private int getRaceType(int cornerMark) {
        // The hot icon is also the fallback, so a cornerMark such as 5 still shows the hot tag.
        int raceType = R.drawable.race_type_hot;
        switch (cornerMark) {
            case 0:
                raceType = R.drawable.race_type_hot;
                break;
            case 1:
                raceType = R.drawable.race_type_new;
                break;
            case FOENOTICE:
                raceType = R.drawable.race_type_normal;
                break;
            default:
        }
        return raceType;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.race_hall_list_item, this);
        mRaceNameIv = (ImageView) findViewById(R.id.ko_race_name_bg);
        mRaceTypeIv = (ImageView) findViewById(R.id.ko_race_type);
        mFilter = findViewById(R.id.race_hall_filter);
        mOnlinePeopleNumTv = (TextView) findViewById(R.id.ko_online_people_num);
        mRewardNameTv = (TextView) findViewById(R.id.ko_hightest_reward_name);
        mStartTimeTv = (TextView) findViewById(R.id.start_race_time);
    }

    public void upDateUI(RaceDetail raceDetail) {
        if (raceDetail != null) {
            // 设置背景
            ImageUtils.getInstance().showImage(mRaceNameIv, raceDetail.raceIcon, 0);
            // Countdown mode shows the dark bottom filter layer.
            if (raceDetail.cornerMark == FOENOTICE) {
                mFilter.setVisibility(VISIBLE);
                // 遍历开赛时间,找到最近一场开启的时间
                RaceDetail.RaceSchedule curRaceSchedule = null;
                // Takes the first schedule in list order whose start is still in the future, not
                // the earliest one. For starts [past, +2h, +1h] it picks +2h. A null schedule list
                // throws here.
                for (RaceDetail.RaceSchedule raceSchedule : raceDetail.raceSchedule) {
                    long beginTime = TimeUtils.parseDateTime(raceSchedule.beginTime) - System.currentTimeMillis();
                    if (beginTime > 0) {
                        curRaceSchedule = raceSchedule;
                        break;
                    }
                }
                // 如果存在未开始的时间 显示倒计时
                if (curRaceSchedule != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String remaining = TimeUtils.formatRemaining(curRaceSchedule.beginTime);
                    // The text is wrapped in body and font tags so that Html.fromHtml renders it
                    // in the given colour.
                    stringBuilder.append("<body>");
                    stringBuilder.append("<font color=\"#75cbff\">");
                    stringBuilder.append("离开赛还有").append(remaining);
                    stringBuilder.append("</font></body>");
                    mStartTimeTv.setText(Html.fromHtml(stringBuilder.toString()));
                    mStartTimeTv.setVisibility(VISIBLE);
                    // 普通预告时隐藏在线参赛人数区域
                    mOnlinePeopleNumTv.setVisibility(GONE);
                }
            } else {
                // 设置在线参赛人数
                mOnlinePeopleNumTv.setText(getResources().getString(R.string.ko_race_hall_online_people_num, String.valueOf(raceDetail.pendingFlag)));
                // 隐藏开赛时间
                mStartTimeTv.setVisibility(GONE);
                mFilter.setVisibility(GONE);
                mOnlinePeopleNumTv.setVisibility(VISIBLE);
            }
            // The tag icon is set in both modes.
            mRaceTypeIv.setImageResource(getRaceType(raceDetail.cornerMark));

            // 设置最高奖励
            ArrayList<RaceDetail.RaceReward> rewards = raceDetail.raceRewards;
            // Only the first reward is shown, built by joining count and element name, e.g. 100
            // and "Gold" give "100Gold". With no rewards the previous text stays.
            if (rewards != null && rewards.size() > 0) {
                RaceDetail.RaceReward reward = rewards.get(0);
                String mRewardStr = reward.count + reward.elementName;
                mRewardNameTv.setText(mRewardStr);
            }
        }
    }
}
