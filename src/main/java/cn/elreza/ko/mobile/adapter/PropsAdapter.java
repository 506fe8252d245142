/*
 * Shows a game's purchasable props in a RecyclerView, lets the player mark up to maxSelectCount of
 * them, and buys one unit of a prop with the game currency. Each row's PropsViewHolder keeps its
 * Product2 and uses the item's count field as a state (0 unselected, 1 selected, 2 unusable) and
 * its index field as the owned quantity. Selection changes edit the caller's selectedIds list and
 * post message 3 to the caller's Handler. Purchases go through ExchangeManager.safeExchange and
 * report progress to that Handler with messages 1, 2, 4 and 5. Selection clicks, buy clicks and
 * purchase results are also reported to StatsReporter, keyed by game id.
 */
package cn.elreza.ko.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.ExchangeManager;
import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.PayProducts;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.Product2;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.extras.SimpleAnimationListener;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.tv.gamebox.KoTipsActivity;

import com.calvilio.currency.sdk.bean.Product;
import com.calvilio.user.sdk.bean.UserInfoEntry;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 游戏道具列表适配器.
 *
 */
public class PropsAdapter extends RecyclerView.Adapter{

    private static final Logger log = Logger.getLogger(PropsAdapter.class);

    private Context context;
    Activity activity;
    private ArrayList<Product2> items;
    /**
     * Shared with the caller by reference: toggleSelection adds and removes product ids in place,
     * so the caller reads the current selection from its own list.
     */
    private ArrayList<Integer> selectedIds;
    /**
     * Upper limit on items whose state is 1; toggleSelection refuses a new selection once
     * countSelected reaches it.
     */
    private int maxSelectCount;
    /**
     * Supplies the player's gold, which buyProps compares with the price, and the game id read
     * once in the constructor.
     */
    private PlayerInfo userState;
    int gameId;
    /**
     * The currency used to pay: its product id goes into the exchange request and identifies the
     * currency entry in the purchase response.
     */
    GameConfig.GameProduct currencyInfo;
    /**
     * May be null; every message sent to it is guarded by a null check, so a null handler just
     * drops the notifications.
     */
    Handler handler;

