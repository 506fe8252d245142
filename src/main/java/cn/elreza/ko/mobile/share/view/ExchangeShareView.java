/*
 * Builds the exchange-success share card: the user's avatar and nickname, the exchanged product's
 * icon and name, icons for up to four other goods, and a QR code of qrContent. After 300 ms it
 * reports success to the listener whether or not any image has finished loading, and it has no
 * failure path.
 */
package cn.elreza.ko.mobile.share.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.ExchangeOrder2;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.ExchangeInfo;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.widgets.ShareQRCodeView;

import java.util.ArrayList;

/**
 * 兑换成功分享视图
 */
public class ExchangeShareView extends FrameLayout {

    private static final Logger LOG = Logger.getLogger(ExchangeShareView.class);

    private ImageView avatarView;

    private ImageView rewardIconView;
    private ShareQRCodeView qrView;
    private TextView productNameView;
    private TextView nicknameView;

    private ImageView[] otherIconViews;
    private int goodsCount = 0;
    private int qrVersion;


    private ShareResultListener listener;
    private ArrayList<ExchangeInfo> goods;
    private ExchangeOrder2.ExchangeProduct exchangeGood;
    private String qrContent;


    private Activity activity;
    private Context context;

    public ExchangeShareView(Context ctx, ExchangeOrder2.ExchangeProduct myGood, ArrayList<ExchangeInfo> randomGoods, String qrContent, ShareResultListener listener) {
        super(ctx);
        this.listener = listener;
        this.qrContent = qrContent;
        this.goods = randomGoods;
        this.exchangeGood = myGood;
        context = ctx;
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
        }
        LayoutInflater.from(context).inflate(R.layout.share_exchange_view_new, this, true);
        avatarView = (ImageView) findViewById(R.id.share_exchange_iv_avatar);
        qrView = (ShareQRCodeView) findViewById(R.id.ko_share_qr_code);
        nicknameView = (TextView) findViewById(R.id.share_user_iv_nickname);
        rewardIconView = (ImageView) findViewById(R.id.share_exchange_iv_reward_icon);
        productNameView = (TextView) findViewById(R.id.share_exchage_iv_product_name);
        // Four fixed slots for the other goods, matching the four icon ids in the layout.
        otherIconViews = new ImageView[4];
        otherIconViews[0] = (ImageView) findViewById(R.id.share_exchange_iv_other_icon1);
        otherIconViews[1] = (ImageView) findViewById(R.id.share_exchange_iv_other_icon2);
        otherIconViews[2] = (ImageView) findViewById(R.id.share_exchange_iv_other_icon3);
        otherIconViews[3] = (ImageView) findViewById(R.id.share_exchange_iv_other_icon4);

        UserAccountManager acct = UserAccountManager.getAccountDirectory();
        String iconUrl = acct.getLoginUserHeardUrl();
        String nickName = acct.getLoginUserNickName();
        nicknameView.setText(nickName);
        // The time query makes each avatar URL unique, so a cache keyed by URL cannot serve an
        // older avatar.
        String timestamp = "?time=" + System.currentTimeMillis();
        String url = iconUrl + timestamp;
        // No callback is attached, so the avatar load does not affect the reported result.
        ImageUtils.getInstance().showImageFadeIn(url, avatarView, R.drawable.home_my_one, true);

        updateGoodsIcons();
        if (qrVersion != 0) {
            qrView.showQRCode(qrContent, qrVersion);
        } else {
            qrView.showQRCode(qrContent);
        }
        // Posted on the view, so it runs on the UI thread 300 ms later; a null listener is
        // skipped.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        }, 300);

    }

    /**
     * Places the goods in slot order, one icon per entry, and makes the remaining slots INVISIBLE
     * so they keep their space. goods must be non-null and hold at most four entries, since entry
     * i goes straight into otherIconViews[i]; exchangeGood must also be non-null. Example: two
     * goods fill slots 0 and 1 and hide slots 2 and 3.
     */
    private void updateGoodsIcons() {
        int goodsNum = 0;
        for (int i = 0; i < goods.size(); i++) {
            ExchangeInfo good = goods.get(i);
            ImageUtils.getInstance().showImage(good.icon, otherIconViews[i]);
            goodsNum++;
        }
        for (int i = goodsNum; i < otherIconViews.length; i++) {
            otherIconViews[i].setVisibility(INVISIBLE);
        }
        ImageUtils.getInstance().showImage(exchangeGood.productIcon, rewardIconView);
        productNameView.setText(exchangeGood.productName);
    }

}
