/*
 * Supplies the pages of an endlessly scrolling cover-flow of recommended games. The adapter
 * reports Integer.MAX_VALUE pages and folds every requested position back onto the fixed list with
 * a modulo. For each page it inflates a banner layout, wraps it in a RecommendHolder, and lets the
 * game's open type decide which widgets are shown (slogan, player count, animated jackpot counter)
 * and which button background is used. The same open type later decides where the join button
 * leads: a detail page, the qualifying screen, a web page or an external app. Clicks, and each
 * attach of a banner to a window, are reported to StatsReporter with the folded position in the
 * tag.
 */
package cn.elreza.ko.mobile.adapter;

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
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.GameDetailActivityS;
import cn.elreza.ko.mobile.activity.QualifyingActivity;
import cn.elreza.ko.mobile.activity.WebViewActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.widgets.CounterView;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.dispatch.NumberFormatter;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 推荐游戏广告Adapter
 */
public class RecommendAdapter extends CoverFlowAdapter {

    private static final Logger logger = Logger.getLogger(RecommendAdapter.class);

    /**
     * 数据列表，内容为GameSummary(推荐的游戏数据)
     */
    private List<GameSummary> items;
    /**
     * 列表项数量
     */
    private int count;

    /**
     * CoverFlow上下文<br/>
     * 在 {@link #getCoverFlowItem(int, android.view.ViewGroup)} 中使用。
     */
    Context context;

    /**
     * 构造函数
     *
     * @param context CoverFlow上下文
     * @param items   推荐的游戏数据，其数量即列表项数量
     */
    public RecommendAdapter(Context context, List<GameSummary> items) {
        // Used both to inflate banner views and to start activities from the click listener and
        // openQqAgent.
        this.context = context;
        this.items = items;
        // count is read once here, so later changes to the list's size are seen neither by
        // getRealCount nor by the modulo in getCoverFlowItem. The list must hold at least one
        // item, because count is the divisor there.
        this.count = items.size();
    }

    @Override
    public final int getRealCount() {
        // Number of distinct banners, as opposed to the virtual page total from getCount.
        return count;
    }

