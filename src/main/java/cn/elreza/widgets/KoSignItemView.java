/*
 * Renders one day of a seven-day sign-in grid: a day title, the first reward's icon and count, and
 * a state. The state drives the background, a reward-got label, touch enabling and a rotating
 * light. setSignDayEntry is the entry point, and it sets the day before the state because setState
 * picks the day-7 backgrounds from mDay. Entering the available state queues a message on a
 * handler, which holds the view only weakly and later calls playAvailableAnim, a method subclasses
 * may override. Each setState call first resets every visual and stops the animation, so states
 * never stack.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.data.MissionStep;
import cn.elreza.ko.data.RewardItem;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

import java.lang.ref.WeakReference;

/**
 * 签到的Item
 *
 */

public class KoSignItemView extends RelativeLayout {
    /** 不可签到 */
    public static final int STATE_UNAVAILABLE = 0;
    /** 可签到 */
    public static final int STATE_AVAILABLE = 1;
    /** 已签到 */
    public static final int STATE_REWARD_GOT = 2;


    //bg题图
    RelativeLayout mBgLyt;
    //高亮动画控件
    ImageView mAnimLightIv;
    //第几天题图标识
    ImageView mDayTitleIv;
    //全部已领标识
    RelativeLayout mRewardGot;
    //礼物的图标
    ImageView mGiftImgIv;
    //礼物的个数
    TextView mGiftNumTv;
    //礼物数字图
    LinearLayout mGiftNumLyt;
    //点击触摸效果
    RelativeLayout mTouchEffect;
    //签到项状态
    int mState;
    //签到第几天
    int mDay;
    //礼物的个数
    int mGiftNum;
    //高亮旋转动画
    RotateAnimation rotateAnim7;
    /**
     * Built lazily on first play and reused afterwards; rotateAnim7 above serves the seventh-day
     * subclass instead.
     */
    RotateAnimation rotateAnim;

    /**
     * Indexed by decimal digit, so entry d is the image for digit d.
     */
    private int[] mImgNumRes = {//数字资源
            R.drawable.ko_sign_num_0,
            R.drawable.ko_sign_num_1,
            R.drawable.ko_sign_num_2,
            R.drawable.ko_sign_num_3,
            R.drawable.ko_sign_num_4,
            R.drawable.ko_sign_num_5,
            R.drawable.ko_sign_num_6,
            R.drawable.ko_sign_num_7,
            R.drawable.ko_sign_num_8,
            R.drawable.ko_sign_num_9
    };

    /**
     * 播放可签到动画的消息
     */
    static final int TAG_ANIM_AVAILABLE = 1;
    /**
     * Created in initView with the no-argument Handler constructor, so messages run on the looper
     * of the thread that built the view.
     */
    Handler mAnimHandler;

    private void setDay(int day) {
        // Days outside 1 to 7 are ignored and leave both mDay and the title image unchanged.
        if (day > 0 && day <= 7) {
            mDay = day;
            int tmpRes = R.drawable.ko_sign_day_1;
            switch (mDay) {
                case 1:
                    tmpRes = R.drawable.ko_sign_day_1;
                    break;
                case 2:
                    tmpRes = R.drawable.ko_sign_day_2;
                    break;
                case 3:
                    tmpRes = R.drawable.ko_sign_day_3;
                    break;
                case 4:
                    tmpRes = R.drawable.ko_sign_day_4;
                    break;
                case 5:
                    tmpRes = R.drawable.ko_sign_day_5;
                    break;
                case 6:
                    tmpRes = R.drawable.ko_sign_day_6;
                    break;
                case 7:
                    tmpRes = R.drawable.ko_sign_day_7;
                    break;
            }
            mDayTitleIv.setImageResource(tmpRes);
        }
    }

    private void setGiftNum(int giftNum) {
        mGiftNum = giftNum;
        mGiftNumTv.setText(mGiftNum + "");//签到礼物的个数
        setGiftNumImg(mGiftNum);//设置礼物个数的图片
    }

