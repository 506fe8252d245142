/*
 * Binds an array of achievements to rows built in code and runs the claim button for each row. A
 * tap on a finished achievement calls claimReward. claimReward sets the singleton
 * AchievementManager's requesting flag, marks the row as loading and posts getReward.do with the
 * user id, token and mission id. The answer goes to a RewardCallback created on that manager, not
 * to this adapter. loadingMissionId is the only state shared between claimReward and
 * onBindViewHolder.
 */
package cn.elreza.ko.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.api.AchievementManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.MissionStepResult;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.vo.MissionInfo;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;

import java.util.List;

/**
 * 成就列表: one row per achievement with its icon, description, progress and a claim button.
 * The button claims the reward of a finished achievement (stepStatus 1); the answer reaches the
 * screen through AchievementManager's listeners, which call {@link #stopLoading()} and, with
 * rewards, {@link #notifyRewardItemsChanged()}.
 */
public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementHolder> {

    private static final Logger LOG = Logger.getLogger(AchievementAdapter.class);

    /**
     * Same what as the screen's handler uses to sort and show the achievements again.
     */
    private static final int MSG_WHAT_SET_ACHIEVEMENTS = 0;

    private final Context context;
    /**
     * Never null after construction; a null argument becomes an empty array.
     */
    private final MissionInfo[] achievements;
    private final int gameId;
    private final Handler handler;

    /**
     * Rewards of the last claim, set by the screen before notifyRewardItemsChanged.
     */
    public List<MissionInfo.MissionReward> rewardItems;

    /**
     * Achievement whose claim is waiting for an answer, or -1.
     */
    private int loadingMissionId = -1;

    public AchievementAdapter(Context context, MissionInfo[] achievements, int gameId, Handler handler) {
        this.context = context;
        this.achievements = achievements != null ? achievements : new MissionInfo[0];
        this.gameId = gameId;
        this.handler = handler;
    }

    /**
     * Shows the rewards of the last claim and has the screen sort and show the list again.
     */
    public void notifyRewardItemsChanged() {
        if (rewardItems != null && !rewardItems.isEmpty()) {
            // Sums productNum over every reward; for example, rewards of 3 and 5 produce "2 项奖励，共
            // 8 件".
            int total = 0;
            for (MissionInfo.MissionReward reward : rewardItems) {
                total += reward.productNum.getValue();
            }
            ToastUtils.showToast(context, "恭喜获得 " + rewardItems.size() + " 项奖励，共 " + total + " 件");
        }
        // With a handler the screen rebuilds the list, which is where sorting happens; without one
        // the rows are only redrawn in their current order.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_WHAT_SET_ACHIEVEMENTS);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Ends the waiting state of the claim button.
     */
    public void stopLoading() {
        // The guard skips a full redraw when no claim is waiting.
        if (loadingMissionId != -1) {
            loadingMissionId = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return achievements.length;
    }

    @Override
    public AchievementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AchievementHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(AchievementHolder holder, int position) {
        final MissionInfo mission = achievements[position];
        ImageUtils.getInstance().showImage(mission.icon, holder.iconView);
        holder.titleView.setText(mission.desc);
        holder.descView.setText(mission.missDesc);
        // Progress is capped at the target, so a currentCount of 7 against a target of 5 shows
        // "5/5".
        holder.progressView.setText(Math.min(mission.currentCount, mission.targetCount) + "/" + mission.targetCount);

        // Each reward becomes "×" plus its count, joined by two spaces; counts 2 and 10 give "×2
        // ×10".
        StringBuilder rewards = new StringBuilder();
        if (mission.rewards != null) {
            for (MissionInfo.MissionReward reward : mission.rewards) {
                if (rewards.length() > 0) {
                    rewards.append("  ");
                }
                rewards.append("×").append(reward.productNum.getValue());
            }
        }
        holder.rewardView.setText(rewards.toString());

        // 0 in progress, 1 finished and not yet claimed, 2 claimed
        if (mission.missionId == loadingMissionId) {
            holder.claimButton.setText("领取中...");
            holder.claimButton.setEnabled(false);
        } else if (mission.stepStatus == 1) {
            holder.claimButton.setText("领取");
            holder.claimButton.setEnabled(true);
        } else if (mission.stepStatus == 2) {
            holder.claimButton.setText("已领取");
            holder.claimButton.setEnabled(false);
        } else {
            holder.claimButton.setText("未完成");
            holder.claimButton.setEnabled(false);
        }
        // Set again on every bind because holders are reused across positions; the closure
        // captures this position's mission.
        holder.claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stepStatus is checked when the tap happens, so a tap claims only a mission still
                // marked finished.
                if (mission.stepStatus == 1) {
                    claimReward(mission);
                }
            }
        });
    }

    /**
     * One claim at a time: while AchievementManager is requesting, further taps are ignored.
     */
    private void claimReward(MissionInfo mission) {
        AchievementManager manager = AchievementManager.getInstance();
        // requesting lives on the singleton, so it blocks claims from any adapter. This adapter
        // sets it but never clears it.
        if (manager.requesting) {
            LOG.d("claimReward ignored, a claim is running");
            return;
        }
        manager.requesting = true;
        // Set before the request is sent so the row redraws in its waiting state straight away.
        loadingMissionId = mission.missionId;
        notifyDataSetChanged();

        KORequest request = new KORequest(ServerConfigsManager.getServerConfigs().snsKoboxServer
                + "/arena/mp/mission/getReward.do", false);
        request.isParamRequireEncrypt = false;
        request.put("userID", UserAccountManager.getAccountDirectory().getLoginUserId());
        request.put("token", UserAccountManager.getAccountDirectory().getLoginUserToken());
        request.put("missionID", mission.missionId);
        KORequestWorker<MissionStepResult> worker = new KORequestWorker<>();
        worker.isResponseEncrypted = false;
        // The callback is an inner instance bound to the manager, and it gets the mission id and
        // game id it needs to report the result.
        worker.doPostRequest(context, request, MissionStepResult.class,
                manager.new RewardCallback(mission.missionId, gameId));
    }

    /**
     * Row views are built in code: icon, a column of title, description, progress and rewards,
     * and the claim button.
     */
    static final class AchievementHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;
        final TextView descView;
        final TextView progressView;
        final TextView rewardView;
        final Button claimButton;

        AchievementHolder(Context context) {
            // The row LinearLayout is passed to super as itemView, then read back through itemView
            // to be filled.
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            // RecyclerView.LayoutParams are used because the row is a direct child of the
            // RecyclerView; MATCH_PARENT makes it span the full width.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dp(context, 10);
            row.setPadding(padding, padding, padding, padding);

            iconView = new ImageView(context);
            int iconSize = dp(context, 48);
            row.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            titleView = addText(texts, 15, Color.WHITE);
            descView = addText(texts, 12, 0xFFBBBBBB);
            progressView = addText(texts, 12, 0xFFBBBBBB);
            rewardView = addText(texts, 12, 0xFFFFC107);
            // Width 0 with weight 1 lets the text column take all the space between the icon and
            // the button.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            claimButton = new Button(context);
            row.addView(claimButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private static TextView addText(LinearLayout parent, int sizeSp, int color) {
            TextView textView = new TextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            textView.setTextColor(color);
            parent.addView(textView);
            return textView;
        }

        /**
         * Converts dp to pixels with the display density and truncates; at density 1.5, 10 dp
         * gives 15 px.
         */
        private static int dp(Context context, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
