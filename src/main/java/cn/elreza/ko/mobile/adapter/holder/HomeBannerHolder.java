/*
 * Shows one home-screen banner for a game and sends a tap to the screen that matches the game's
 * open type. The BaseHolder constructor inflates the layout and caches the child views. Each bind
 * then goes through setGame, since bindData is empty. setGame converts the summary to a Game. Only
 * when the game id changes does it reload the banner image and replace the click and attach
 * listeners. Every call reapplies the layout for the open type. The same open type decides the
 * layout in updateForOpenType and the target in both click listeners: 0 opens game detail, 2
 * qualifying, 5 a web view, 6 launchQqScanner, and 7 battle detail. Taps and attaches are reported
 * to StatsReporter.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.entry.GameSummary;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.mobile.activity.BattleDetailActivity;
import cn.elreza.ko.mobile.activity.GameDetailActivityS;
import cn.elreza.ko.mobile.activity.QualifyingActivity;
import cn.elreza.ko.mobile.activity.WebViewActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.widgets.CounterView;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HomeBannerHolder extends BaseHolder {

    View bannerBackground;
    ImageView bannerImage;
    Button joinButton;
    TextView onlineCount;
    RelativeLayout bannerContainer;
    /**
     * This is only updated when setGame binds a new game. The listeners use the position passed to
     * the call that created them.
     */
    int position;
    Game game;

    private TextView bottomBackground;
    private CounterView awardPool;  //滚动数字
    private TextView slogan;  //口号
    private View.OnAttachStateChangeListener attachListener;

    public HomeBannerHolder(final Context context, final ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public final View createView(final ViewGroup parent) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.ko_home_activity_top_recomend_holder_item, parent, false);
        return view;
    }

    @Override
    public final void bindViews(View root) {
        this.bannerContainer = (RelativeLayout) root.findViewById(R.id.banner_container);
        this.bannerImage = (ImageView) root.findViewById(R.id.ko_home_activity_top_recommend_iv);
        this.joinButton = (Button) root.findViewById(R.id.ko_home_activity_top_recommend_btn);
        this.onlineCount = (TextView) root.findViewById(R.id.ko_online_people_num);
        this.bottomBackground = (TextView) root.findViewById(R.id.ko_home_banner_buttom_bg_all);
        this.awardPool = (CounterView) root.findViewById(R.id.award_pool);
        this.slogan = (TextView) root.findViewById(R.id.ko_game_slogan);
        this.bannerBackground = root.findViewById(R.id.ko_home_activity_top_recommend_iv_bg);

        // Fake bold is set on the Paint so the text looks bold without a bold typeface.
        this.awardPool.getPaint().setFakeBoldText(true);
        this.slogan.getPaint().setFakeBoldText(true);
    }

    /**
     * If the same game id comes in again, the previous listeners and their captured position stay
     * in place and only the open-type layout is refreshed.
     */
    public void setGame(GameSummary summary, final int position) {
        Game g = summary.toGame();
        if (this.game == null || this.game.getID() != g.getID()) {
            this.game = g;
            // The layout is applied before the fields below change, and it reads this.game, so the
            // new game has to be assigned first.
            updateForOpenType(this.game.getOpenType());
            this.position = position;
            ImageUtils.getInstance().showImage(this.bannerImage, this.game.getIconB(), R.drawable.ko_home_banner_default_bg);
            this.bannerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick on the background view plays its click feedback and runs any
                    // listener set on it before this handler navigates.
                    bannerBackground.performClick();
                    // The stats key ends with the banner's position, e.g. position 2 gives
                    // "home_banner_join_btn_2".
                    String pos = "home_banner_join_btn_" + position;
                    // 上报统计数据
                    StatsReporter.getInstance().reportClick(String.valueOf(game.getID()), pos);
                    // The game is read when the tap happens, so the target always follows the
                    // bound game. Open types not listed here do nothing on a tap.
                    switch (game.getOpenType()) {
                        case 0:
                            GameDetailActivityS.openDetail(context, game, "");
                            break;
                        case 2:
                            QualifyingActivity.launch(context, game);
                            break;
                        case 5: {
                            // Type 5 opens WebViewActivity with the game's search URL in the
                            // "webUrl" extra.
                            String url = game.getSearchURL();
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webUrl", url);
                            context.startActivity(intent);
                            break;
                        }
                        case 6: {
                            launchQqScanner();
                            break;
                        }

                        case 7:
                            if (game != null) {
                                Game.RaceInfo raceInfo = game.getRaceInfo();
                                // If the game has no race info, a type 7 tap only reports the
                                // click and opens nothing.
                                if (raceInfo != null) {
                                    BattleDetailActivity.start(context, game.getID(), raceInfo.raceId, "Banner");
                                }
                            }
                            break;
                    }
                }
            });

            // The join button repeats the container's routing but does not call performClick on
            // the background first.
            this.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pos = "home_banner_join_btn_" + position;
                    // 上报统计数据
                    StatsReporter.getInstance().reportClick(String.valueOf(game.getID()), pos);
                    switch (game.getOpenType()) {
                        case 0:
                            GameDetailActivityS.openDetail(context, game, "");
                            break;
                        case 2:
                            QualifyingActivity.launch(context, game);
                            break;
                        case 5: {
                            String url = game.getSearchURL();
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webUrl", url);
                            context.startActivity(intent);
                            break;
                        }
                        case 6: {
                            launchQqScanner();
                            break;
                        }

                        case 7:
                            if (game != null) {
                                Game.RaceInfo raceInfo = game.getRaceInfo();
                                if (raceInfo != null) {
                                    BattleDetailActivity.start(context, game.getID(), raceInfo.raceId, "Banner");
                                }
                            }
                            break;
                    }
                }
            });

            // Dropping the old attach listener before adding a new one keeps rebinds from stacking
            // listeners, which would report the same show more than once.
            if (this.attachListener != null) {
                this.bannerContainer.removeOnAttachStateChangeListener(this.attachListener);
            }
            this.attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (game != null){
                        String pos = "home_bannerID_" + position;
                        // 上报banner统计数据
                        StatsReporter.getInstance().reportShow(String.valueOf(game.getID()), pos);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            };
            this.bannerContainer.addOnAttachStateChangeListener(this.attachListener);

        } else {
            // The game is unchanged but its open type may differ, so the visibility of the slogan,
            // counter and buttons is recomputed.
            updateForOpenType(this.game.getOpenType());
        }
    }

    @Override
    public final void bindData(Object data) {

    }

    /**
     * The formatted history count goes into the online-count view, which is made visible, while
     * the bottom background is hidden.
     */
    private void showHistoryNum() {
        this.bottomBackground.setVisibility(View.INVISIBLE);
        this.onlineCount.setVisibility(View.VISIBLE);
        String formatNumber = NumberFormatter.formatNumber(this.game.getHistoryNum());
        this.onlineCount.setText(formatNumber);
    }

    /**
     * Open types not listed leave every view as the last bind left it.
     */
    private void updateForOpenType(int openType) {
        switch (openType) {
            case 0:
                showSlogan();
                showHistoryNum();
                showRaceState();
                break;
            case 7:
                showHistoryNum();
                showRaceState();
                showSlogan();
                break;
            // Open type 2 replaces the slogan with a rolling prize-pool counter that counts up to
            // the game's jackpot.
            case 2:
                bottomBackground.setVisibility(View.INVISIBLE);
                slogan.setVisibility(View.GONE);
                awardPool.setVisibility(View.VISIBLE);
                awardPool.setPrefix("奖池");
                awardPool.setSuffix("礼券");

                // 从当前显示的文字里取出已有的数值作为起始值
                int num1 = 0;
                String content = awardPool.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    Pattern pattern = Pattern.compile("(\\d+)");
                    Matcher matcher = pattern.matcher(content);
                    if (matcher.find()) {
                        // Only the first run of digits is read. A run too long for an int makes
                        // parseInt throw NumberFormatException.
                        num1 = Integer.parseInt(matcher.group(1));
                    }

                }
                if (num1 != 0) {
                    awardPool.setStartValue(num1);
                } else {
                    awardPool.setStartValue(game.getJackpot() - 3000);
                }
                awardPool.setEndValue(game.getJackpot());
                awardPool.setIncrement(60);
                awardPool.setAutoStart(true);

                showHistoryNum();
                showRaceState();
                break;
            // Open types 5 and 6 get the same layout: bottom background shown, online count
            // hidden, and the standard join button style.
            case 5:
                //跳转独立的webview页面
                showAwardState();
                showJoinState();
                showSlogan();
                break;
            case 6:
                //直接唤起QQ扫码页面
                showAwardState();
                showJoinState();
                showSlogan();
                break;
        }
    }

    private void showSlogan() {
        this.slogan.setVisibility(View.VISIBLE);
        this.slogan.setText(this.game.getGameSlogan());
        // The slogan and the rolling counter take the same place, so showing one hides the other.
        this.awardPool.setVisibility(View.GONE);//滚动数字
    }

    private void showAwardState() {
        this.bottomBackground.setVisibility(View.VISIBLE);
        this.bottomBackground.setVisibility(View.VISIBLE);
        this.onlineCount.setVisibility(View.INVISIBLE);
    }

    private void showJoinState() {
        this.bottomBackground.setVisibility(View.VISIBLE);
        // Types 5 and 6 use the standard join selector. The other types get the race selector
        // through showRaceState.
        this.joinButton.setBackgroundResource(R.drawable.ko_home_join_selector);
    }

    private void showRaceState() {
        this.bottomBackground.setVisibility(View.INVISIBLE);
        this.joinButton.setBackgroundResource(R.drawable.ko_home_join_race_selector);
    }

    /**
     * 拉起QQ扫码
     */
    private boolean launchQqScanner() {
        boolean b = true;
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + "YOUR_QQ_GROUP_KEY"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            b = false;
            ToastUtils.showToast(context, R.string.ko_un_install_qq);
        }
        return b;
    }

}