    @Override
    public int getCount() {
        // Reports an effectively endless page count so the cover-flow can keep scrolling;
        // getCoverFlowItem wraps each position onto the real list.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Returns the virtual position itself, not the GameSummary it maps to.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getCoverFlowItem(final int position, ViewGroup parent) {
        // With 4 recommendations, virtual positions 0, 4 and 8 all map to item 0, and position 10
        // maps to item 2.
        final int fixPosition = position % count;
        final GameSummary recommendedItem = items.get(fixPosition);
        // A new view is inflated on every call rather than reusing an earlier one.
        View view = LayoutInflater.from(context).inflate(R.layout.ko_home_activity_top_recomend_item, parent, false);
        // A holder is built and stored as the view's tag only when the view carries none.
        RecommendHolder holder = (RecommendHolder) view.getTag();
        if (holder == null) {
            holder = new RecommendHolder(view);
            view.setTag(holder);
        }
        final Game game = recommendedItem.toGame();
        // Binding runs only when the holder has no game yet or holds a different game ID; a holder
        // already showing the same game keeps its widgets and listeners untouched.
        if (holder.game == null || holder.game.getID() != game.getID()) {
            holder.game = game;
            holder.position = fixPosition;
            // 加载游戏主图/bannner图 (下载加载库加载图片)
            ImageUtils.getInstance().showImageAsBackground(holder.game.getIconB(), holder.backgroundView, R.drawable.ko_home_banner_default_bg,
                    false, null);
            // Open type selects the banner layout: 0 shows slogan, player count and race button; 2
            // shows the animated jackpot; 5 and 6 show the join button and slogan. Any other value
            // leaves the view as inflated, apart from the background image.
            switch (holder.game.getOpenType()) {
                case 0:
                    // 显示游戏口号
                    holder.showSlogan();
                    // 展示历史人数
                    holder.showHistoryNum();
                    // 展示比赛
                    holder.showRaceButton();
                    break;
                case 2: // 资格赛游戏
                    holder.bannerBottomView.setVisibility(View.INVISIBLE);
                    holder.sloganView.setVisibility(View.GONE);
                    // 显示奖池
                    holder.jackpotView.setVisibility(View.VISIBLE);
                    // 设置前缀和后缀
                    holder.jackpotView.setPrefix("奖池");
                    holder.jackpotView.setSuffix("兑换券");
                    // The counter's current text is parsed so the count-up can start from the
                    // number already displayed.
                    String text = holder.jackpotView.getText().toString();
                    int startValue = 0;
                    if (!TextUtils.isEmpty(text)) {
                        // 1.编译正则表达式
                        Pattern pattern = Pattern.compile("(\\d+)");
                        // 2.得到匹配器
                        Matcher matcher = pattern.matcher(text);
                        // Only the first run of digits counts; the pattern has one group, so the
                        // loop reads group 1 once. A text of prefix, 1200 and suffix gives 1200. A
                        // digit run beyond int range makes parseInt throw NumberFormatException.
                        if (matcher.find()) {
                            for (int i = 1; i <= matcher.groupCount(); i++) {
                                startValue = Integer.parseInt(matcher.group(i));
                            }
                        }
                    }
                    // Zero also covers empty text and text without digits, and falls back to
                    // starting 3000 below the jackpot: a jackpot of 10000 counts up from 7000.
                    if (startValue != 0) {
                        holder.jackpotView.setStartValue(startValue);
                    } else {
                        holder.jackpotView.setStartValue(holder.game.getJackpot() - 3000);
                    }
                    holder.jackpotView.setEndValue(holder.game.getJackpot());
                    holder.jackpotView.setIncrement(60.0F);
                    holder.jackpotView.setAutoStart(true);
                    // 展示历史人数
                    holder.showHistoryNum();
                    // 展示比赛
                    holder.showRaceButton();
                    break;
                case 5:
                    // 展示奖池
                    holder.showJackpot();
                    // 展示参加按钮
                    holder.showJoinButton();
                    // 显示游戏口号
                    holder.showSlogan();
                    break;
                case 6:
                    // 展示奖池
                    holder.showJackpot();
                    // 展示参加按钮
                    holder.showJoinButton();
                    // 显示游戏口号
                    holder.showSlogan();
                    break;
                default:
                    break;
            }
            // A final copy is needed for the anonymous listeners. They read the holder's game and
            // position when the event fires, so a later rebind of this holder changes what they
            // report.
            final RecommendHolder finalHolder = holder;
            holder.joinButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // For folded position 3 the tag is home_banner_join_btn_3, reported together
                    // with the game ID.
                    String buttonTag = "home_banner_join_btn_" + finalHolder.position;
                    StatsReporter.getInstance().reportClick(String.valueOf(finalHolder.game.getID()), buttonTag);
                    // The open type read at click time picks the destination, matching the cases
                    // used for the layout above.
                    switch (finalHolder.game.getOpenType()) {
                        case 0:
                            // 跳转到游戏详情页
                            GameDetailActivityS.openDetail(context, finalHolder.game, "");
                            break;
                        case 2:
                            // 显示资格赛画面
                            QualifyingActivity.launch(context, finalHolder.game);
                            break;
                        case 5:
                            // 打开网页
                            String searchURL = finalHolder.game.getSearchURL();
                            Intent webIntent = new Intent(context, WebViewActivity.class);
                            // The web screen receives the game's search URL under the extra key
                            // webUrl.
                            webIntent.putExtra("webUrl", searchURL);
                            context.startActivity(webIntent);
                            break;
                        case 6:
                            // The boolean result is ignored; a failure is already shown to the
                            // user by the toast inside openQqAgent.
                            openQqAgent();
                            break;
                        default:
                            break;
                    }

                }
            });
            // Exposure is reported on every attach of the container to a window, not once per
            // bind, tagged by folded position, for example home_bannerID_3.
            holder.bannerContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                @Override
                public void onViewDetachedFromWindow(View v) {
                }

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (finalHolder.game != null) {
                        String bannerID = "home_bannerID_" + finalHolder.position;
                        StatsReporter.getInstance().reportExposure(String.valueOf(finalHolder.game.getID()), bannerID);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Starts an activity for a custom-scheme URI carrying the group key and returns true when
     * startActivity does not throw. FLAG_ACTIVITY_NEW_TASK is needed because the context is not
     * guaranteed to be an Activity. A null context skips the launch but still returns true. Any
     * exception, such as no installed app handling the scheme, shows a toast and returns false.
     */
    public final boolean openQqAgent() {
        String groupKey = "YOUR_QQ_GROUP_KEY";
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupKey));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (context != null) {
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtils.showToast(context, R.string.ko_un_install_qq);
        }
        return false;
    }

    /**
     * 界面Holder
     */
    final class RecommendHolder {
        /**
         * 容器
         */
        RelativeLayout bannerContainer;

        /**
         * 背景图
         */
        ImageView backgroundView;
        /**
         * 参与按钮
         */
        Button joinButton;
        TextView historyNumView;
        TextView bannerBottomView;
        /**
         * Animated number widget; getCoverFlowItem sets its prefix, suffix, range, increment and
         * auto-start only for open type 2.
         */
        CounterView jackpotView;
        TextView sloganView;

        /**
         * 列表项位置
         */
        int position;
        /**
         * 当前绑定的游戏
         */
        Game game;

        /**
         * 构建Holder
         *
         * @param rootView CoverFlow列表项根View
         */
        public RecommendHolder(View rootView) {
            // All views are looked up once here, and the bold paint on the counter and slogan
            // stays for the holder's lifetime.
            bannerContainer = (RelativeLayout) rootView.findViewById(R.id.banner_container);
            backgroundView = (ImageView) rootView.findViewById(R.id.ko_home_activity_top_recommend_iv);
            joinButton = (Button) rootView.findViewById(R.id.ko_home_activity_top_recommend_btn);
            historyNumView = (TextView) rootView.findViewById(R.id.ko_online_people_num);
            bannerBottomView = (TextView) rootView.findViewById(R.id.ko_home_banner_buttom_bg_all);
            jackpotView = (CounterView) rootView.findViewById(R.id.award_pool);
            sloganView = (TextView) rootView.findViewById(R.id.ko_game_slogan);
            jackpotView.getPaint().setFakeBoldText(true);
            sloganView.getPaint().setFakeBoldText(true);
        }

        /**
         * Requires game to be assigned first, because it reads the slogan from it. It also hides
         * the jackpot counter, so this method never leaves slogan and counter visible together.
         */
        final void showSlogan() {
            sloganView.setVisibility(View.VISIBLE);
            sloganView.setText(game.getGameSlogan());
            jackpotView.setVisibility(View.GONE);
        }

        /**
         * Requires game to be assigned; the count is formatted by NumberFormatter, and the bottom
         * strip is hidden while the count is shown.
         */
        final void showHistoryNum() {
            bannerBottomView.setVisibility(View.INVISIBLE);
            historyNumView.setVisibility(View.VISIBLE);
            String historyNum = NumberFormatter.formatNumber(game.getHistoryNum());
            historyNumView.setText(historyNum);
        }

        /**
         * Shows the bottom strip and hides the player count; the jackpot counter's own visibility
         * is not changed here.
         */
        final void showJackpot() {
            bannerBottomView.setVisibility(View.VISIBLE);
            bannerBottomView.setVisibility(View.VISIBLE);
            // 隐藏历史在玩人数
            historyNumView.setVisibility(View.INVISIBLE);
        }

        /**
         * The join and race variants differ only in the button's background selector and in
         * whether the bottom strip is visible.
         */
        final void showJoinButton() {
            bannerBottomView.setVisibility(View.VISIBLE);
            joinButton.setBackgroundResource(R.drawable.ko_home_join_selector);
        }

        final void showRaceButton() {
            bannerBottomView.setVisibility(View.INVISIBLE);
            joinButton.setBackgroundResource(R.drawable.ko_home_join_race_selector);
        }

    }

}
