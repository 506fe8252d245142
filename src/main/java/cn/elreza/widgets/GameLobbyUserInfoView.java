/*
 * Shows the player's lobby header: avatar and frame, nickname, level, experience bar, MMR, and
 * gold and diamond balances with optional recharge buttons. init picks a portrait or landscape
 * layout from a styled attribute and looks up all child views. The setters fill those views; large
 * balances are shortened with the 万 (ten-thousand) unit. Tapping the MMR icon or text opens a tips
 * popup under the icon. Once setRechargeVisible has made the recharge controls visible, tapping
 * the gold or diamond area opens the mall on the matching tab and reports the tab index to the
 * IChargeEvent callback.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.GameMallActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.tv.views.CustomProgressBar;
import cn.elreza.ko.util.ImageUtils;

public class GameLobbyUserInfoView extends RelativeLayout implements View.OnClickListener {

    private static final Logger LOG = Logger.getLogger(GameLobbyUserInfoView.class);
    private AvatarFrameImageView mAvatarIv;
    private TextView mNickNameTv;
    private TextView mMMRTv;
    private LevelView mLevelView;
    private TextView mGoldNumTv;
    private TextView mDiamondNumTv;
    private ImageView mGoldIconIv;
    private ImageView mDiamondIconIv;
    private CustomProgressBar mExperiencePb;
    private View mGoldLyt;
    private View mDiamondLyt;
    private ImageView mMMRIconIv;
    private View mAddGoldBt;
    private View mAddDiamondBt;
    /**
     * Optional callback told which mall tab, 0 for gold or 1 for diamond, a recharge tap opened.
     */
    private IChargeEvent mChargeEvent;
    /**
     * Set by setRechargeVisible; the MMR tips popup uses it to look up level rewards.
     */
    private int mGameID;

    /**
     * Created on the first MMR tap and reused after that, so its content is decided only once.
     */
    private PopupWindow mPopupWindow = null;

    public interface IChargeEvent {
        void onEvent(int chargeType);
    }

    public GameLobbyUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GameLobbyUserInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public GameLobbyUserInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private String getNumStr(int num) {
        String numStr = "";
        // Values of 100000 or more show whole ten-thousands plus one digit for the thousands when
        // it is non-zero, e.g. 123456 gives "12.3万" and 100000 gives "10万"; smaller values,
        // including negatives, are shown as they are.
        if (num >= 100000) {
            int n = num / 1000 % 10;
            numStr = num / 10000 + "";
            if (n > 0) {
                numStr += "." + n + "万";
            } else {
                numStr += "万";
            }

        } else {
            numStr = num + "";
        }
        return numStr;
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GameLobbyUserInfoView);
        // 0 selects the landscape layout; any other value, and the default of 1, selects the
        // portrait one.
        int oritation = array.getInt(
                R.styleable.GameLobbyUserInfoView_userInfoOritation,
                1);
        array.recycle();

        if (oritation == 0) {
            LayoutInflater.from(context).inflate(R.layout.ko_game_lobby_user_info_view_land, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.ko_game_lobby_user_info_view, this);
        }

        mAvatarIv = (AvatarFrameImageView) findViewById(R.id.game_lobby_user_info_iv_avatar);

        mNickNameTv = (TextView) findViewById(R.id.game_lobby_user_info_tv_my_nickname);

        mMMRIconIv = (ImageView) findViewById(R.id.game_lobby_user_info_iv_mmr_icon);
        mMMRTv = (TextView) findViewById(R.id.game_lobby_user_info_tv_my_mmr);

        // Only the MMR views get this view as their listener; the gold and diamond areas get
        // theirs in setRechargeVisible.
        mMMRIconIv.setOnClickListener(this);
        mMMRTv.setOnClickListener(this);

        mLevelView = (LevelView) findViewById(R.id.game_lobby_user_info_view_level);
        mExperiencePb = (CustomProgressBar) findViewById(R.id.game_lobby_user_info_pb_experience);
        mGoldIconIv = (ImageView) findViewById(R.id.game_lobby_user_info_iv_gold_icon);
        mGoldNumTv = (TextView) findViewById(R.id.game_lobby_user_info_tv_gold_num);
        mDiamondIconIv = (ImageView) findViewById(R.id.game_lobby_user_info_iv_diamond_icon);
        mDiamondNumTv = (TextView) findViewById(R.id.game_lobby_user_info_tv_diamond_num);
        mGoldLyt = findViewById(R.id.game_lobby_user_info_lyt_gold);
        mDiamondLyt = findViewById(R.id.game_lobby_user_info_lyt_diamond);
        mAddGoldBt = findViewById(R.id.game_lobby_user_info_add_gold_bt);
        mAddDiamondBt = findViewById(R.id.game_lobby_user_info_add_diamond_bt);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.game_lobby_user_info_iv_mmr_icon || v.getId() == R.id.game_lobby_user_info_tv_my_mmr) {
            if (mPopupWindow == null) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.ko_game_lobby_tips, null);
                // The tips text is replaced only when a level reward exists for mGameID at the
                // time of the first tap; otherwise the layout's own text stays.
                if (GameDataManager.getInstance().getGameRewardForLevel(mGameID) != null) {
                    ((TextView) view.findViewById(R.id.ko_game_lobby_tips_tv_content)).setText(R.string.ko_mmr_click_tips);
                }
                int width = getResources().getDimensionPixelSize(R.dimen.ko_dimen_710px);
                int height = getResources().getDimensionPixelSize(R.dimen.ko_dimen_404px);
                mPopupWindow = new PopupWindow(view, width, height);
                mPopupWindow.setFocusable(true);
                // 设置允许在外点击消失
                mPopupWindow.setOutsideTouchable(true);
                // 设置透明背景
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

            }
            if (!mPopupWindow.isShowing()) {
                // Shifts the popup left by ko_dimen_194px relative to the MMR icon's left edge.
                int offsetx = 0 - getResources().getDimensionPixelOffset(R.dimen.ko_dimen_194px);
                int offsety = 0;
                mPopupWindow.showAsDropDown(mMMRIconIv, offsetx, offsety);
            }
        }
    }

    public void setAvatar(String iconUrl) {
        // 添加时间戳
        String avatarUrl = iconUrl + "?time=" + System.currentTimeMillis();
        mAvatarIv.showAvatarImage(avatarUrl);
    }

    public void setAvatarFrame(String iconUrl, int frameID) {
        mAvatarIv.showAvatarFrame(iconUrl, frameID);
    }

    public void setAvatarOnClickListener(View.OnClickListener onClickListener) {
        mAvatarIv.setAvatarOnclickListener(onClickListener);
    }

    public void setChargeEvent(IChargeEvent event) {
        mChargeEvent = event;
    }

    public void setDiamondIcon(String iconUrl) {
        ImageUtils.getInstance().showImage(iconUrl, mDiamondIconIv);
    }

    public void setDiamondNum(int diamondNum) {
        mDiamondNumTv.setText(getNumStr(diamondNum));
    }

    public void setExperienceProgress(int experienceProgress) {
        // Values of 5 or less are ignored and leave the bar at its previous progress.
        if (experienceProgress > 5) {
            mExperiencePb.setProgress(experienceProgress);
        }
    }

    public void setGoldIcon(String iconUrl) {
        ImageUtils.getInstance().showImage(iconUrl, mGoldIconIv);
    }

    public void setGoldNum(int goldNum) {
        mGoldNumTv.setText(getNumStr(goldNum));
    }

    public void setLevel(int level) {
        mLevelView.setLevel(level);
    }

    public void setMMR(int mmrNum) {
        // A negative MMR is shown as "0" and logged.
        if (mmrNum < 0) {
            mMMRTv.setText("0");
            LOG.e("GameLobbyUserInfoView setMMR<0");
        } else {
            mMMRTv.setText(String.valueOf(mmrNum));
        }
    }

    public void setMMRIcon(String iconUrl) {
        ImageUtils.getInstance().showImage(iconUrl, mMMRIconIv);
    }

    public void setNickname(String nickname) {
        mNickNameTv.setText(nickname);
    }

    public void setRechargeVisible(int gameID, boolean visible) {
        // The game id is stored even when hiding; hiding changes only the two add buttons and
        // leaves any click listener set by an earlier call on the gold and diamond areas.
        mGameID = gameID;
        int visibility;
        if (visible) {
            visibility = VISIBLE;
            // One listener serves both areas and tells them apart by view id.
            RechargeBtOnClickListener clickListener = new RechargeBtOnClickListener(gameID);
            mGoldLyt.setOnClickListener(clickListener);
            mDiamondLyt.setOnClickListener(clickListener);
        } else {
            visibility = GONE;
        }
        mAddDiamondBt.setVisibility(visibility);
        mAddGoldBt.setVisibility(visibility);
    }

    /**
     * Keeps its own copy of the game id from when it was created, which hides the outer field of
     * the same name.
     */
    private class RechargeBtOnClickListener implements OnClickListener {
        int mGameID;

        public RechargeBtOnClickListener(int gameID) {
            mGameID = gameID;
        }

        @Override
        public void onClick(View v) {
            // Gold maps to tab 0 and diamond to tab 1; any other view falls back to 0.
            int fragmentIndex = 0;
            if (v.getId() == R.id.game_lobby_user_info_lyt_gold) {
                fragmentIndex = 0;
            } else if (v.getId() == R.id.game_lobby_user_info_lyt_diamond) {
                fragmentIndex = 1;
            }
            GameMallActivity.launch(getContext(), mGameID, fragmentIndex);
            if (mChargeEvent != null) {
                mChargeEvent.onEvent(fragmentIndex);
            }
        }
    }
}
