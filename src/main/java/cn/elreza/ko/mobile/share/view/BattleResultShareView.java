/*
 * Builds the battle-result share card and tells a ShareResultListener, once, whether the card
 * finished loading. The constructor fills in the user's name and avatar, posts a game-info request
 * to get the game icon, lays out up to three rewards and the score through updateRewards, draws
 * the QR code and arms a five-second timeout. Success comes only when the game icon loads and
 * ResultHandler then finds the avatar flag set. A failed request, an avatar or icon error, an
 * empty icon URL or the timeout reports false. The shared resultReported flag lets only the first
 * of these paths reach the listener.
 */
package cn.elreza.ko.mobile.share.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.BattleScore;
import cn.elreza.ko.data.CounterInfo;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.download.vo.GameInfo;
import cn.elreza.ko.image.ImageManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.CacheEntry;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.widgets.ShareQRCodeView;

import java.util.ArrayList;

/**
 * 对战结果分享视图，加载完成后通过回调通知结果
 */
public class BattleResultShareView extends FrameLayout {

    private static final Logger LOG = Logger.getLogger(BattleResultShareView.class);

    private ImageView avatarView;
    private TextView nameView;

    private ImageView gameIconView;

    private ImageView channelIconView;

    private ImageView highestIconView;
    private TextView totalScoreView;

    private ShareQRCodeView qrView;

    private TextView scoreTitleView;

    private ImageView[] rewardIconViews;

    private TextView[] rewardValueViews;

    private LinearLayout[] rewardLayouts;

    /**
     * A non-zero value selects the versioned showQRCode overload; at zero the default overload is
     * used.
     */
    private int qrVersion;
    private int gameId = 0;
    /**
     * Set by the avatar callbacks on a real bitmap or on error; message 0 keeps polling until it
     * is true.
     */
    private boolean imageLoaded;
    /**
     * Checked by the game icon callbacks, the result handler and the 5-second timeout so they do
     * not report after a result was already given.
     */
    boolean resultReported = false;

    private Activity activity;
    private Game game;

    ResultHandler handler;
    /**
     * Game configuration for gameId, used to resolve reward product and property ids to their
     * icons.
     */
    private GameConfig rewardLookup;

    private boolean highest;
    private String shareFrom;
    private CacheEntry score;
    private ShareResultListener listener;
    private BattleScore battleResult;
    private Context context;

