/*
 * Shows a gift icon with a numeric badge and can shake the icon over and over. startShakeAnimation
 * plays a rotate animation loaded from resources. Through an end listener, it replays the
 * animation two seconds after each run for as long as mShaking stays true. stopShakeAnimation
 * clears that flag and cancels the current run. Clicks on the gift background go to a listener
 * supplied by the caller.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 创建QualifyingGiftView
 */

public class QualifyingGiftView extends RelativeLayout{

    private static final Logger LOG = Logger.getLogger(QualifyingGiftView.class);

    /* 放礼物底部背景 */
    private View mQualifyingGiftBg = null;

    /* 礼物 */
    private ImageView mQualifyingGiftIv = null;

    /* 礼物消息提示背景 */
    private View mQualifyingGifTipBg = null;

    /* 礼物消息提示内容 */
    private TextView mQualifyingGiftTipTv = null;

    /* 礼物动画是否在循环 */
    private boolean mShaking = false;

    /**
     * 初始化
     * @param context
     */
    public QualifyingGiftView(Context context) {
        super(context);
        initView(context);
    }

    public QualifyingGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QualifyingGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_qualifying_gift, this);
        mQualifyingGiftBg = (View)findViewById(R.id.qualifying_gift_bg);
        mQualifyingGiftIv = (ImageView)findViewById(R.id.qualifying_gift_iv);
        mQualifyingGifTipBg = (View)findViewById(R.id.qualifying_gift_tip_bg);
        mQualifyingGiftTipTv = (TextView)findViewById(R.id.qualifying_gift_tip_tv);
        //默认不显示
        mQualifyingGifTipBg.setVisibility(INVISIBLE);
    }

    /**
     * 设置礼物按钮点击事件
     * @param l
     */
    public void setGiftOnClickListener(OnClickListener l){
        if(mQualifyingGiftBg != null){
            mQualifyingGiftBg.setOnClickListener(l);
        }
    }

    /**
     * 设置礼物消息提示
     * @param number
     */
    public void setGiftTipNum(int number){
        if(mQualifyingGiftTipTv != null && mQualifyingGifTipBg != null){
            // Zero hides the badge with INVISIBLE, which keeps its layout space. Any other value,
            // negatives included, is shown as decimal text, so -3 shows as "-3".
            if(number == 0){
                //如果为0,不显示
                mQualifyingGifTipBg.setVisibility(INVISIBLE);
            }else{
                mQualifyingGifTipBg.setVisibility(VISIBLE);
                mQualifyingGiftTipTv.setText(String.format("%s", number));
            }
        }
    }

    /**
     * 开启礼物动画效果
     * @param c
     */
    public void startShakeAnimation(Context c){
        final Animation animation = AnimationUtils.loadAnimation(c,
                R.anim.anim_gift_rotate);
        // The flag is set before the animation starts so that the end listener sees it when the
        // first run finishes.
        mShaking = true;
        if(mQualifyingGiftIv != null){
            mQualifyingGiftIv.startAnimation(animation);
        }

        //重复循环动画效果
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
               //do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!mShaking){
                    return;
                }
                // The Handler binds to the looper of the thread running this callback. The flag is
                // checked again when the delayed runnable fires, because stopShakeAnimation may
                // have been called during the two-second wait.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //执行代码
                        if(mQualifyingGiftIv != null && mShaking){
                            mQualifyingGiftIv.startAnimation(animation);
                        }

                    }
                }, 2000);//设置延迟时间，此处是2秒

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 停止礼物动画效果
     */
    public void stopShakeAnimation(){
        // The flag is cleared first so that, if cancel triggers the end listener, that listener
        // returns early instead of scheduling another run.
        mShaking = false;
        if(mQualifyingGiftIv != null && mQualifyingGiftIv.getAnimation() != null){
            mQualifyingGiftIv.getAnimation().cancel();
            mQualifyingGiftIv.clearAnimation();
        }
    }
}
