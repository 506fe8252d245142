/*
 * Shows one exchange-mall goods tile and handles its press feedback and clicks. initView inflates
 * the item layout and caches the child views, and upDateUI fills them from an ExchangeInfo
 * together with the tile's position. onTouchEvent drives two shared flags: a press starts a
 * delayed shrink animation, a move, cancel or release restores the size, and a release reports the
 * stored position to the listener. Releases less than a second apart are dropped.
 */
package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.ExchangeInfo;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.extras.AnimationAdapter;
import cn.elreza.ko.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ExchangeMallItemView extends RelativeLayout {
    private static final Logger LOG = Logger.getLogger(ExchangeMallItemView.class);

    /**
     * Held weakly and set only when the inflating context is a KoCoreBaseActivity; when it is null
     * or cleared, upDateUI skips the price text and the dimmed color.
     */
    private WeakReference<KoCoreBaseActivity> mRef;

    private TextView mGoodName;

    private TextView mGoodDescription;

    private TextView mGoodValue;

    /**
     * The original text colors of the value label, captured at inflation so upDateUI can undo a
     * dimmed color from an earlier binding.
     */
    private ColorStateList mGoodValueColors;

    private ImageView mGoodPic;

    private ImageView mSourcePic;

    private ImageView mGoodLable;

    private int mPosition;

    /**
     * Minimum gap in milliseconds between two reported clicks.
     */
    private int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starts at 0, so the first release always passes the interval check.
     */
    private long lastClickTime = 0;

    /**
     * Last touch point seen; ACTION_MOVE overwrites it on every event, so the slop test compares
     * successive events rather than total drift.
     */
    private float mStartX;

    private float mStartY;

    private float mEndX;

    private float mEndY;
    /**
     * True while a press may still shrink the tile; the delayed shrink task runs only if this is
     * still set when it fires.
     */
    private boolean mIsDoSmallAnim;
    /**
     * True once the shrink has started; the restore animation runs only while this is set.
     */
    private boolean mIsStardSmallAnim;

    public ExchangeMallItemView(Context context) {
        super(context);
        initView(context);
    }

    public ExchangeMallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExchangeMallItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private boolean mSmallAnimation = false;

    /**
     * The shrink waits 200 ms so a quick tap or an early move clears mIsDoSmallAnim first and no
     * shrink happens.
     */
    private void actionNormallToSmallAnimation() {
        mIsDoSmallAnim = true;
        // 加上 200毫秒 的延迟
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检测时候是更新　ui
                if (mIsDoSmallAnim) {
                    // 按下时的动画
                    mIsStardSmallAnim = true;
                    // Scales from full size to 88% around the tile's center in 300 ms; fillAfter
                    // keeps it shrunk until the restore animation replaces it.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.88f, 1f, 0.88f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(300);
                    scaleAnimation.setInterpolator(new DecelerateInterpolator());
                    scaleAnimation.setFillAfter(true);
                    scaleAnimation.setAnimationListener(new AnimationAdapter() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                    startAnimation(scaleAnimation);
                    LOG.e("ACTION_DOWN");
                }
            }
        }, 200);
    }

    private void actionSmallToNormalAniamtion() {
        // Scales from 88% back to full size in 200 ms, then clears the flag so a second call does
        // nothing.
        if (mIsStardSmallAnim) {
            // 抬起时的动画
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.88f, 1f, 0.88f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            scaleAnimation.setInterpolator(new AccelerateInterpolator());
            scaleAnimation.setFillAfter(true);
            startAnimation(scaleAnimation);
            mIsStardSmallAnim = false;
        }
    }

    private void initView(Context context) {
        if (context instanceof KoCoreBaseActivity) {
            mRef = new WeakReference<KoCoreBaseActivity>((KoCoreBaseActivity) context);
        }
        LayoutInflater.from(context).inflate(R.layout.ko_exchange_mall_grid_view_item, this);
        mGoodName = (TextView) this.findViewById(R.id.mall_good_name);
        mGoodDescription = (TextView) this.findViewById(R.id.mall_good_description);
        mGoodValue = (TextView) this.findViewById(R.id.mall_good_coupons_value);
        mGoodValueColors = mGoodValue.getTextColors();
        mGoodPic = (ImageView) this.findViewById(R.id.mall_good_pic);
        mGoodLable = (ImageView) this.findViewById(R.id.mall_good_label);
        mSourcePic = (ImageView) this.findViewById(R.id.mall_source_pic);
        mGoodName.getPaint().setFakeBoldText(true);
    }

    /**
     * Maps the numeric tag string to a label drawable: 1 to 4 each pick a drawable, and 0 or any
     * other number gives 0, meaning no label. A non-numeric string makes parseInt throw
     * NumberFormatException.
     */
    private int showTag(String tag) {
        int bgId = 0;
        int showTag = Integer.parseInt(tag);
        switch (showTag) {
            case 0:
                break;
            case 1:
                bgId = R.drawable.ko_exchange_hot_label;
                break;
            case 2:
                bgId = R.drawable.ko_exchange_new_label;
                break;
            case 3:
                bgId = R.drawable.ko_exchange_xianci_label;
                break;
            case 4:
                bgId = R.drawable.ko_exchange_xianliang_label;
                break;
            default:
                bgId = 0;
                break;
        }
        return bgId;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getActionMasked();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN keeps the default true, so the view goes on receiving the rest of the
        // gesture.
        boolean result = true;
        int action = ev.getActionMasked();
        LOG.e("action " + action);
        switch (ev.getActionMasked()) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                actionNormallToSmallAnimation();
                mStartX = ev.getX();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mEndX = ev.getX();
                mEndY = ev.getY();
                // Both axes must move more than 10 px within one event to cancel the press; a step
                // of 12 px in x and 3 px in y keeps it.
                if (Math.abs(mStartX - mEndX) > 10.0f && Math.abs(mStartY - mEndY) > 10.0f) {
                    mIsDoSmallAnim = false;
                    actionSmallToNormalAniamtion();
                }
                mStartX = mEndX;
                mStartY = mEndY;
                result = false;
                break;
            // Cancel restores the size and then falls through to the default branch, so the
            // superclass also handles the event.
            case MotionEvent.ACTION_CANCEL:
                mIsDoSmallAnim = false;
                actionSmallToNormalAniamtion();
            default:
                result = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
                mIsDoSmallAnim = false;
                // Forces the restore animation even if the shrink has not started. The pending
                // shrink task then sees mIsDoSmallAnim false and does nothing.
                mIsStardSmallAnim = true;
                actionSmallToNormalAniamtion();
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // With clicks at t, t+800 and t+1200 ms, the second is ignored and the third is
                // reported, because lastClickTime changes only on a reported click.
                if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    // The listener is called with no null check, so setmIGoodItemClick must run
                    // before any touch on the tile reaches ACTION_UP.
                    mIGoodItemClick.onExchangGoodItemClick(mPosition);
                }
                result = false;
                break;
        }
        return result;
    }

    private IGoodItemClick mIGoodItemClick;

    public void setmIGoodItemClick(IGoodItemClick clcik) {
        this.mIGoodItemClick = clcik;
    }

    /**
     * Stores the position for the click callback and binds the description, label, title, image
     * and price. It then applies the purchase-limit rules, which may replace the price with a
     * dimmed status string.
     */
    public void upDateUI(ExchangeInfo showInfo, int position) {
        this.mPosition = position;
        mGoodDescription.setText(showInfo.descript.trim());

        int backNum = showTag(showInfo.showTag);
        if (backNum != 0) {
            mGoodLable.setImageResource(backNum);
            mGoodLable.setVisibility(VISIBLE);
        } else {
            mGoodLable.setVisibility(GONE);
        }

        mGoodName.setText(showInfo.title);
        ImageUtils.getInstance().showImage(mGoodPic, showInfo.icon, 0);
        ExchangeInfo.ExchangeProducts sourceInfo = showInfo.exchangeProducts;
        if (sourceInfo != null) {
            ArrayList<ExchangeInfo.ExchangeProduct> src = sourceInfo.src;
            // Only the first source product supplies the price text and its icon; the icon falls
            // back to a fixed drawable.
            if (src.size() > 0) {
                ExchangeInfo.ExchangeProduct pro = src.get(0);
                if (pro != null) {
                    KoCoreBaseActivity activity = mRef != null ? mRef.get() : null;
                    if (activity != null) {
                        mGoodValue.setText(pro.getProductNumText(activity));
                    }
                    ImageUtils.getInstance().showImage(pro.productIcon, mSourcePic, R.drawable.ko_user_qq_money);
                }
            }
        }
        // Reset on every call because an earlier binding may have hidden the icon or dimmed the
        // text.
        mSourcePic.setVisibility(VISIBLE);
        mGoodValue.setTextColor(mGoodValueColors);
        ExchangeInfo.ExchangeLimit limit = showInfo.limitInfo;
        if (limit != null) {
            int currCount = limit.getCurrCount();
            int allCount = limit.getAllCount();
            String oneCount = limit.oneCount;
            String type = limit.type;
            // Type "2" compares the current count with the total count. When they are equal, the
            // price is replaced by one fixed string and the icon is hidden.
            if ("2".equals(type)) {
                if (currCount == allCount) {
                    mGoodValue.setText("");
                    mSourcePic.setVisibility(INVISIBLE);
                    KoCoreBaseActivity context = mRef != null ? mRef.get() : null;
                    if (context != null)
                        mGoodValue.setTextColor(context.getResources().getColor(R.color.ko_black_per10));
                    mGoodValue.setText(R.string.ko_exchange_btn__name2);
                }
            } else if ("1".equals(type)) {
                if (currCount == Integer.parseInt(oneCount)) {
                    mGoodValue.setText("");
                    mGoodValue.setText(R.string.ko_exchange_btn__name3);
                    mSourcePic.setVisibility(INVISIBLE);
                    KoCoreBaseActivity context = mRef != null ? mRef.get() : null;
                    if (context != null)
                        mGoodValue.setTextColor(context.getResources().getColor(R.color.ko_black_per10));
                }
            }
        }
    }

    /**
     * Receives the position stored by upDateUI when a release passes the click interval.
     */
    public interface IGoodItemClick {
        public void onExchangGoodItemClick(int position);
    }
}
