/*
 * Shows the current user's own result on the race result screen: nickname, rank, grouped final
 * score, rewards and avatar. createView inflates the layout and caches every child view, and it
 * has to, because the BaseHolder constructor calls bindViews right after and that method adds
 * click listeners to these views. bindData needs data.myRank to be non-null. A rank of 0 switches
 * to the "no race" state. Any other rank shows a crown for ranks 1 to 3, a gradient rank number
 * and one RaceResultRewardView per reward. loadCount goes down once for each reward image
 * requested, and the shared image callback counts responses back up.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import cn.elreza.ko.image.ImageManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.helper.NickNameFormatter;
import cn.elreza.ko.mobile.presenter.RaceResultPresenter;
import cn.elreza.ko.mobile.vo.RankResponse;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.widgets.RaceResultRewardView;

import java.util.List;

/**
 * <pre>
 * 我的排名
 * </pre>
 */
public class RaceRankHolder extends ResultHolder{

    private static final Logger logger = Logger.getLogger(RaceRankHolder.class);
    private ImageView avatarImage;
    private ImageView crownImage;
    private TextView nickNameText, rankText, finalScoreText, lookListText, rewardText, noRaceText;
    private ImageView sealImage;
    private RankListener listener2;
    private LinearLayout rewardContainer, rankInfoLayout;
    private int loadCount;

    public RaceRankHolder(final Context context, final ViewGroup parent, RaceResultPresenter resultPresenter) {
        // The public constructor passes a byte flag so that the BaseHolder constructor variant
        // that takes one is used.
        this(context, parent, resultPresenter, (byte) 0);
    }

    private RaceRankHolder(final Context context, final ViewGroup parent, RaceResultPresenter resultPresenter, byte cachedInto) {
        super(context, parent, resultPresenter, (byte) 0);
    }


    @Override
    public final View createView(final ViewGroup parent) {
        View root;
        if (cachedView == null) {
            // Inflating with a null root means the layout's own root layout params are not
            // resolved against a parent.
            root = LayoutInflater.from(this.context).inflate(R.layout.race_result_my_race_rank_holder, null);
        } else {
            root = cachedView;
        }
        rankInfoLayout = (LinearLayout) root.findViewById(R.id.race_resutl_my_rank_info_lyt);
        rewardContainer = (LinearLayout) root.findViewById(R.id.race_resutl_reward_lyt);
        noRaceText = (TextView) root.findViewById(R.id.race_resutl_no_race_tv);
        rewardText = (TextView) root.findViewById(R.id.race_resutl_reward_text);
        finalScoreText = (TextView) root.findViewById(R.id.myFinalSourceTv);
        avatarImage = (ImageView) root.findViewById(R.id.race_result_my_icon_iv);
        crownImage = (ImageView) root.findViewById(R.id.match_player_my_avatar_crown);
        nickNameText = (TextView) root.findViewById(R.id.race_result_my_nick_name_tv);
        rankText = (TextView) root.findViewById(R.id.race_resutl_my_ranking);
        sealImage = (ImageView) root.findViewById(R.id.race_result_seal_iv);
        // The typeface is loaded from the app's assets each time a view is created.
        // createFromAsset throws if the font file is missing.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/circle_num.ttf");
        rankText.setTypeface(typeFace);

        lookListText = (TextView) root.findViewById(R.id.look_race_list_tv);
        lookListText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        lookListText.setText(context.getResources().getString(R.string.ko_race_result_look_list));
        return root;
    }

