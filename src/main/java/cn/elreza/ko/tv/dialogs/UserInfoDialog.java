/*
 * Shows a pop-up card for one user with nickname, location, avatar, level and experience, and a
 * short list of battle stats for one game. The values packed by newInstance are read back in
 * onCreate, either from saved state or from the arguments; onSaveInstanceState writes the same
 * keys. onCreateView binds the views and starts two async loads. UserGameInfoManager answers
 * through onUserGameInfoChanged, which fills in the avatar frame and experience.
 * ArenaBattleManager answers through a UserInfoCallback, which picks the entry for gameId, fills
 * reportItems and calls fillReportList.
 */
package cn.elreza.ko.tv.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elreza.ko.api.GameDataManager;
import cn.elreza.ko.api.UserGameInfoManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.data.PlayerInfo;
import cn.elreza.ko.entry.UserRankProfile;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.UserHomeActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.ArenaBattleManager;
import cn.elreza.ko.net.type.KOInteger;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.views.CustomProgressBar;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.widgets.AvatarFrameImageView;
import cn.elreza.widgets.LevelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserInfoDialog extends PromptDialogFragment implements View.OnClickListener, UserGameInfoManager.UserGameInfoListener {
    private static final Logger LOGGER = Logger.getLogger(UserInfoDialog.class);

    private View closeView;
    private AvatarFrameImageView avatarView;

    private TextView nicknameView;

    private TextView locationView;
    private TextView experienceText;
    private LevelView levelView;
    private CustomProgressBar experienceBar;

    private LinearLayout battleReportLayout;
    private Button gameRecordButton;

    private PopupWindow popupWindow = null;

    /**
     * User whose card is shown; compared with the logged-in user and with each incoming
     * PlayerInfo.
     */
    private int userId;

    private String nickName;

    private String location;

    /**
     * The bundle keys here must match the ones read in onCreate and written in
     * onSaveInstanceState, or the values come back as defaults.
     */
    public static UserInfoDialog newInstance(int gameId, int userId, String strNick, String imgURL, String location) {
        UserInfoDialog fragment = new UserInfoDialog();
        Bundle args = new Bundle();
        args.putInt("gameID", gameId);
        args.putInt("userID", userId);
        args.putString("nickName", strNick);
        args.putString("avatar_url", imgURL);
        args.putString("location", location);
        fragment.setArguments(args);
        return fragment;
    }

    private String avatarUrl;
    private View noDataView;

    /**
     * Created in onCreate only when a bundle is present, filled by UserInfoCallback and rendered
     * by fillReportList.
     */
    private ArrayList<ReportItem> reportItems;

    private UserRankProfile userInfo;

    /**
     * Selects which game's entry from the user's profile supplies the stat rows.
     */
    private int gameId;

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
        } else if (v == avatarView) {

        } else if (v == gameRecordButton) {
            // The fragment may already be detached when the click arrives, and launching needs an
            // activity.
            if (getActivity() != null) {
                UserHomeActivity.launch(getActivity(), userId);
                dismiss();

                StatsReporter.getInstance();
                StatsReporter.reportUserHomeEntry(String.valueOf(userId), "race_rank_user_info_card");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.PromptDialog);
        // Saved state takes precedence over the original arguments; both carry the same keys.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }

        if (bundle != null) {
            userId = bundle.getInt("userID");
            nickName = bundle.getString("nickName");
            avatarUrl = bundle.getString("avatar_url");
            location = bundle.getString("location");
            gameId = bundle.getInt("gameID");
            reportItems = new ArrayList<ReportItem>();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ko_user_info_dialog, null);
        nicknameView = (TextView) view.findViewById(R.id.ko_user_info_tv_my_nickname);
        locationView = (TextView) view.findViewById(R.id.ko_user_info_tv_location);
        experienceText = (TextView) view.findViewById(R.id.ko_user_info_pb_experience_text);
        avatarView = (AvatarFrameImageView) view.findViewById(R.id.ko_user_info_iv_avatar);
        levelView = (LevelView) view.findViewById(R.id.ko_user_info_view_level);
        experienceBar = (CustomProgressBar) view.findViewById(R.id.ko_user_info_pb_experience);

        gameRecordButton = (Button) view.findViewById(R.id.ko_user_info_to_game_record_bt);
        battleReportLayout = (LinearLayout) view.findViewById(R.id.ko_user_info_lyt_battle_report);
        noDataView = view.findViewById(R.id.ko_user_info_no_game_data_tv);
        closeView = view.findViewById(R.id.ko_user_info_iv_close_lyt);

        closeView.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        nicknameView.setText(nickName);

        if (!TextUtils.isEmpty(avatarUrl)) {
            // The current time is appended as a query parameter, so each creation of the view
            // requests a distinct URL.
            String timeStamp = "?time=" + System.currentTimeMillis();
            String imgUrl = avatarUrl + timeStamp;
            avatarView.showAvatarImage(imgUrl);
        }
        if (!TextUtils.isEmpty(location)) {
            locationView.setText(location);
        }
        // Registers this dialog as listener; the result arrives in onUserGameInfoChanged and the
        // listener is removed in onDestroy.
        UserGameInfoManager.getInstance().loadUserGameInfo(this, new Integer[]{Integer.valueOf(userId)});
        // The callback holds only a weak reference, so a pending result does not keep a closed
        // dialog alive.
        ArenaBattleManager.getInstance().startListening(new UserInfoCallback(this), userId);
        // Starts the fetch whose result reaches UserInfoCallback.onGainsResult.
        ArenaBattleManager.getInstance().requestBattleGains(getActivity());

        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout visible.
            window.setBackgroundDrawable(getResources().getDrawable(R.drawable.ko_transparent));
        }

        // For any other user the button is relabelled to point to their home page; on your own
        // card it keeps the label from the layout.
        if (userId != UserAccountManager.getAccountDirectory().getLoginUserId()) {
            gameRecordButton.setText(getString(R.string.ko_goto_him_home_page));
        }

        gameRecordButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the UserGameInfoManager listener is removed here.
        UserGameInfoManager.getInstance().removeListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("gameID", gameId);
        outState.putInt("userID", userId);
        outState.putString("nickName", nickName);
        outState.putString("avatar_url", avatarUrl);
        outState.putString("location", location);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the rows from reportItems on each call; with 3 items it adds 3 rows and hides the
     * no-data view, and with none it shows that view instead.
     */
    private void fillReportList() {
        if (reportItems.size() > 0) {
            // Clearing first keeps repeated calls from stacking duplicate rows.
            battleReportLayout.removeAllViews();
            noDataView.setVisibility(View.GONE);
            battleReportLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < reportItems.size(); i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.ko_user_info_battle_report_item_layout,
                        battleReportLayout, false);
                TextView title = (TextView) view.findViewById(R.id.ko_user_info_tv_report_item_title);
                TextView value = (TextView) view.findViewById(R.id.ko_user_info_tv_report_item_value);
                title.setText(reportItems.get(i).title);
                value.setText(reportItems.get(i).value);
                // Only a first row whose title equals the MMR string gets the highlighted
                // background.
                if (i == 0 && reportItems.get(i).title.equals(getString(R.string.ko_game_lobby_mmr_title))) {
                    view.setBackgroundResource(R.drawable.item_shadow_bg_shape);
                }
                battleReportLayout.addView(view);
            }
        } else {
            noDataView.setVisibility(View.VISIBLE);
            battleReportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One title/value row of the battle report.
     */
    private static final class ReportItem {
        public String title;
        public String value;

        public ReportItem(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    /**
     * Receives battle-gain results for the dialog and turns the matching game's showList into
     * report rows.
     */
    @SuppressWarnings("unused")
    private static final class UserInfoCallback implements ArenaBattleManager.BattleGainsListener {
        private WeakReference<UserInfoDialog> ownerRef;

        public UserInfoCallback(UserInfoDialog owner) {
            ownerRef = new WeakReference<UserInfoDialog>(owner);
        }

        @Override
        public final void onGameListChanged() {

        }

        @Override
        public final void onGainsResult(boolean success, ArenaBattleManager.BattleGains gains, UserRankProfile userInfo) {
            UserInfoDialog owner;
            // Returns early when the dialog has been collected or detached, because string lookup
            // and view updates need an activity.
            if ((ownerRef.get() == null) || (ownerRef.get().getActivity() == null)) {
                return;
            }
            owner = ownerRef.get();
            if (success) {

                owner.userInfo = userInfo;

                UserRankProfile.GameRankEntry entry = null;

                // find gameList by gameId
                if (owner.userInfo != null && owner.userInfo.gameList != null && owner.userInfo.gameList.size() > 0) {
                    // The first entry whose gameId matches wins.
                    for (int i = 0; i < owner.userInfo.gameList.size(); i++) {
                        if (owner.gameId == owner.userInfo.gameList.get(i).gameId) {
                            entry = owner.userInfo.gameList.get(i);
                            break;
                        }
                    }
                }

                if (entry != null) {
                    // Items are cleared only when a matching entry exists; otherwise the earlier
                    // items stay.
                    owner.reportItems.clear();
                    for (int j = 0; j < entry.showList.size(); j++) {
                        String key = entry.showList.get(j).key;
                        String value = entry.showList.get(j).value;
                        // The size is checked before adding, so the loop stops once 5 items are
                        // held. Pairs with an empty key or value are skipped and do not count
                        // toward the limit.
                        if (owner.reportItems.size() > 4) {
                            break;
                        } else if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            owner.reportItems.add(new ReportItem(key, value));
                        }
                    }
                }
            } else {
                // user rank failed
                ToastUtils.showToast(ownerRef.get().getActivity(),
                        ownerRef.get().getString(R.string.ko_game_record_tip_fail));
            }

            // Runs on both success and failure; with no items collected, the no-data view is
            // shown.
            owner.fillReportList();
        }
    }



    @Override
    public final void onUserGameInfoChanged(PlayerInfo playerInfo) {
        // Updates for other users, or ones with no userId, are ignored.
        if (null != playerInfo.userId && playerInfo.userId.getValue() == userId) {
            avatarView.showAvatarFrame(playerInfo.getTip(), playerInfo.flags);
            // Turns raw experience into a level (scale) and a current/total position within that
            // level.
            PlatformConfig.ProgressPercent progressPercent = GameDataManager.getInstance().getGradeInfo(
                    KOInteger.valueOf(playerInfo.experience));
            levelView.setLevel(progressPercent.scale);
            // The bar is only updated when the percentage exceeds 5; below that it keeps its
            // earlier values.
            if (progressPercent.getPercent() > 5) {
                experienceBar.setMax(progressPercent.total);
                experienceBar.setProgress(progressPercent.current);
            }
            // An invalid total or a negative current shows "0/100". A total of Integer.MAX_VALUE
            // shows the highest-level text. Otherwise the text reads, for example, "40/200" for
            // current 40 and total 200.
            if (progressPercent.total <= 0 || progressPercent.current < 0) {
                experienceText.setText("0/100");
            } else {
                if (progressPercent.total != Integer.MAX_VALUE) {
                    experienceText.setText(progressPercent.current + "/" + progressPercent.total);
                } else {
                    experienceText.setText(getString(R.string.ko_level_highest));
                }
            }
        }
    }
}
