/*
 * Shows a seven-day sign-in screen and animates each reward as it is collected. Each of the seven
 * item views maps by index to an entry from SignDayManager, and tapping an item or the obtain-all
 * button asks the manager for rewards. The manager reports back through a weakly held
 * SignListener. A reward report adds a floating number view, and a handler plays a one-second
 * rise-and-fade on it; when that ends, the screen continues auto-obtaining and either refreshes or
 * finishes once nothing is left to obtain. The isAnimating flag and the manager's autoObtaining
 * flag, shared across these paths, block back presses and obtain-all clicks while work is in
 * progress.
 */
package cn.elreza.ko.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.api.SignDayManager;
import cn.elreza.ko.data.MissionStep;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.widgets.KoRewardAnimItemView;
import cn.elreza.widgets.KoSignItemView;

import java.lang.ref.WeakReference;

public class KoSignActivity extends KoCoreBaseActivity implements View.OnClickListener {
    /** logger. */
    private static final Logger LOG = Logger.getLogger(KoSignActivity.class);

    /** 待播放奖励动画的签到项与奖励视图 */
    private static final class RewardHolder {
        KoSignItemView     signItem;
        KoRewardAnimItemView rewardView;
    }

    /**
     * Per-item click handler; one instance is created for each item, so the 1800 ms debounce is
     * kept separately per item rather than across the whole screen.
     */
    private final class SignItemClickListener implements View.OnClickListener {

        private long lastClickTime = 0;

        @Override
        public final void onClick(View view) {
            long time = System.currentTimeMillis();
            // lastClickTime starts at 0, so the first tap always passes; a second tap on the same
            // item at 2500 after one at 1000 is dropped because 1500 < 1800.
            if (time - lastClickTime >= 1800) {
                lastClickTime = time;
                // Finds the tapped view's index, which is also the entry index in SignDayManager;
                // if that entry is null the tap does nothing.
                for (int i = 0; i < signItems.length; i++) {
                    if (view == signItems[i]) {
                        MissionStep pEntry = SignDayManager.getInstance().getEntryByIndex(i);
                        if (pEntry != null) {
                            Context applicationContext = AppInfo2.getInstance().context.getApplicationContext();
                            // The outcome is not used here; it arrives later through
                            // signListener's callbacks.
                            SignDayManager.getInstance().obtainReward(applicationContext, pEntry.listOrder, signListener);
                            return;
                        }
                    }
                }
            }
        }
    }

    /** 通过弱引用持有Activity的签到回调 */
    private static final class SignListener implements SignDayManager.SignDayListener {

        /**
         * Weak reference so a manager holding this listener does not keep a finished activity
         * alive; every callback does nothing once the activity has been collected.
         */
        private WeakReference<KoSignActivity> activityRef;

        public SignListener(KoSignActivity pActivity) {
            this.activityRef = new WeakReference<KoSignActivity>(pActivity);
        }

        @Override
        public final void onStatusChanged(int iStatus) {

        }

        @Override
        public final void onDataChanged() {
            KoSignActivity pActivity = activityRef.get();
            if (pActivity != null) {
                pActivity.refreshSignScreen();
            }
        }

        @Override
        public final void onRewardObtained(MissionStep pEntry) {
            KoSignActivity pActivity = activityRef.get();
            if (pActivity != null) {
                if (pEntry == null) {
                    LOG.w("onRewardObatained() pEntry == null");
                    pActivity.refreshSignScreen();
                } else {
                    int i;
                    // Searches for the item whose current entry has the same listOrder as the
                    // rewarded one; if none matches, i ends equal to the array length and no
                    // animation is queued.
                    for (i = 0; i < pActivity.signItems.length; i++) {
                        MissionStep entry = SignDayManager.getInstance().getEntryByIndex(i);
                        if (entry != null && entry.listOrder == pEntry.listOrder) {
                            break;
                        }
                    }
                    KoSignItemView signItem = i < pActivity.signItems.length ? pActivity.signItems[i] : null;
                    if (signItem != null) {
                        // The item is updated with the rewarded entry before its gift count is
                        // read for the floating label.
                        signItem.setSignDayEntry(pEntry);
                        KoRewardAnimItemView rewardView = new KoRewardAnimItemView(pActivity.getApplicationContext());
                        rewardView.setText(String.valueOf(signItem.getGiftNum()));
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        pActivity.backgroundLayout.addView(rewardView, params);
                        RewardHolder holder = new RewardHolder();
                        holder.signItem = signItem;
                        holder.rewardView = rewardView;
                        // Kept invisible until the handler starts its animation, so it does not
                        // appear at its default spot in the layout first.
                        holder.rewardView.setVisibility(View.INVISIBLE);
                        Message anMsg = pActivity.handler.obtainMessage();
                        anMsg.what = MSG_REWARD;
                        anMsg.obj = holder;
                        // Posted 100 ms later instead of animating at once, giving the newly added
                        // view time to be laid out so its width is available for centring over the
                        // item.
                        pActivity.handler.sendMessageDelayed(anMsg, 100);
                    }
                }
            }
        }
    }

