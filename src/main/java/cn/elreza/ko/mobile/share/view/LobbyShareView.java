/*
 * Builds the lobby share card, showing the game name, its player count, the user's avatar and
 * name, the game icon, the lobby background and a QR code of qrContent, then reports once to a
 * ShareResultListener whether it finished loading. Success starts only when the lobby background
 * loads, which queues message 0; LobbyHandler then polls until both the game icon and the avatar
 * flags are set. Any image error reports false at once, and a ten-second timeout reports false if
 * nothing has reported by then. The resultReported flag, shared by the callbacks, the handler and
 * the timeout, lets only the first result through.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.image.ImageManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.widgets.ShareQRCodeView;

/**
 * 分享大厅
 */
public class LobbyShareView extends FrameLayout {

    private static final Logger LOG = Logger.getLogger(LobbyShareView.class);

    private TextView nameView;
    private ImageView avatarView;
    private ImageView gameIconView;
    private ImageView lobbyBgView;
    private TextView playerCountView;
    private TextView lobbyNameView;
    private ShareQRCodeView qrView;
    private int qrVersion;
    private LobbyHandler handler;
    private int gameId = 0;
    private boolean resultReported = false;

    private int playerCount = 0;
    /**
     * Set when the game icon shows a real bitmap or fails. It stays false when the game has no
     * icon URL, so polling then runs until the timeout reports false.
     */
    private boolean iconLoaded = false;
    /**
     * Set by the avatar callbacks on a real bitmap or on error.
     */
    private boolean avatarLoaded = false;
    private ShareResultListener listener;
    private String qrContent;
    private Activity activity;
    private Game game;

    private Context context;

    public LobbyShareView(Context ctx, int gameId, String qrContent, int playerCount, ShareResultListener listener) {
        super(ctx);

        this.listener = listener;
        this.qrContent = qrContent;
        this.gameId = gameId;
        this.playerCount = playerCount;

        // gameId must resolve to a game, because its name is read below and the lobby background
        // lookup calls getGameById again and uses the result directly.
        this.game = KoGameManager.getInstance().getGameById(gameId);

        context = ctx;
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        }
        if (handler == null) {
            // Created before any image callback is registered, since every callback posts to it.
            handler = new LobbyHandler();
        }
        resultReported = false;
        iconLoaded = false;
        LayoutInflater.from(context).inflate(R.layout.share_lobby_view, this, true);
        nameView = (TextView) findViewById(R.id.share_tv_user_name);
        avatarView = (ImageView) findViewById(R.id.user_header_icon);
        gameIconView = (ImageView) findViewById(R.id.share_lobby_iv_icon);
        lobbyBgView = (ImageView) findViewById(R.id.share_lobby_iv_header);
        qrView = (ShareQRCodeView) findViewById(R.id.ko_share_qr_code);

        playerCountView = (TextView) findViewById(R.id.share_lobby_tv_player_count);
        playerCountView.setText(String.valueOf(playerCount));
        lobbyNameView = (TextView) findViewById(R.id.share_lobby_tv_name);
        lobbyNameView.setText(game.getName());


        UserAccountManager acctDb = UserAccountManager.getAccountDirectory();
        String baseIcon = acctDb.getLoginUserHeardUrl();
        nameView.setText(acctDb.getLoginUserNickName());
        String timestamp = "?time=" + System.currentTimeMillis();
        final String url = baseIcon + timestamp;
        LOG.e("url = " + url);
        ImageUtils.getInstance().showImage(url , avatarView, R.drawable.home_my_one, true, 0, new ImageManager.ImageCallback() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's immediate callback with a null bitmap is the placeholder for an image
                // that is not yet cached, and it is ignored.
                if (!isImmediate || response.getBitmap() != null) {
                    avatarLoaded = true;
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                avatarLoaded = true;
                handler.sendEmptyMessage(1);
            }
        });

        if (qrVersion != 0) {
            qrView.showQRCode(qrContent, qrVersion);
        } else {
            qrView.showQRCode(qrContent);
        }

        resultReported = false;
        // Posted on the view, so it still runs after ten seconds even when the handler queue has
        // been cleared.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resultReported) {
                    // Stops a running message 0 poll before the timeout reports failure.
                    handler.removeMessages(0);
                    if (listener != null) {
                        resultReported = true;
                        listener.onResult(false);
                    }
                }
            }
        }, 10000);

        // The game icon comes from getIconA; when it is empty no load starts, and the card can
        // only end by timeout.
        String bg = "";
        if (game != null) {
            bg = game.getIconA();
        }
        if (!TextUtils.isEmpty(bg)) {
            ImageUtils.getInstance().showImage(bg , gameIconView, R.drawable.ko_game_default_ico,false,0, new ImageManager.ImageCallback() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (!isImmediate || response.getBitmap() != null) {
                        iconLoaded = true;
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    iconLoaded = true;
                    handler.sendEmptyMessage(1);
                }
            });
        }
        String lobbyBgUrl = KoGameManager.getInstance().getGameById(gameId).getLobbyBg();
        ImageUtils.getInstance().showImageAsBackground(lobbyBgUrl, lobbyBgView, 0, false, new ImageManager.ImageCallback() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (!isImmediate || response.getBitmap() != null) {
                    // This is the only place message 0 is queued, so success requires the lobby
                    // background to load; the first poll runs 100 ms later.
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Message 0 polls every 100 ms until both the icon and avatar have loaded, then reports true.
     * Message 1 reports false unless a result was already given. Both clear this handler's queue
     * before calling the listener.
     */
    private final class LobbyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (!resultReported) {
                        if (!iconLoaded || !avatarLoaded) {
                            handler.sendEmptyMessageDelayed(0, 100);
                        } else {
                            // With a null listener the poll ends here with no report.
                            if (listener != null) {
                                resultReported = true;
                                // Clearing the queue drops pending polls and failure messages. The
                                // timeout is posted on the view rather than on this handler, so it
                                // stays queued and is stopped by resultReported.
                                handler.removeCallbacksAndMessages(null);
                                listener.onResult(true);
                            }
                        }
                    }
                    break;
                case 1:
                    if (listener != null && !resultReported) {
                        resultReported = true;
                        handler.removeCallbacksAndMessages(null);
                        listener.onResult(false);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
