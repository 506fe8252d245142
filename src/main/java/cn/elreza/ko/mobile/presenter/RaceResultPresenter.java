package cn.elreza.ko.mobile.presenter;

import android.content.Context;

import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.mobile.vo.EventInfo;

/**
 * Callers set the race data with setRaceData before getReward, showResult or openRankList, because
 * the implementation reads the stored game and mode there.
 */
public interface RaceResultPresenter {
    /**
     * 展示赛事结果
     */
    void showResult();

    /**
     * 展示前3排名,成绩，分值描述
     *
     * @param rank                排名
     * @param score               成绩
     * @param nickname            名字
     * @param scoreTypeDiscretion 分值描述
     */
    void showTop3Info(int rank, String score, String nickname, String scoreTypeDiscretion);

    /**
     * 领取奖励
     *
     * @param context 上下文
     */
    void getReward(Context context);

    /**
     * 请求积分比赛排名列表
     *
     * @param context 上下文
     */
    void requestRankList(Context context, int gameId, int mode);

    /**
     * 打开联系
     *
     * @param completeData 是否完整
     * @param context      上下文
     */
    void openContact(Context context, boolean completeData);

    /**
     * 设置比赛项目三要数据  游戏 模式 和赛事区分相应的值
     *
     * @param game     游戏
     * @param mode     模式
     * @param raceInfo 赛事区分
     */
    void setRaceData(Game game, int mode, EventInfo raceInfo);

    /**
     * 规则按钮点击
     */
    void onRulesClick();

    /**
     * 展示赛事的用户的信息
     *
     * @param index     排名
     * @param roomPoint 点数
     * @param nickName  名字
     * @param name      比赛项目名字
     */
    void showUserInfo(int index, String roomPoint, String nickName, String name);

    /**
     * 查看排行榜
     *
     * @param context 上下文
     */
    void openRankList(Context context);


}
