/*
 * Builds a share card showing the logged-in user's avatar and name, one game's rank records, a QR
 * code for the share text, and a blurred game background. Once everything has loaded, it reports
 * to a ShareResultListener. The constructor starts three kinds of asynchronous work: the avatar
 * load, a game-info request that starts the blur task and the game-icon load, and a 5-second
 * timeout. A Handler polls the loading flags, and the shared resultSent flag limits the listener
 * to one result. An error in the avatar or icon load is still reported as true, while the timeout
 * and a failed request report false.
 */
package cn.elreza.ko.mobile.share.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.UserRankProfile;
import cn.elreza.ko.download.vo.GameInfo;
import cn.elreza.ko.image.ImageManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.util.BlurUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.widgets.ShareQRCodeView;

public class ShareRecordView extends FrameLayout {

    private static final Logger logger = Logger.getLogger(ShareRecordView.class);
    private Context context;
    private Activity activity;
    private ImageView userHeaderIcon; //用户头像
    private TextView userNameView;  //用户名
    private ImageView gameIcon;  //游戏icon
    private TextView firstScoreView; //第一名
    private TextView[] nameViews;  //第2、3、4名，英雄名
    private TextView[] scoreViews;  //第2、3、4名，英雄分数
    private LinearLayout[] itemLayouts;  //第2、3、4名，layout
    private ImageView shareHeaderIcon; //分享图片模糊背景
    private ShareQRCodeView qrCodeView;
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;

    private boolean imageLoaded; //图片加载成功
    private BlurTask blurTask;  //模糊处理的异步任务
    private boolean resultSent = false;  //事件回调是否已发送
    private boolean blurReady = false;  //模糊处理是否已完成
    private int qrCodeSize;  //二维码大小
    private String shareContent; // 分享的内容
    private UserRankProfile.GameRankEntry gameRecord; //用户战绩
    private ShareResultListener callback;
    private int gameId = 0;


