/*
 * Starts the share screen for five kinds of content by firing an Intent that is limited to this
 * app's own package and carries a numeric share_type code, the caller's shareFrom tag and a
 * payload extra for that kind. The codes are 0 for an exchanged good, 1 for a game record, 2 for
 * an online game, 3 for a battle result and 4 for a race result. Every method except
 * shareRaceResult then reports a share_result statistics event, calling StatsReporter.init()
 * immediately before report each time.
 */
package cn.elreza.ko.mobile.share;

import android.app.Activity;
import android.content.Intent;

import cn.elreza.ko.data.BattleScore;
import cn.elreza.ko.entry.ExchangeOrder2;
import cn.elreza.ko.entry.UserRankProfile;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.CacheEntry;
import cn.elreza.ko.mobile.vo.ExchangeInfo;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.report.EventBuilder;

import java.util.ArrayList;

/**
 * 启动分享界面，发起分享的流程
 */
public class ShareLauncher {
    private static final Logger logger = Logger.getLogger(ShareLauncher.class);

    /**
     * Battle result share (type 3). The score entry travels under share_battle_score, and the
     * history-highest flag is always sent as false from here.
     */
    public static void shareBattleResult(Activity ctx, int gameId, BattleScore result, CacheEntry centry, String shareFrom) {
        Intent intent = new Intent();
        intent.setAction("cn.elreza.ko.mobile.arena.wxactivity");
        // setPackage limits resolution of the action to activities in this app, so no other
        // installed app receives these extras.
        intent.setPackage(ctx.getApplicationContext().getPackageName());
        intent.putExtra("share_game_id", gameId);
        intent.putExtra("share_type", 3);
        intent.putExtra("share_from", shareFrom);
        intent.putExtra("share_battle_result", result);
        intent.putExtra("share_battle_score", centry);
        intent.putExtra("share_battle_history_highest", false);
        ctx.startActivity(intent);
        EventBuilder builder = new cn.elreza.ko.report.EventBuilder();
        builder.setEventId("share_result");
        builder.put("from",shareFrom);
        // The event records shareType friendsCircle whichever method or share_type sent it.
        builder.put("shareType","friendsCircle");
        cn.elreza.ko.support.stats.StatsReporter.init();
        cn.elreza.ko.support.stats.StatsReporter.report(builder);
    }

    /**
     * Online game share (type 2), passing the game id and the online player count.
     */
    public static void shareOnlineGame(Activity ctx, int gameId, String shareFrom, int onlineNum) {
        Intent intent = new Intent();
        intent.setAction("cn.elreza.ko.mobile.arena.wxactivity");
        intent.setPackage(ctx.getApplicationContext().getPackageName());
        intent.putExtra("share_game_id", gameId);
        intent.putExtra("share_online_num", onlineNum);
        intent.putExtra("share_type", 2);
        intent.putExtra("share_from", shareFrom);
        ctx.startActivity(intent);
        EventBuilder builder = new cn.elreza.ko.report.EventBuilder();
        builder.setEventId("share_result");
        builder.put("from",shareFrom);
        builder.put("shareType","friendsCircle");
        cn.elreza.ko.support.stats.StatsReporter.init();
        cn.elreza.ko.support.stats.StatsReporter.report(builder);
    }

    /**
     * Exchange share (type 0). It sends no game id, only the exchanged product and the list of
     * other rewards.
     */
    public static void shareExchangeGood(Activity ctx, ExchangeOrder2.ExchangeProduct good, ArrayList<ExchangeInfo> rewards, String shareFrom) {
        Intent intent = new Intent();
        intent.setAction("cn.elreza.ko.mobile.arena.wxactivity");
        intent.setPackage(ctx.getApplicationContext().getPackageName());
        intent.putExtra("share_type", 0);

        intent.putExtra("share_random_exchange_goods", rewards);
        intent.putExtra("share_exchange_good", good);
        intent.putExtra("share_from", shareFrom);
        ctx.startActivity(intent);
        EventBuilder builder = new cn.elreza.ko.report.EventBuilder();
        builder.setEventId("share_result");
        builder.put("from",shareFrom);
        builder.put("shareType","friendsCircle");
        cn.elreza.ko.support.stats.StatsReporter.init();
        cn.elreza.ko.support.stats.StatsReporter.report(builder);
    }

    /**
     * Race result share (type 4). Unlike the other methods, it starts the activity without
     * reporting a statistics event.
     */
    public static void shareRaceResult(Activity ctx, RankResponse userRanking, String shareFrom) {
        Intent intent = new Intent();
        intent.setAction("cn.elreza.ko.mobile.arena.wxactivity");
        intent.setPackage(ctx.getApplicationContext().getPackageName());

        intent.putExtra("share_type", 4);
        intent.putExtra("share_from", shareFrom);
        intent.putExtra("share_race_result", userRanking);

        ctx.startActivity(intent);
    }

    /**
     * Game record share (type 1), sending the good name alongside the single ranking entry.
     */
    public static void shareGameRecord(Activity ctx, String goodName, String shareFrom, UserRankProfile.GameRankEntry singleResult) {
        Intent intent = new Intent();
        intent.setAction("cn.elreza.ko.mobile.arena.wxactivity");
        intent.setPackage(ctx.getApplicationContext().getPackageName());

        intent.putExtra("share_good_name", goodName);
        intent.putExtra("share_type", 1);
        intent.putExtra("share_from", shareFrom);
        intent.putExtra("share_game_record", singleResult);

        ctx.startActivity(intent);
        EventBuilder builder = new cn.elreza.ko.report.EventBuilder();
        builder.setEventId("share_result");
        builder.put("from",shareFrom);
        builder.put("shareType","friendsCircle");
        cn.elreza.ko.support.stats.StatsReporter.init();
        cn.elreza.ko.support.stats.StatsReporter.report(builder);
    }
}