    /**
     * Replaces the digit row with one image per decimal digit of num and hides the plain text
     * count. For 25 it adds ko_sign_num_2, then ko_sign_num_5, and only the second image gets a
     * left margin of ko_dimen_2px.
     */
    private void setGiftNumImg(int num) {
        //加载图片显示
        mGiftNumTv.setVisibility(View.GONE);
        try {
            // Cleared first so that a repeated call does not append a second set of digits.
            mGiftNumLyt.removeAllViews();
            int width = (int) getResources().getDimension(R.dimen.ko_dimen_20px);//图片的宽度
            int height = (int) getResources().getDimension(R.dimen.ko_dimen_34px); //图片的高度
            int mar = (int) getResources().getDimension(R.dimen.ko_dimen_2px); //设置图片左边距
            String numStr = String.valueOf(num);//个数
            int count = numStr.length();
            for (int i = 0; i < count; i++) {
                Integer integer = Integer.parseInt(String.valueOf(numStr.charAt(i)));
                int resId = mImgNumRes[integer];
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(resId);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                if (i != 0) {
                    params.leftMargin = mar;
                }
                iv.setLayoutParams(params);
                mGiftNumLyt.addView(iv);
            }
        } catch (Exception e) {
            // Any failure restores the text view as the fallback, for example when the '-' of a
            // negative count fails to parse. Because '-' comes first, no digit images are left
            // behind in that case.
            mGiftNumTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置不同的状态
     *
     * @param state
     */
    private void setState(int state) {

        // Unknown state values are ignored entirely, leaving the earlier state and visuals as they
        // were.
        if (state == STATE_REWARD_GOT || state == STATE_AVAILABLE || state == STATE_UNAVAILABLE) {
            mState = state; //设置状态
            //bg
            if (mDay == 7) {
                mBgLyt.setBackgroundResource(R.drawable.ko_sign_item_bg_7);
            } else {
                mBgLyt.setBackgroundResource(R.drawable.ko_sign_item_bg);
            }
            //anim
            mAnimLightIv.setVisibility(View.GONE);//动画资源
            //gotLabel
            mRewardGot.setVisibility(View.GONE);//已领取
            // These resets restore the unavailable look before the switch runs, so leaving the
            // available state always disables touch and stops the light.
            mTouchEffect.setEnabled(false);//按钮是否可点击
            stopAnim(); //停止
            switch (mState) {
                case STATE_AVAILABLE: //可签到
                    if (mDay == 7) {
                        mBgLyt.setBackgroundResource(R.drawable.ko_sign_item_bg_7_highlight);//bg
                    } else {
                        mBgLyt.setBackgroundResource(R.drawable.ko_sign_item_bg_highlight);//bg
                    }
                    mTouchEffect.setEnabled(true);
                    // The animation starts from a queued message rather than a direct call, so it
                    // runs after this method returns, on the handler's looper.
                    mAnimLightIv.setVisibility(View.VISIBLE); // 动画资源
                    //开始播放动画
                    mAnimHandler.sendEmptyMessage(TAG_ANIM_AVAILABLE);
                    break;
                case STATE_REWARD_GOT://已签到
                    mRewardGot.setVisibility(View.VISIBLE);//已领取
                    break;
                case STATE_UNAVAILABLE:
                    break;
            }

        }
    }

    public int getGiftNum(){
        return mGiftNum;
    }

    public KoSignItemView(Context context) {
        super(context);
        init(context);
    }

    public KoSignItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KoSignItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * 设置item初始化参数
     * @param context
     */
    protected void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with this view as root, so the layout's children attach here; a subclass
        // overrides init to swap the layout.
        View view = layoutInflater.inflate(R.layout.ko_sign_day_item, this);
        initView(view);
    }


    /**
     * 找到所有的控件ID
     */
    protected void initView(View v) {
        //bg
        mBgLyt = (RelativeLayout) v.findViewById(R.id.ko_sign_day_item_lyt);
        //anim
        mAnimLightIv = (ImageView) v.findViewById(R.id.ko_sign_item_light);

        //day
        mDayTitleIv = (ImageView) v.findViewById(R.id.ko_sign_item_day);

        //gift
        mGiftImgIv = (ImageView) v.findViewById(R.id.ko_sign_item_gift_img);
        mGiftNumTv = (TextView) v.findViewById(R.id.ko_sign_item_gift_num_tv);

        //gotLabel
        mRewardGot = (RelativeLayout) v.findViewById(R.id.ko_sign_item_day_signed);
        //gift num lyt
        mGiftNumLyt = (LinearLayout) v.findViewById(R.id.ko_sign_item_gift_num_lyt);

        //touch effect
        mTouchEffect = (RelativeLayout) v.findViewById(R.id.ko_sign_item_day_pressed);
        // The handler is created last, after every child view is found; setState uses it to start
        // the light.
        mAnimHandler = new AnimHanlder(this);
    }

    /**
     * 播放动画
     */
    protected void playAvailableAnim() {
        if (rotateAnim ==null) {
            // The pivot is the image centre, and the rotation makes one linear full turn every
            // 4000 ms, repeating without end.
            rotateAnim = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setRepeatCount(Animation.INFINITE);
            rotateAnim.setFillAfter(true);
            rotateAnim.setDuration(4000);
        }

        mAnimLightIv.startAnimation(rotateAnim);
    }
    /**
     * Does nothing for a null entry. Only the first reward element is shown, and when rewards is
     * null the count and icon keep their earlier values.
     */
    public  void setSignDayEntry(MissionStep signDayEntry){
        if (signDayEntry!=null) {
            setDay(signDayEntry.listOrder); //设置第几天
            if (signDayEntry.rewards!=null) {
                RewardItem rewardItem = signDayEntry.rewards[0];
                setGiftNum(rewardItem.productNum); //设置礼物个数
                ImageUtils.getInstance().showImage(rewardItem.productIcon, mGiftImgIv);
            }
            // Called after setDay so that the day-7 background choice in setState sees the new
            // day.
            setState(signDayEntry.stepStatus);//设置状态
        }
    }

    protected void stopAnim() {
        mAnimLightIv.clearAnimation();
    }

    /**
     * Holds the view through a WeakReference, so a pending message does not keep the view
     * reachable; once the view is collected, messages are dropped.
     */
    private static class AnimHanlder extends Handler {

        private WeakReference<KoSignItemView> mRef;

        public AnimHanlder(KoSignItemView v) {
            super();
            mRef = new WeakReference<KoSignItemView>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            KoSignItemView v = mRef.get();
            if (v != null) {
                switch (msg.what) {
                    case TAG_ANIM_AVAILABLE:
                        // This is a virtual call, so a subclass override such as the seventh-day
                        // item's runs here.
                        v.playAvailableAnim();
                        break;
                }
            }
        }
    }
}