    public ShareRecordView(Context context, UserRankProfile.GameRankEntry gameRecord, String shareContent, ShareResultListener callback) {
        super(context);
        this.callback = callback;
        this.shareContent = shareContent;
        this.gameRecord = gameRecord;
        this.gameId = gameRecord.gameId;
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        // resultHandler is an instance field that is always null here, so a new handler is made
        // for each view, bound to the constructing thread's looper. It must exist before the image
        // and network callbacks below can post to it.
        if (resultHandler == null) {
            resultHandler = new ResultHandler();
        }
        LayoutInflater.from(this.context).inflate(R.layout.share_record_view_new, this, true);
        userHeaderIcon = (ImageView) findViewById(R.id.user_header_icon);
        gameIcon = (ImageView) findViewById(R.id.game_share_game_icon);
        shareHeaderIcon = (ImageView) findViewById(R.id.share_record_iv_header);
        firstScoreView = (TextView) findViewById(R.id.game_record_item_score_fist);
        nameViews = new TextView[4];
        nameViews[0] = (TextView) findViewById(R.id.game_record_item_name1);
        nameViews[1] = (TextView) findViewById(R.id.game_record_item_name2);
        nameViews[2] = (TextView) findViewById(R.id.game_record_item_name3);
        nameViews[3] = (TextView) findViewById(R.id.game_record_item_name4);
        scoreViews = new TextView[4];
        scoreViews[0] = (TextView) findViewById(R.id.game_record_item_score1);
        scoreViews[1] = (TextView) findViewById(R.id.game_record_item_score2);
        scoreViews[2] = (TextView) findViewById(R.id.game_record_item_score3);
        scoreViews[3] = (TextView) findViewById(R.id.game_record_item_score4);
        itemLayouts = new LinearLayout[4];
        itemLayouts[0] = (LinearLayout) findViewById(R.id.game_record_item1);
        itemLayouts[1] = (LinearLayout) findViewById(R.id.game_record_item2);
        itemLayouts[2] = (LinearLayout) findViewById(R.id.game_record_item3);
        itemLayouts[3] = (LinearLayout) findViewById(R.id.game_record_item4);
        userNameView = (TextView) findViewById(R.id.share_tv_user_name);
        qrCodeView = (ShareQRCodeView) findViewById(R.id.ko_share_qr_code);
        final UserAccountManager accountManager = UserAccountManager.getAccountDirectory();
        String headerUrl = accountManager.getLoginUserHeardUrl();
        String loginUserNickName = accountManager.getLoginUserNickName();
        userNameView.setText(loginUserNickName);
        // Adding the current time as a query parameter gives each construction a distinct avatar
        // URL.
        headerUrl += ("?time=" + System.currentTimeMillis());
        ImageUtils.getInstance().showImage(headerUrl, userHeaderIcon, R.drawable.home_my_one, true, 0, new ImageManager.ImageCallback() {
            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                // Volley's ImageLoader can first call back immediately with no bitmap while the
                // download is still pending, so that empty immediate call does not count as
                // loaded.
                if (!isImmediate || container.getBitmap() != null) {
                    imageLoaded = true;
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed avatar still counts as loaded, and message 1 ends the wait at once with
                // a true result.
                imageLoaded = true;
                resultHandler.sendEmptyMessage(1);
            }
        });
        updateRecordViews();
        // A nonzero qrCodeSize selects the sized QR overload; otherwise the view's default size is
        // used.
        if (qrCodeSize != 0) {
            qrCodeView.showQRCode(shareContent, qrCodeSize);
        } else {
            qrCodeView.showQRCode(shareContent);
        }
        resultSent = false;
        // Timeout: if no result has been sent within 5000 ms, this reports false and drops any
        // queued message 0, which stops the polling loop.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resultSent) {
                    resultHandler.removeMessages(0);
                    if (callback != null) {
                        resultSent = true;
                        callback.onResult(false);
                    }
                }
            }
        }, 5000);
        // 可以用游戏ID请求接口得到模糊背景
        final String url = ServerConfigsManager.getServerConfigs().snsKoboxServer + "/getOnlineGameInfo.do?token=&userID=0\n";
        // Parameters are sent unencrypted, and the worker below expects a plain, unencrypted
        // response body.
        KORequest request = new KORequest(url, false);
        request.isParamRequireEncrypt = false;
        request.put("gameID", gameId);

        KORequestWorker<GameInfo> worker = new KORequestWorker<>();
        worker.isResponseEncrypted = false;
        worker.doPostRequest(context, request, GameInfo.class, new SimpleRequestCallback<GameInfo>() {
            @Override
            public void onResponseSucceed(final Response<GameInfo> response) {
                // When data is null, no message is ever posted, so only the 5-second timeout can
                // produce the result, and it is false.
                if (response.data != null) {
                    String lobbyBg = response.data.lobbyBg;
                    // An empty lobbyBg means no blur task runs and blurReady stays false. Message
                    // 0 then never succeeds, so the result comes from message 1 or the timeout.
                    if (!TextUtils.isEmpty(lobbyBg)) {
                        blurReady = false;
                        blurTask = new BlurTask();
                        blurTask.execute(new String[]{lobbyBg});
                    }
                    String headerUrl = response.data.logoIcon;
                    ImageUtils.getInstance().showImageAsBackground(headerUrl, gameIcon, 0, false, new ImageManager.ImageCallback() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                            if (!isImmediate || container.getBitmap() != null) {
                                // The icon is ready, so readiness polling starts after 100 ms.
                                resultHandler.sendEmptyMessageDelayed(0, 100);
                            }

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error loading the icon still ends the wait with a true result.
                            resultHandler.sendEmptyMessage(1);
                        }
                    });
                }
            }

            @Override
            public void onResponseFailure(Response<GameInfo> response) {
                super.onResponseFailure(response);
                // Clears every pending poll and message 1 before reporting false once.
                resultHandler.removeCallbacksAndMessages(null);
                if (callback != null && !resultSent) {
                    resultSent = true;
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * 更新游戏战绩
     */
    private void updateRecordViews() {
        // Each showList entry's index picks its slot. Index 1 writes "key：value" into
        // firstScoreView, and indexes 2 to 5 fill row index-2. For example, index 3 goes to
        // itemLayouts[1]. The first entry outside 1..5 stops the loop.
        if (null != gameRecord) {
            String name;
            String score;
            int position;
            for (int i = 0; i < gameRecord.showList.size(); i++) {
                name = gameRecord.showList.get(i).key;
                score = gameRecord.showList.get(i).value;
                name = name.concat("：");
                position = gameRecord.showList.get(i).index;
                if (position <= itemLayouts.length + 1 && position > 0) {
                    if (position - 1 == 0) {
                        name = name.concat(score);
                        firstScoreView.setText(name);
                    } else {
                        itemLayouts[position - 2].setVisibility(VISIBLE);
                        nameViews[position - 2].setText(name);
                        scoreViews[position - 2].setText(score);
                    }
                } else {
                    break;
                }
            }
            // Rows from showList.size() up are hidden only when i is at least 2, and the row
            // hidden is itemLayouts[i-1]. For example, a size of 2 hides rows 1 and 2.
            for (int i = gameRecord.showList.size(); i < itemLayouts.length; i++) {
                if (i - 1 > 0) {
                    itemLayouts[i - 1].setVisibility(GONE);
                }

            }
        }

    }

    /**
     * Loads the background bitmap and blurs it on a worker thread, storing both bitmaps in the
     * view's fields. The blurred result is then shown on the main thread, which finally marks
     * blurReady.
     */
    private final class BlurTask extends AsyncTask {

        /**
         * 耗时处理,在子线程
         */
        @Override
        protected Object doInBackground(Object[] params) {
            // params[0] is the lobbyBg URL passed in by execute.
            String url = (String) params[0];
            sourceBitmap = ImageUtils.getInstance().loadImageBitmapAsyn(url);
            blurredBitmap = BlurUtils.fastBlur(context, sourceBitmap);
            return blurredBitmap;
        }

        /**
         * 处理后,在主线程
         */
        @Override
        protected void onPostExecute(Object o) {
            Bitmap map = (Bitmap) o;
            super.onPostExecute(map);
            shareHeaderIcon.setImageBitmap(map);
            blurReady = true;
        }
    }

    /**
     * Created in the constructor. Message 0 polls for readiness; message 1 finishes at once with
     * success.
     */
    ResultHandler resultHandler;

    final class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Every path that calls the listener checks resultSent and sets it first, so
                    // only the first path to finish reports.
                    if (!resultSent) {
                        if (!blurReady || !imageLoaded) {
                            // Polling continues every 200 ms until both the blur and the avatar
                            // are ready. The timeout's removeMessages(0) is what stops an endless
                            // loop.
                            resultHandler.sendEmptyMessageDelayed(0, 200);
                        } else {
                            if (callback != null) {
                                resultSent = true;
                                callback.onResult(true);
                            }
                        }
                    }
                    break;
                case 1:
                    if (callback != null && !resultSent) {
                        resultSent = true;
                        // Removes any queued polls so that no further message 0 runs after the
                        // result.
                        resultHandler.removeCallbacksAndMessages(null);
                        callback.onResult(true);
                    }
                    break;
            }
        }
    }
}
