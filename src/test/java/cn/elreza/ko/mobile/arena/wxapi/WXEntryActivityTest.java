package cn.elreza.ko.mobile.arena.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.elreza.ko.data.BattleScore;
import cn.elreza.ko.entry.PushMessage;
import cn.elreza.ko.mobile.activity.BattleDetailActivity;
import cn.elreza.ko.mobile.activity.NoticeDialogActivity;
import cn.elreza.ko.mobile.activity.NoticeListActivity;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.share.ShareLauncher;
import cn.elreza.ko.mobile.vo.CacheEntry;

/** Sharing a battle result: the share screen draws it and hands the picture to WeChat, whose stand-in sends no share. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WXEntryActivityTest extends FromHomeTest {

    @Test
    public void aBattleResultShareHandsItsPictureToWeChatWhichSendsNoShare() throws Exception {
        CacheEntry score = new CacheEntry();
        score.key = "Score";
        score.value = "1200";

        ShareLauncher.shareBattleResult(top(), 1001, new BattleScore(), score, "from_battle_result");
        AppHost.follow(app, stack, seen);
        Activity share = top();
        assertTrue(share instanceof WXEntryActivity);
        // app time goes slowly, so that the images have the real time they need before the card's own time-out
        AppHost.until(share::isFinishing, 20, 30);

        assertTrue(share.isFinishing());
        assertEquals(app.getString(R.string.ko_share_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").stream().anyMatch(log -> log.msg.startsWith("sendReq type 2")));
    }

    /** Home's notices: the race's result notice opens the race, over; its show button shares the result's card. */
    @Test
    public void aRaceResultIsSharedFromItsNotice() throws Exception {
        top().findViewById(R.id.ko_home_user_info).findViewById(R.id.user_info_right_btn3).performClick();
        runUntil(() -> top() instanceof NoticeListActivity && ((ListView) top().findViewById(R.id.list)).getCount() == 5);
        ListView notices = (ListView) top().findViewById(R.id.list);
        for (int i = 0; i < notices.getCount(); i++) {
            if ("Your race".equals(((PushMessage) notices.getAdapter().getItem(i)).title)) {
                notices.performItemClick(notices.getChildAt(i), i, i);
            }
        }
        runUntil(() -> top() instanceof NoticeDialogActivity);
        top().findViewById(R.id.noticedialog_confirm).performClick();
        // the user's result without a reward: its show button
        runUntil(() -> top() instanceof BattleDetailActivity && top().findViewById(R.id.show_and_reward_centre_button) != null
                && app.getString(R.string.ko_race_result_show).contentEquals(
                        ((android.widget.Button) top().findViewById(R.id.show_and_reward_centre_button)).getText()));
        AppHost.step();
        AppHost.look(top().getWindow().getDecorView(), "RaceResult");
        assertTrue(top().findViewById(R.id.show_and_reward_centre_button).getHeight() > 0);
        top().findViewById(R.id.show_and_reward_centre_button).performClick();
        runUntil(() -> top() instanceof WXEntryActivity);
        Activity share = top();
        AppHost.until(share::isFinishing, 20, 30);
        AppHost.look(share.getWindow().getDecorView(), "RaceResultShare");
        assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").stream().anyMatch(log -> log.msg.startsWith("sendReq type 2")));
    }
}