    public PropsAdapter(Context context, ArrayList<Product2> items, PlayerInfo userState, GameConfig.GameProduct currencyInfo, int maxSelectCount, ArrayList<Integer> selectedIds, Handler handler){
        this.context = context;
        // activity stays null when the context is not an Activity; the holder's toasts and finish
        // calls use this field.
        if (context instanceof Activity){
            activity = (Activity) context;
        }
        this.items = items;
        this.maxSelectCount = maxSelectCount;
        this.userState = userState;
        // gameId is copied once here, so later changes to userState.gameId are not picked up.
        gameId = this.userState.gameId.getValue();
        this.currencyInfo = currencyInfo;
        this.handler = handler;
        this.selectedIds = selectedIds;
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PropsViewHolder) holder).position = position;
        ((PropsViewHolder) holder).bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.activity_game_props_item, parent, false);
        return new PropsViewHolder(itemView);
    }

    /**
     * Counts items in state 1 (selected) and skips unselected (0) and unusable (2) ones; for
     * states [1, 0, 1, 2] it returns 2. It is static and depends only on the list passed in.
     */
    public static int countSelected(ArrayList<Product2> items){
        int selectCount = 0;
        for(int i=0;i<items.size();i++){
            if(items.get(i).count == 1){
                selectCount++;
            }
        }
        return selectCount;
    }

    /**
     * Binds one prop row and handles its three clickable areas: the selection box, the prop image
     * and the buy button.
     */
    final class PropsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout selectedLayout;
        private ImageView selectedIcon;
        private ImageView propsImage;
        private TextView propsName;
        private ImageView currencyIcon;
        private TextView priceText;
        private RelativeLayout buyLayout;
        TextView propsCount;
        Product2 item;
        int position;
        /**
         * One listener per holder serves all three clickable views and tells them apart by
         * identity in onClick, so its debounce time carries over when the holder is rebound to
         * another item.
         */
        private ClickListener clickListener;

        public PropsViewHolder(View itemView) {
            super(itemView);
            selectedLayout = (LinearLayout) itemView.findViewById(R.id.props_item_ll_selected);
            selectedIcon = (ImageView) itemView.findViewById(R.id.props_item_selected);
            propsImage = (ImageView) itemView.findViewById(R.id.props_item_props_image);
            propsName = (TextView) itemView.findViewById(R.id.props_item_props_name);
            propsCount = (TextView) itemView.findViewById(R.id.props_item_props_count);
            currencyIcon = (ImageView) itemView.findViewById(R.id.props_item_props_currency_icon);
            priceText = (TextView) itemView.findViewById(R.id.props_item_props_price);
            buyLayout = (RelativeLayout) itemView.findViewById(R.id.props_item_ll_buy);

            clickListener = new ClickListener();
        }

        private final class ClickListener implements View.OnClickListener {
            private int clickIntervalMs = 1000; // 两次点击事件间隔
            private long lastClickTime = 0; // 最后一次点击事件
            @Override
            public final void onClick(View v) {
                // The selection box is debounced but the prop image is not; both toggle the same
                // item.
                if (v == selectedLayout || v == propsImage){
                    if (v == selectedLayout) {
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        // Only clicks more than 1000 ms after the last accepted one pass, and
                        // since lastClickTime starts at 0 the first click passes. After a click
                        // accepted at t, a click at t+500 is dropped, one at exactly t+1000 is
                        // dropped too, and one at t+1200 is accepted.
                        if (currentTime - lastClickTime > clickIntervalMs) {
                            lastClickTime = currentTime;
                            PropsAdapter.PropsViewHolder.this.toggleSelection(item);
                        }
                    } else if (v == propsImage) {
                        PropsAdapter.PropsViewHolder.this.toggleSelection(item);
                    }
                } else if (v == buyLayout) {
                    // The purchase is attempted first, then the click is reported with a key
                    // ending in the row position.
                    PropsViewHolder.this.buyProps(item);
                    String gameid = String.valueOf(PropsAdapter.this.gameId);
                    String key = "game_props_list_buy_btn_index_" + PropsViewHolder.this.position;
                    StatsReporter.getInstance();
                    StatsReporter.onEvent(gameid, key);
                }
            }
        }

        public final void bind(Product2 item) {
            this.item = item;
            // An unusable item (2) that the player now owns at least one of becomes unselected
            // (0), so the rebind after a successful purchase makes it selectable.
            if (this.item.index > 0 && this.item.count == 2){
                this.item.count = 0;
            }
            // The icon is set on every bind because holders are recycled and would otherwise still
            // show the previous item's state.
            PropsAdapter.PropsViewHolder.this.updateSelectedIcon(this.item.count);
            selectedLayout.setOnClickListener(clickListener);
            propsImage.setOnClickListener(clickListener);
            buyLayout.setOnClickListener(clickListener);
            ImageUtils.getInstance().showImage(item.icon, propsImage, R.drawable.ko_game_lobby_item_iv_default_bg);
            propsName.setText(item.name);
            // propsCount shows the owned quantity (index), not the selection state.
            propsCount.setText(String.valueOf(item.index));
            ImageUtils.getInstance().showImageAsBackground(item.tag, currencyIcon);
            // The price comes from GameDataManager for this game and product; buyProps looks it up
            // again at purchase time instead of reusing this value.
            int price = GameDataManager.getInstance().getExchangeCount(PropsAdapter.this.gameId, item.productId.getValue());
            priceText.setText(String.valueOf(price));
        }

        /**
         * States outside 0 to 2 leave the current background unchanged.
         */
        private void updateSelectedIcon(int state){
            if (state == 0) { //unselected
                selectedIcon.setBackgroundResource(R.drawable.ko_props_item_unselected);
            } else if (state == 1) {//selected
                selectedIcon.setBackgroundResource(R.drawable.ko_props_item_selected);
            } else if (state == 2) {//unuseable
                selectedIcon.setBackgroundResource(R.drawable.ko_props_item_unuseable);
            }
        }

        /**
         * Every call with a non-null item is reported to stats first, even when the toggle is then
         * refused.
         */
        public final void toggleSelection(Product2 product_did){
            if (product_did != null){
                String gameid = String.valueOf(PropsAdapter.this.gameId);
                String key = "game_props_list_icon_index_" + PropsAdapter.PropsViewHolder.this.position;
                StatsReporter.getInstance();
                StatsReporter.onEvent(gameid, key);
                // Unusable items cannot be selected: a toast explains this and the state stays 2.
                if (product_did.count == 2){
                    ToastUtils.showToast(activity, R.string.ko_game_props_none_tips);
                }else{
                    if (product_did.count == 0){
                        // The limit check counts item states, not selectedIds. With maxSelectCount
                        // 3 and three items already at 1, a fourth selection shows the limit toast
                        // and returns before the icon is updated.
                        if (PropsAdapter.countSelected(PropsAdapter.this.items) == PropsAdapter.this.maxSelectCount){
                            ToastUtils.showToast(activity, PropsAdapter.this.context.getString(R.string.ko_game_props_limit_tips, ""+PropsAdapter.this.maxSelectCount));
                            return;
                        }else{
                            product_did.count = 1;
                            // The contains check keeps selectedIds free of duplicates when the
                            // same product is selected again.
                            if (!PropsAdapter.this.selectedIds.contains(product_did.productId.getValue())){
                                PropsAdapter.this.selectedIds.add(Integer.valueOf(product_did.productId.getValue()));
                            }
                            if(PropsAdapter.this.handler != null) {
                                PropsAdapter.this.handler.sendEmptyMessage(3);
                            }
                        }
                    }else if (product_did.count == 1){
                        product_did.count = 0;
                        if (PropsAdapter.this.selectedIds.contains(product_did.productId.getValue())){
                            // Integer.valueOf is needed so List.remove(Object) removes the id by
                            // value; a plain int would call remove(int) and drop the element at
                            // that index instead.
                            PropsAdapter.this.selectedIds.remove(Integer.valueOf(product_did.productId.getValue()));
                        }
                        if(PropsAdapter.this.handler != null) {
                            PropsAdapter.this.handler.sendEmptyMessage(3);
                        }
                    }
                    // Reached after a 0 to 1 or 1 to 0 change, so the icon follows the new state.
                    PropsAdapter.PropsViewHolder.this.updateSelectedIcon(product_did.count);
                }
            }
        }

        /**
         * Buys exactly one unit of the prop and pays price units of the configured currency.
         */
        private void buyProps(final Product2 product_did) {
            if (product_did != null){
                int price = GameDataManager.getInstance().getExchangeCount(PropsAdapter.this.gameId, product_did.productId.getValue());
                // Not enough gold: only message 5 is sent and no request is made. Gold 80 against
                // a price of 100 stops here; gold 100 goes on.
                if (PropsAdapter.this.userState.gold.getValue() < price){
                    if (PropsAdapter.this.handler != null) {
                        PropsAdapter.this.handler.sendEmptyMessage(5);
                    }
                }else {
                    // The request pairs one source product with one target product: the currency
                    // with count equal to the price, and the prop with count 1.
                    Product[] currencyProducts = new Product[] {new Product()};
                    currencyProducts[0].productID = PropsAdapter.this.currencyInfo.productId.getValue();
                    currencyProducts[0].count = price;
                    currencyProducts[0].countDecimal = 0;
                    Product[] propsProducts = new Product[] {new Product()};
                    propsProducts[0].productID = product_did.productId.getValue();
                    propsProducts[0].count = 1;
                    propsProducts[0].countDecimal = 0;
                    // The logged-in user's id and token, and the game's app key, are sent with the
                    // exchange.
                    UserInfoEntry param = UserAccountManager.getAccountDirectory().getLoginUserInfo();
                    Game game = KoGameManager.getInstance().getGameById(PropsAdapter.this.gameId);
                    // Without a game record for this id, the purchase is abandoned and the screen
                    // is closed.
                    if (game == null) {
                        ToastUtils.showToast(PropsAdapter.this.activity, R.string.ko_game_not_install);
                        PropsAdapter.this.activity.finish();
                        return;
                    }
                    if (PropsAdapter.this.handler != null) {
                        // Message 1 is delayed 300 ms, and each outcome below removes it and posts
                        // 2, so if the server answers within 300 ms message 1 is never delivered.
                        PropsAdapter.this.handler.sendEmptyMessageDelayed(1, 300L);
                    }
                    ExchangeManager.getInstance();
                    ExchangeManager.safeExchange(PropsAdapter.this.activity, currencyProducts, propsProducts, PropsAdapter.this.gameId,
                            param.userID.getValue(), param.token, game.getAppKey(),
                            new SimpleRequestCallback(PropsAdapter.this.activity) {
                        @Override
                        public final void onResponseSucceed(Object result) {
                            // The result is expected to be a Response whose data is a PayProducts.
                            Response response = (Response) result;
                            if (PropsAdapter.this.handler != null) {
                                PropsAdapter.this.handler.removeMessages(1);
                                PropsAdapter.this.handler.sendEmptyMessage(2);
                            }
                            // A response without data still posts message 2 but skips the count
                            // update, the animation and the success report.
                            if (response != null && response.data != null) {
                                PayProducts payProducts = (PayProducts) response.data;
                                final PropsViewHolder propsViewHolder = PropsViewHolder.this;
                                final Product2 product2 = product_did;
                                // Returned products are matched by id: the entry for this prop
                                // becomes its owned quantity, and the entry for the currency is
                                // forwarded as message 4 with its count in arg1.
                                Product[] productArr = payProducts.products;
                                for (int i = 0; i < productArr.length; i++) {
                                    if (product2.productId.getValue() == productArr[i].productID) {
                                        product2.index = productArr[i].count;
                                    } else if (propsViewHolder.getAdapter().currencyInfo.productId.getValue() == productArr[i].productID && propsViewHolder.getAdapter().handler != null) {
                                        Message message = new Message();
                                        message.what = 4;
                                        message.arg1 = productArr[i].count;
                                        propsViewHolder.getAdapter().handler.sendMessage(message);
                                    }
                                }
                                // A two-step animation on the count label: it grows to 1.4x while
                                // fading out over 300 ms, then on end it shows the new quantity
                                // and shrinks back to 1.0x over another 300 ms.
                                AnimationSet animationSet = new AnimationSet(false);
                                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnimation.setDuration(300L);
                                scaleAnimation.setFillAfter(true);
                                scaleAnimation.setAnimationListener(new SimpleAnimationListener() {
                                    @Override
                                    public final void onAnimationEnd(Animation animation) {
                                        super.onAnimationEnd(animation);
                                        // clearAnimation drops the faded, enlarged fill-after
                                        // state so the new number is visible before the shrink
                                        // step starts.
                                        propsViewHolder.propsCount.clearAnimation();
                                        propsViewHolder.propsCount.setVisibility(View.VISIBLE);
                                        propsViewHolder.propsCount.setText(String.valueOf(propsViewHolder.item.index));
                                        final PropsViewHolder propsViewHolder2 = propsViewHolder;
                                        AnimationSet animationSet2 = new AnimationSet(false);
                                        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.4f, 1.0f, 1.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        scaleAnimation2.setDuration(300L);
                                        scaleAnimation2.setFillAfter(true);
                                        scaleAnimation2.setAnimationListener(new SimpleAnimationListener() {
                                            @Override
                                            public final void onAnimationEnd(Animation animation2) {
                                                super.onAnimationEnd(animation2);
                                                propsViewHolder2.propsCount.clearAnimation();
                                                propsViewHolder2.propsCount.setVisibility(View.VISIBLE);
                                                // Rebinding refreshes the row after the shrink;
                                                // because index is now above zero, an unusable item
                                                // switches to unselected here.
                                                propsViewHolder2.bind(propsViewHolder2.item);
                                                // The user's game info is refreshed only after the
                                                // row has been updated.
                                                UserGameInfoManager.getInstance().refreshCurrentUser();
                                            }
                                        });
                                        animationSet2.addAnimation(scaleAnimation2);
                                        propsViewHolder2.propsCount.startAnimation(animationSet2);
                                    }
                                });
                                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                                alphaAnimation.setDuration(300L);
                                alphaAnimation.setFillAfter(true);
                                animationSet.addAnimation(scaleAnimation);
                                animationSet.addAnimation(alphaAnimation);
                                propsViewHolder.propsCount.startAnimation(animationSet);
                                StatsReporter.getInstance();
                                // Result code 0 marks success in the purchase report.
                                StatsReporter.onBuyPropsResult(PropsAdapter.this.gameId, product_did.productId.getValue(), 0, "success");
                            }
                        }

                        @Override
                        public final void onResponseFailure(Response response) {
                            // As in every outcome, the progress messages are settled before the
                            // failure toast.
                            super.onResponseFailure(response);
                            if (PropsAdapter.this.handler != null) {
                                PropsAdapter.this.handler.removeMessages(1);
                                PropsAdapter.this.handler.sendEmptyMessage(2);
                            }
                            ToastUtils.showToast(PropsAdapter.this.activity, R.string.ko_game_buy_props_failed);
                            // 100 is reported when the failure arrives without a response.
                            int resultCode = 100;
                            if (response != null) {
                                resultCode = response.code;
                                // Code 15 opens KoTipsActivity and closes the current screen, but
                                // only when the callback still holds an Activity context.
                                if (response.code == 15 && getRefContext() != null && (getRefContext() instanceof Activity)) {
                                    Activity activity2 = (Activity) getRefContext();
                                    KoTipsActivity.launch(activity2);
                                    activity2.finish();
                                }
                            }
                            StatsReporter.getInstance();
                            StatsReporter.onBuyPropsResult(PropsAdapter.this.gameId, product_did.productId.getValue(), resultCode, "failure");
                        }

                        @Override
                        public final void onResponseFailure(Object result) {
                            // Failures delivered as a plain object are cast and handled by the
                            // Response overload; a value that is not a Response throws
                            // ClassCastException here.
                            onResponseFailure((Response) result);
                        }

                        @Override
                        public final void onRequestError(int code, String exception) {
                            super.onRequestError(code, exception);
                            StatsReporter.getInstance();
                            // Request errors are reported with the error code and message text as
                            // the result.
                            StatsReporter.onBuyPropsResult(PropsAdapter.this.gameId, product_did.productId.getValue(), code, exception);
                            if (PropsAdapter.this.handler != null) {
                                PropsAdapter.this.handler.removeMessages(1);
                                PropsAdapter.this.handler.sendEmptyMessage(2);
                            }
                        }

                        @Override
                        public final void onRequestCancelled() {
                            super.onRequestCancelled();
                            StatsReporter.getInstance();
                            // Cancellation is reported with code 99.
                            StatsReporter.onBuyPropsResult(PropsAdapter.this.gameId, product_did.productId.getValue(), 99, "cancel");
                            if (PropsAdapter.this.handler != null) {
                                PropsAdapter.this.handler.removeMessages(1);
                                PropsAdapter.this.handler.sendEmptyMessage(2);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Gives the success callback's nested listeners a handle on the outer adapter, for its
         * handler and currency info.
         */
        final PropsAdapter getAdapter() {
            return PropsAdapter.this;
        }

    }

}