    @Override
    public final void bindViews(final View root) {
        super.bindViews(root);
        lookListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is the RaceResultPresenter held by ResultHolder. It is read only when
                // the link is tapped, after the constructors have finished.
                listener.openRankList(context);
            }
        });
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rank is read from the data bound at tap time, so a later setData changes
                // whose profile is opened.
                RankResponse.RankResponseEntry myRankInfo = data.myRank;
                if (myRankInfo != null) {
                    listener.showUserInfo(myRankInfo.userId, NickNameFormatter.format(myRankInfo.nickname), myRankInfo.avatar, myRankInfo.position);
                }
            }
        });
    }

    @Override
    public final void bindData(RankResponse data) {
        RankResponse.RankResponseEntry myRankInfo = data.myRank;
        nickNameText.setText(NickNameFormatter.format(myRankInfo.nickname));
        //设置排名信息
        if (myRankInfo.rank == 0) {
            rankInfoLayout.setVisibility(View.GONE);
            noRaceText.setVisibility(View.VISIBLE);
            sealImage.setVisibility(View.INVISIBLE);
        }else {
            // Ranks above 3 leave the crown image as it is.
            switch (myRankInfo.rank) {
                case 1:
                    crownImage.setImageResource(R.drawable.race_result_num1_bg);
                    break;
                case 2:
                    crownImage.setImageResource(R.drawable.race_result_num2_bg);
                    break;
                case 3:
                    crownImage.setImageResource(R.drawable.race_result_num3_bg);
                    break;
            }
            rankInfoLayout.setVisibility(View.VISIBLE);
            noRaceText.setVisibility(View.GONE);
            // 每三位数字插入一个逗号
            String value = String.valueOf(myRankInfo.value);
            String re = new StringBuffer(value).reverse().toString();
            int length = re.length()%3 == 0 ? re.length()/3 : re.length()/3+1;
            String rep = "";

            for(int i=0;i<length-1;i++){
                rep = rep + re.substring(i*3, i*3+3) + ",";
            }
            for(int i = length-1;i<length;i++){
                rep = rep + re.substring(i*3, re.length());
            }
            String finalValue = new StringBuffer(rep).reverse().toString();
            finalScoreText.setText(finalValue);

            int[] colors = {Color.parseColor("#fff5c9"), Color.parseColor("#ffe578"), Color.parseColor("#ffd145"), Color.parseColor("#ffe273")};
            float[] positions = {0.0f, 0.45f, 0.95f, 1.0f};
            rankText.setText(String.valueOf(myRankInfo.rank));

            // Measuring with unspecified specs gives the text a height before layout. The vertical
            // gradient below needs that height to span the digits from top to bottom.
            rankText.measure(0, 0);

            LinearGradient shader = new LinearGradient(0, 0, 0, rankText.getMeasuredHeight(), colors, positions, Shader.TileMode.CLAMP);
            rankText.getPaint().setShader(shader);
            List<RankResponse.RankReward> rewards = myRankInfo.reward;
            if (rewards != null && rewards.size() > 0) {
                // Old reward views are removed first, so rebinding does not add the rewards twice.
                rewardContainer.removeAllViews();
                for (RankResponse.RankReward reward : rewards) {
                    RaceResultRewardView giftView = new RaceResultRewardView(context);
                    // A type 2 reward shows its name, with the count in front only when the count
                    // is above 1. For example, count 2 and name "Cup" shows "2Cup". Other types
                    // show only the count.
                    if (reward.type == 2){
                       if (reward.count > 1){
                           giftView.setGiftNum(reward.count + reward.elementName);
                       }else {
                           giftView.setGiftNum(reward.elementName);
                       }
                    } else {
                        giftView.setGiftNum(String.valueOf(reward.count));
                    }
                    if (cachedView != null){
                        giftView.setTextSize(context.getResources().getDimension(R.dimen.ko_font_30px));
                    }

                    // This is decremented once for each reward image requested. imageListener
                    // increments it for each matching response.
                    loadCount--;
                    giftView.setGiftIconUrl(reward.img, imageListener);
                    rewardContainer.addView(giftView);
                }
            } else {
                rewardText.setVisibility(View.VISIBLE);
                rewardText.setText(context.getResources().getString(R.string.ko_race_result_no_fight));
            }
        }


        // The avatar load uses the same callback but is not counted down beforehand.
        ImageUtils.getInstance().showImage(myRankInfo.avatar, avatarImage, 0, false, 0, imageListener);
        // The "look list" link is hidden when there is no rank list, and bindData never makes it
        // visible again.
        if (data.rankList == null || data.rankList.size() == 0) {
            lookListText.setVisibility(View.INVISIBLE);
        }
    }

    private ImageManager.ImageCallback imageListener = new ImageManager.ImageCallback() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(final ImageLoader.ImageContainer response, boolean hadLoadedFinish) {
            // A response is counted unless it is a final one with no bitmap.
            if (!hadLoadedFinish || response.getBitmap() != null) {
                loadCount++;
                if (loadCount > 0 && listener2 != null){
                    loadCount = 0;
                }
            }
        }
    };

    public interface RankListener{
    }
}