    public BattleResultShareView(Context ctx, int gameId, String shareFrom, BattleScore battleScore, CacheEntry score, boolean highest, ShareResultListener listener) {
        super(ctx);
        if (handler == null) {
            // The handler must exist before the image and network callbacks below are registered,
            // because each of them posts messages to it.
            handler = new ResultHandler();
        }
        this.battleResult = battleScore;
        this.listener = listener;

        this.shareFrom = shareFrom;
        this.score = score;
        this.gameId = gameId;
        this.highest = highest;
        this.context = ctx;
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        }
        // rewardLookup must be set here because updateRewards, called near the end of the
        // constructor, reads it.
        rewardLookup = GameDataManager.getInstance().getGameInfo(this.gameId);
        this.game = KoGameManager.getInstance().getGameById(gameId);
        LayoutInflater.from(context).inflate(R.layout.share_battle_result_view, this, true);
        avatarView = (ImageView) findViewById(R.id.share_result_header_icon);
        nameView = (TextView) findViewById(R.id.share_result_tv_user);
        gameIconView = (ImageView) findViewById(R.id.game_share_game_icon);
        qrView = (ShareQRCodeView) findViewById(R.id.ko_share_qr_code);
        UserAccountManager acctDb = UserAccountManager.getAccountDirectory();
        String baseIcon = acctDb.getLoginUserHeardUrl();
        nameView.setText(acctDb.getLoginUserNickName());
        // Appending the current time makes the avatar URL different on every construction, so an
        // image cache keyed by URL cannot return an earlier avatar.
        String timestamp = "?time=" + System.currentTimeMillis();
        String url = baseIcon + timestamp;
        ImageUtils.getInstance().showImage(url, avatarView, R.drawable.home_my_one, true, 0, new ImageManager.ImageCallback() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley calls onResponse immediately with a null bitmap when the image is not
                // cached. That placeholder call is ignored, so only a call that carries the bitmap
                // marks the avatar as loaded.
                if (!isImmediate || response.getBitmap() != null) {
                    imageLoaded = true;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // An avatar error still sets the flag, but failure message 1 then reports false at
                // once.
                imageLoaded = true;
                handler.sendEmptyMessage(1);
            }
        });
        channelIconView = (ImageView) findViewById(R.id.share_result_channel_icon);
        highestIconView = (ImageView) findViewById(R.id.share_resul_highest);
        totalScoreView = (TextView) findViewById(R.id.share_result_total_score);
        scoreTitleView = (TextView) findViewById(R.id.share_battle_result_total_score_title);
        // The three slot arrays are parallel: index i of the icons, values and layouts belongs to
        // the same reward slot.
        rewardIconViews = new ImageView[3];
        rewardIconViews[0] = (ImageView) findViewById(R.id.share_result_iv_reward_icon1);
        rewardIconViews[1] = (ImageView) findViewById(R.id.share_result_iv_reward_icon2);
        rewardIconViews[2] = (ImageView) findViewById(R.id.share_result_iv_reward_icon3);
        rewardValueViews = new TextView[3];
        rewardValueViews[0] = (TextView) findViewById(R.id.share_result_tv_reward_value1);
        rewardValueViews[1] = (TextView) findViewById(R.id.share_result_tv_reward_value2);
        rewardValueViews[2] = (TextView) findViewById(R.id.share_result_tv_reward_value3);
        rewardLayouts = new LinearLayout[3];
        rewardLayouts[0] = (LinearLayout) findViewById(R.id.share_result_reward_parment1);
        rewardLayouts[1] = (LinearLayout) findViewById(R.id.share_result_reward_parment2);
        rewardLayouts[2] = (LinearLayout) findViewById(R.id.share_result_reward_parment3);
        // Posts gameID unencrypted and reads an unencrypted GameInfo response, whose only use here
        // is the game icon URL.
        String serverUrl = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/getOnlineGameInfo.do?token=&userID=0\n";
        KORequest request = new KORequest(serverUrl, false);
        request.isParamRequireEncrypt = false;
        request.put("gameID", this.gameId);
        KORequestWorker<GameInfo> requestWorker = new KORequestWorker<GameInfo>();
        requestWorker.isResponseEncrypted = false;
        requestWorker.doPostRequest(context, request, GameInfo.class, new SimpleRequestCallback<GameInfo>() {
            @Override
            public void onResponseFailure(Response<GameInfo> response) {
                super.onResponseFailure(response);
                // Pending handler messages are dropped before failure is reported. The five-second
                // timeout is posted on the view, not the handler, so it stays queued and is
                // stopped by resultReported instead.
                handler.removeCallbacksAndMessages(null);
                if (BattleResultShareView.this.listener != null && !resultReported) {
                    resultReported = true;
                    BattleResultShareView.this.listener.onResult(false);
                }
            }

            @Override
            public void onResponseSucceed(Response<GameInfo> response) {
                // A successful response with null data posts nothing, which leaves the five-second
                // timeout to report false.
                if (response.data != null) {
                    String icon = response.data.toGame().getIconUrl();
                    if (!TextUtils.isEmpty(icon)) {
                        ImageUtils.getInstance().showImageAsBackground(icon, gameIconView, 0, false,
                                new ImageManager.ImageCallback() {
                                    @Override
                                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                        // Once a result has been reported, a late icon load posts
                                        // nothing.
                                        if ((!isImmediate || response.getBitmap() != null) && !resultReported) {
                                            // After 300 ms, message 0 starts checking whether the
                                            // avatar has also loaded; the icon itself has no flag.
                                            handler.sendEmptyMessageDelayed(0, 300);
                                        }

                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        if (!resultReported) {
                                            handler.sendEmptyMessageDelayed(1, 100);
                                        }
                                    }
                                });
                    } else {
                        // With no icon URL the card cannot complete, so failure is reported after
                        // 100 ms.
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        });
        updateRewards();

        if (qrVersion != 0) {
            qrView.showQRCode(shareFrom, qrVersion);
        } else {
            qrView.showQRCode(shareFrom);
        }

        resultReported = false;
        // If nothing has reported within five seconds, this reports failure; with a null listener
        // it does nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resultReported) {
                    if (BattleResultShareView.this.listener != null) {
                        resultReported = true;
                        BattleResultShareView.this.listener.onResult(false);
                    }
                }
            }
        }, 5000);
    }

    /**
     * Handles the two result messages on the looper of the thread that built the view. Message 0
     * re-posts itself every 100 ms while the avatar is still loading and reports true once it has
     * loaded; message 1 reports false. Both do nothing once a result has been given, and neither
     * clears the queue, so any leftover message falls through at the resultReported check.
     */
    final class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (resultReported) {
                        break;
                    }
                    if (!imageLoaded) {
                        handler.sendEmptyMessageDelayed(0, 100);
                    } else {
                        // With a null listener the poll stops here without reporting and without
                        // setting resultReported.
                        if (BattleResultShareView.this.listener != null) {
                            resultReported = true;
                            BattleResultShareView.this.listener.onResult(true);
                        }
                    }
                    break;
                case 1:
                    if (BattleResultShareView.this.listener != null && !resultReported) {
                        resultReported = true;
                        BattleResultShareView.this.listener.onResult(false);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Merges the battle's properties and products into one list and fills the three reward slots
     * from its first three entries. A property with id 0 is moved to the front, other properties
     * keep their order, and products follow them. A slot is used only when rewardLookup finds the
     * item, so the shown rewards are packed to the left and the empty slots are hidden. Example:
     * entries [property 0 found, property 5 not found, product 7 found, product 8 found] fill
     * slots with property 0 and product 7. Product 8 sits at index 3, beyond the cap, and slot 3
     * is hidden.
     */
    private void updateRewards() {
        int rewardShowNum = 0;
        if (battleResult != null) {
            ArrayList<CounterInfo> rewards = new ArrayList<CounterInfo>();
            ArrayList<BattleScore.PropertyEntry> properties = battleResult.properties;
            if (properties != null) {
                for (int i = 0; i < properties.size(); ++i) {
                    BattleScore.PropertyEntry property = properties.get(i);
                    CounterInfo info = new CounterInfo();
                    info.valueB = property.count;
                    info.valueD = property.propertyId;
                    info.valueE = property.gameId;
                    info.valueC = battleResult.userId;
                    if (property.propertyId == 0) {
                        rewards.add(0, info);
                    } else {
                        rewards.add(info);
                    }
                }
            }
            ArrayList<BattleScore.ProductEntry> products = battleResult.products;
            if (products != null) {
                for (int i = 0; i < products.size(); ++i) {
                    BattleScore.ProductEntry product = products.get(i);
                    CounterInfo info = new CounterInfo();
                    info.valueB = product.count;
                    info.valueE = product.gameId;
                    info.valueA = product.productId;
                    info.valueC = battleResult.userId;
                    rewards.add(info);
                }
            }
            for (int i = 0; i < rewards.size(); ++i) {
                CounterInfo info = rewards.get(i);
                if (i < rewardIconViews.length) {
                    // A positive valueA comes from a product's productId; other entries are looked
                    // up as properties by valueD.
                    if (info.valueA > 0) {
                        GameConfig.GameProduct product = rewardLookup.findProduct(info.valueA);
                        if (product != null) {
                            ImageUtils.getInstance().showImage(product.icon, rewardIconViews[rewardShowNum]);
                            rewardValueViews[rewardShowNum].setText("+" + String.valueOf(info.valueB));
                            rewardShowNum++;
                        }
                    } else {
                        GameConfig.GameProperty property = rewardLookup.findProperty(info.valueD);
                        if (property != null) {
                            ImageUtils.getInstance().showImage(property.icon, rewardIconViews[rewardShowNum]);
                            rewardValueViews[rewardShowNum].setText("+" + String.valueOf(info.valueB));
                            rewardShowNum++;
                        }
                    }
                }
            }
        }
        // hide the unused reward slots
        for (int i = rewardShowNum; i < rewardIconViews.length; i++) {
            rewardLayouts[i].setVisibility(INVISIBLE);
            rewardLayouts[i].setVisibility(INVISIBLE);
        }
        // update score
        UserAccountManager userDb = UserAccountManager.getAccountDirectory();
        long loginUserId = userDb.getLoginUserId();
        // Without a score entry, the highest badge, the score and the title keep the values from
        // the inflated layout.
        if (score != null) {
            if(highest) {
                highestIconView.setVisibility(VISIBLE);
            } else {
                highestIconView.setVisibility(GONE);
            }
            // The entry's value is the number shown and its key is the title above it.
            totalScoreView.setText(String.valueOf(score.value));
            scoreTitleView.setText(score.key);
        }
    }
}
