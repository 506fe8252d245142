/*
 * Builds a single share view from the share_type extra and that type's other extras, shows it, and
 * waits for the view to report through onResult. onResult draws the laid-out view into a bitmap,
 * hands it to the WeChat SDK for the friends' circle, and finishes the activity. WeChat's answer
 * comes back through onResp from IWXAPIEventHandler and becomes a success or failure toast. Type 4
 * turns a race ranking into the game-record card's data before showing it.
 */
package cn.elreza.ko.mobile.arena.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import cn.elreza.ko.data.BattleScore;
import cn.elreza.ko.entry.ExchangeOrder2;
import cn.elreza.ko.entry.UserRankProfile;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.share.view.BattleResultShareView;
import cn.elreza.ko.mobile.share.view.ExchangeShareView;
import cn.elreza.ko.mobile.share.view.LobbyShareView;
import cn.elreza.ko.mobile.share.view.ShareRecordView;
import cn.elreza.ko.mobile.share.view.ShareResultListener;
import cn.elreza.ko.mobile.vo.CacheEntry;
import cn.elreza.ko.mobile.vo.ExchangeInfo;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.util.ToastUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 分享界面 (action cn.elreza.ko.mobile.arena.wxactivity, started by ShareLauncher): draws the share view of
 * the share_type, then hands its picture to WeChat for the friends' circle, and closes; WeChat's answer says
 * whether it was shared.
 */
public class WXEntryActivity extends Activity implements ShareResultListener, IWXAPIEventHandler {
    private static final Logger LOG = Logger.getLogger(WXEntryActivity.class);

    /**
     * Set by every branch of onCreate except the default one, which finishes before any view could
     * call onResult.
     */
    private View shareView;

    /**
     * Needed for the unchecked casts of serializable extras to ArrayList<ExchangeInfo>.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String shareFrom = intent.getStringExtra("share_from");
        int gameId = intent.getIntExtra("share_game_id", 0);
        // A missing share_type reads as -1 and falls to the default branch.
        switch (intent.getIntExtra("share_type", -1)) {
            case 0:
                shareView = new ExchangeShareView(this, (ExchangeOrder2.ExchangeProduct) intent.getSerializableExtra("share_exchange_good"),
                        (ArrayList<ExchangeInfo>) intent.getSerializableExtra("share_random_exchange_goods"), shareFrom, this);
                break;
            case 1:
                shareView = new ShareRecordView(this, (UserRankProfile.GameRankEntry) intent.getSerializableExtra("share_game_record"), shareFrom, this);
                break;
            case 2:
                shareView = new LobbyShareView(this, gameId, shareFrom, intent.getIntExtra("share_online_num", 0), this);
                break;
            case 3:
                shareView = new BattleResultShareView(this, gameId, shareFrom, (BattleScore) intent.getSerializableExtra("share_battle_result"),
                        (CacheEntry) intent.getSerializableExtra("share_battle_score"), intent.getBooleanExtra("share_battle_history_highest", false), this);
                break;
            case 4:
                // a race's result on the game record's card: its ranking's rows 1 to 5, the user's among them
                RankResponse race = (RankResponse) intent.getSerializableExtra("share_race_result");
                UserRankProfile.GameRankEntry standings = new UserRankProfile.GameRankEntry();
                standings.gameId = race.gameId;
                standings.gameName = race.name;
                standings.rank = race.myRank.rank;
                List<RankResponse.RankResponseEntry> entries = new ArrayList<>();
                if (race.rankList != null) {
                    entries.addAll(race.rankList);
                }
                // myRank is appended after the list, so if it has the same rank as a list entry,
                // its row replaces that entry in the map.
                entries.add(race.myRank);
                // Keyed by rank, the TreeMap keeps one row per rank in ascending order; ranks 3,
                // 1, 7 and 1 leave rows for 1 (the last seen) and 3, and 7 is dropped.
                TreeMap<Integer, UserRankProfile.KeyValue> rows = new TreeMap<>();
                for (RankResponse.RankResponseEntry entry : entries) {
                    if (entry.rank >= 1 && entry.rank <= 5) {
                        UserRankProfile.KeyValue row = new UserRankProfile.KeyValue();
                        row.index = entry.rank;
                        row.key = entry.nickname;
                        row.value = String.valueOf(entry.value);
                        rows.put(entry.rank, row);
                    }
                }
                // values() returns the rows in rank order, so the card lists them from 1 upward.
                standings.showList.addAll(rows.values());
                shareView = new ShareRecordView(this, standings, shareFrom, this);
                break;
            default:
                LOG.e("no share view for share_type " + intent.getIntExtra("share_type", -1));
                finish();
                return;
        }
        setContentView(shareView);
    }

    @Override
    public void onResult(boolean success) {
        // Ignores results that arrive after finish has been called.
        if (isFinishing()) {
            return;
        }
        // A width of 0 means the view has not been laid out, so there is nothing to draw and it
        // counts as a failure.
        if (!success || shareView.getWidth() == 0) {
            ToastUtils.showToast(this, R.string.ko_share_fail);
        } else {
            // The bitmap has the view's own size, and draw copies the view's current contents into
            // it.
            Bitmap picture = Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.ARGB_8888);
            shareView.draw(new Canvas(picture));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = new WXMediaMessage(new WXImageObject(picture));
            // WXSceneTimeline sends the picture to the friends' circle instead of a single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
            // Lets the SDK pass any WeChat message in the launching intent to onReq or onResp.
            api.handleIntent(getIntent(), this);
            // A failed registerApp is reported as WeChat not being installed.
            if (!api.registerApp(null)) {
                ToastUtils.showToast(this, R.string.ko_weixin_not_install);
            } else if (!api.sendReq(req)) {
                ToastUtils.showToast(this, R.string.ko_share_fail);
            }
        }
        // Runs on every path, so the activity closes whether or not sending worked.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // An errCode of 0 counts as shared; any other code shows the failure toast.
        ToastUtils.showToast(this, resp.errCode == 0 ? R.string.ko_share_success : R.string.ko_share_fail);
    }
}