    /**
     * Cleans up after one reward animation and decides what the screen does next.
     */
    public final class RewardAnimationListener implements Animation.AnimationListener {

        private View animatedView;

        public RewardAnimationListener(View rewardView) {
            this.animatedView = rewardView;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // 销毁rewardView
            ViewGroup parent = (ViewGroup) this.animatedView.getParent();
            // The parent check skips removal when the view is already detached; removing it keeps
            // repeated rewards from piling up views in the background layout.
            if (parent != null) {
                parent.removeView(animatedView);
            }
            isAnimating = false; // 标记完成
            // During obtain-all, each finished animation triggers the next obtain, so rewards are
            // collected one at a time in step with their animations.
            if (SignDayManager.getInstance().autoObtaining) {
                SignDayManager.getInstance().startAutoObtain(KoSignActivity.this.getApplicationContext(), signListener);
            }
            // While something is still obtainable the screen stays and is redrawn; otherwise the
            // handler is asked to close the activity.
            if (SignDayManager.getInstance().canObtain()) {
                refreshSignScreen();
            } else {
                handler.sendEmptyMessage(MSG_FINISH);
            }
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Starts this screen unless the game process is running or a sign-in screen has already been
     * started; the obtaining flag set after the launch is what stops a second one.
     */
    public static void clearInputMethodViews(Context context) {
        if (AppUtils.isGameProcessRunning(context)) {
            return;
        }
        if (!SignDayManager.getInstance().obtaining) {
            final Intent intent = new Intent(context, KoSignActivity.class);
            if (context instanceof Context) {
                // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not
                // itself an activity, such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            SignDayManager.getInstance().obtaining = true;
        }
    }

    /**
     * Seven item views, filled in initActionBar; position i shows SignDayManager's entry at index
     * i.
     */
    KoSignItemView[]       signItems;
    Button         obtainAllButton;
    TextView       allObtainedText;
    ImageView      continuedDaysImage;
    SignListener   signListener;
    RelativeLayout backgroundLayout;
    boolean        isAnimating;
    /**
     * Drawable for each single digit, indexed by the digit itself, used to show the
     * consecutive-day count.
     */
    private int[]   DAY_NUMBER_IMAGES = new int[] {R.drawable.ko_sign_num_0,
                                                   R.drawable.ko_sign_num_1,
                                                   R.drawable.ko_sign_num_2,
                                                   R.drawable.ko_sign_num_3, R.drawable.ko_sign_num_4,
                                                   R.drawable.ko_sign_num_5, R.drawable.ko_sign_num_6,
                                                   R.drawable.ko_sign_num_7, R.drawable.ko_sign_num_8,
                                                   R.drawable.ko_sign_num_9};

    /**
     * Redraws every item from the manager's current entries, the consecutive-day digit, and
     * whichever of the obtain-all button or the all-obtained text applies.
     */
    private void refreshSignScreen() {
        for (int i = 0; i < signItems.length; i++) {
            MissionStep entry = SignDayManager.getInstance().getEntryByIndex(i);
            signItems[i].setSignDayEntry(entry);
        }
        int days = 0;
        SignDayManager manager = SignDayManager.getInstance();
        if (manager.signInData == null) {
            days = 0;
        } else {
            MissionStep[] steps = manager.signInData.steps;
            if (steps == null) {
                days = 0;
            } else {
                // 统计连续签到的天数
                while (days < steps.length) {
                    // Counts leading steps until the first null or status-0 step; statuses 1, 1,
                    // 0, 1 give 2, since counting stops at the third step.
                    if (steps[days] == null || steps[days].stepStatus == 0) {
                        break;
                    }
                    days++;
                }
            }
        }

        // Only digits 0 to 9 have images, so a count above 9 is shown as 0, keeping the array
        // index in range.
        if (days < 0 || days > 9) {
            days = 0;
        }
        continuedDaysImage.setImageResource(DAY_NUMBER_IMAGES[days]);
        // Both views are hidden first so that exactly one of them ends up visible.
        obtainAllButton.setVisibility(View.GONE);
        allObtainedText.setVisibility(View.GONE);
        if (SignDayManager.getInstance().canObtain()) {
            obtainAllButton.setVisibility(View.VISIBLE);
        } else {
            allObtainedText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void initActionBar() {
        // Inflates the screen layout, binds the seven items and the controls, and draws the first
        // state; onCreate calls it after signListener exists, which item clicks rely on.
        this.setContentView(R.layout.ko_sign_activity);
        backgroundLayout = (RelativeLayout) this.findViewById(R.id.ko_sign_activity_bg_lyt);
        signItems = new KoSignItemView[7];
        signItems[0] = (KoSignItemView) this.findViewById(R.id.ko_sign_item_1);
        signItems[1] = (KoSignItemView) this.findViewById(R.id.ko_sign_item_2);
        signItems[2] = (KoSignItemView) this.findViewById(R.id.ko_sign_item_3);
        signItems[3] = (KoSignItemView) this.findViewById(R.id.ko_sign_item_4);
        signItems[4] = (KoSignItemView) this.findViewById(R.id.ko_sign_item_5);
        signItems[5] = (KoSignItemView) this.findViewById(R.id.ko_sign_item_6);
        signItems[6] = (KoSignItemView) this.findViewById(R.id.ko_sign_item_7);
        for (int i = 0; i < 7; i++) {
            signItems[i].setOnClickListener(new SignItemClickListener());
        }
        obtainAllButton = (Button) this.findViewById(R.id.ko_sign_obtain_all_rewards_btn);
        obtainAllButton.setOnClickListener(this);
        allObtainedText = (TextView) this.findViewById(R.id.ko_sign_all_rewards_obtained_tv);
        continuedDaysImage = (ImageView) this.findViewById(R.id.ko_sign_continued_days_mid);
        this.refreshSignScreen();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while obtain-all is running or a reward is animating, so the screen
        // cannot close mid-sequence.
        if (!SignDayManager.getInstance().autoObtaining && !isAnimating) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Ignored while an animation runs; once started, obtain-all disables the button and shows
        // the obtaining text, and nothing in this activity turns the button back on.
        if (!isAnimating && view.getId() == R.id.ko_sign_obtain_all_rewards_btn) {
            SignDayManager.getInstance().startAutoObtain(getApplicationContext(), signListener);
            obtainAllButton.setClickable(false);
            obtainAllButton.setFocusable(false);
            obtainAllButton.setFocusableInTouchMode(false);
            obtainAllButton.setText(R.string.ko_obtaining);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initActionBar so item and button clicks always have a listener to hand to
        // the manager.
        signListener = new SignListener(this);
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Message codes for the handler: MSG_REWARD carries a RewardHolder in obj, MSG_FINISH has no
     * payload.
     */
    private final static int MSG_REWARD = 1;
    private final static int MSG_FINISH = 2;

    /**
     * Created with the no-argument constructor during construction, so it uses the main thread's
     * looper, where the view animation is started and finish is called.
     */
    @SuppressLint("HandlerLeak")
    private final Handler    handler    = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == MSG_REWARD) {
                RewardHolder holder = (RewardHolder) msg.obj;
                if (holder != null) {
                    KoSignItemView signItem = holder.signItem;
                    KoRewardAnimItemView rewardView = holder.rewardView;
                    if (signItem != null && rewardView != null) {
                        isAnimating = true; // 标记动画状态，防止动画期间退出
                        int[] location = new int[2];
                        signItem.getLocationInWindow(location);
                        // Centres the label over the item horizontally: an item 200 px wide and a
                        // label 60 px wide give an offset of (200 - 60) / 2 = 70.
                        location[0] += (signItem.getWidth() - rewardView.getWidth()) / 2;
                        AnimationSet animationSet = new AnimationSet(true);
                        // Moves the label from the item's window position straight up by 100 px
                        // while fading from full to 0.3 opacity, both over 1000 ms at a constant
                        // rate.
                        TranslateAnimation translateAnimation = new TranslateAnimation(location[0], location[0],
                                location[1], (location[1] - 100));
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.3f);
                        animationSet.addAnimation(alphaAnimation);
                        animationSet.addAnimation(translateAnimation);
                        animationSet.setDuration(1000);
                        animationSet.setInterpolator(new LinearInterpolator());
                        animationSet.setAnimationListener(new RewardAnimationListener(rewardView));
                        rewardView.setAnimation(animationSet);
                        animationSet.start();
                        // Made visible only now, after the animation is attached and started.
                        rewardView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (msg.what == MSG_FINISH) {
                finish();
            }
        }
    };
}
