package cn.elreza.ko.mobile.arena.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.elreza.ko.data.BattleScore;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.share.ShareLauncher;
import cn.elreza.ko.mobile.vo.CacheEntry;

/** Sharing a battle result: the share screen draws it and hands the picture to WeChat, where the user shares it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WXEntryActivityTest extends FromHomeTest {

    @Test
    public void aBattleResultShareHandsItsPictureToWeChatWhichSharesIt() throws Exception {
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
        assertEquals(app.getString(R.string.ko_share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("WXAPIFactory").stream().anyMatch(log -> log.msg.startsWith("sendReq type 2")));
    }
}
