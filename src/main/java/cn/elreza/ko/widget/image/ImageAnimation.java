/*
 * Builds and runs animations for ImageViews: frame sequences from files named "<prefix>_<n>.png",
 * alpha fades, horizontal slides and rotations loaded from animation resources. The
 * createAnimationDrawableFromLazyRes overloads load each numbered frame through ImageLoader2. Both
 * startEffectAnimation variants use them, attach the result to the view and loop it.
 * stopEffectAnimation stops the sequence, detaches it and recycles its frame bitmaps, so that
 * sequence cannot be shown again afterwards. Slide-ins make the view visible as they begin, and
 * slide-outs set it GONE when they end.
 */
package cn.elreza.ko.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.elreza.ko.common.GameInfo;
import cn.elreza.ko.common.ImageLoader2;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.widget.R;

public class ImageAnimation {

    private static final Logger LOG = Logger.getLogger(ImageAnimation.class);

    /**
     * EFFECT_BASE and EFFECT_MAX bound the codes accepted by the type-based startEffectAnimation;
     * 0 through 5 are in range.
     */
    private static final int EFFECT_BASE = 0;

    private static final int EFFECT_MAX = 5;

    /**
     * The effect codes run without gaps from 0 to 5, and each one matches exactly one case in the
     * type-based startEffectAnimation switch.
     */
    public static final int EFFECT_THUNDER_FLASH = 0;
    public static final int EFFECT_BLUE_FIRE = 1;
    public static final int EFFECT_LIGHTNING_FLASH = EFFECT_BASE + 2;
    public static final int EFFECT_THUNDER_FLASH_HORIZONTAL = EFFECT_BASE + 3;
    public static final int EFFECT_REVOLVE = EFFECT_BASE + 4;
    public static final int EFFECT_RACEHALL = EFFECT_BASE + 5;

    /**
     * 
     * @param pContext
     *            上下文环境
     * @param pFormatName
     *            图片序列格式名称（例如：xxxx_%d.png, xxxx_ 为格式化后的名称）
     * @param pDuration
     *            每帧动画的停留间隔（milliseconds）
     * @param pStartIndex
     *            开始id值，应大于0
     * @param pEndIndex
     *            结束id值，应大于pStartIndex
     * @return 动画图形序列
     */
    public static AnimationDrawable createAnimationDrawableFromLazyRes(Context pContext, String pFormatName,
                                                                       int pDuration, int pStartIndex,
                                                                       int pEndIndex) {
        // Throws only when the start is non-negative and not below the end. Start 5 with end 5
        // throws. Start -2 with end -5 passes, the loop below runs zero times, and the result is
        // an empty drawable.
        if (pStartIndex >= pEndIndex && pStartIndex >= 0) {
            throw new IllegalArgumentException("pStartIndex should be greate than 0, pStartIndex " +
                    "should be less than pEndIndex");
        }
        AnimationDrawable tmpAnimationDrawable = new AnimationDrawable();
        // The range includes both ends, so start 1 and end 9 asks for nine frames.
        // "effect_revolve" with frame 3 gives "effect_revolve_3.png".
        for (int tmpFrame = pStartIndex; tmpFrame <= pEndIndex; tmpFrame++) {
            String tmpFileName = String.format("%s_%d.png", pFormatName, tmpFrame);
            Drawable tmpDrawable = ImageLoader2.getDrawable2(pContext, tmpFileName);
            if (tmpDrawable != null) {
                tmpAnimationDrawable.addFrame(tmpDrawable, pDuration);
            } else {
                LOG.ww("Animation file %s is not found!", tmpFileName);
            }
        }
        return tmpAnimationDrawable;
    }

    /**
     * @param pContext
     *            上下文环境
     * @param pFormatName
     *            图片序列格式名称（例如：xxxx_%d.png, xxxx_ 为格式化后的名称）
     * @param pDuration
     *            每帧动画的停留间隔（milliseconds）
     * @param pLoopStartIndex
     *            开始id值，应大于0
     * @param pLoopEndIndex
     *            循环部分的结束id值
     * @param pLoopTimes
     *            循环次数
     * @param pTailEndIndex
     *            结尾部分的结束id值
     * @return 动画图形序列
     */
    public static AnimationDrawable createAnimationDrawableFromLazyRes(Context pContext, String pFormatName,
                                                                       int pDuration, int pLoopStartIndex,
                                                                       int pLoopEndIndex, int pLoopTimes, int pTailEndIndex) {
        // Same check as the simpler overload. pTailEndIndex and pLoopTimes are not checked, and a
        // zero or negative loop count just skips the repeated part.
        if (pLoopStartIndex >= pLoopEndIndex && pLoopStartIndex >= 0) {
            throw new IllegalArgumentException("pStartIndex should be greate than 0, pStartIndex " +
                    "should be less than pEndIndex");
        }
        AnimationDrawable tmpAnimationDrawable = new AnimationDrawable();
        // first process loop sequence animation picture
        for (int tmpLoopTimes = 0; tmpLoopTimes < pLoopTimes; tmpLoopTimes++) {
            for (int frame = pLoopStartIndex; frame <= pLoopEndIndex; frame++) {
                String fileName = String.format("%s_%d.png", pFormatName, frame);
                Drawable tmpDrawable = ImageLoader2.getDrawable2(pContext, fileName);
                if (tmpDrawable != null) {
                    tmpAnimationDrawable.addFrame(tmpDrawable, pDuration);
                }
            }
        }
        // The tail also begins at pLoopStartIndex and runs to pTailEndIndex. Looping 1..4 twice
        // with tail end 6 yields frames 1-4, 1-4 and 1-6, fourteen frames in all at pDuration
        // each.
        for (int frame = pLoopStartIndex; frame <= pTailEndIndex; frame++) {
            String fileName = String.format("%s_%d.png", pFormatName, frame);

            Drawable tmpDrawable = ImageLoader2.getDrawable2(pContext, fileName);
            if (tmpDrawable != null) {
                tmpAnimationDrawable.addFrame(tmpDrawable, pDuration);
            }
        }
        return tmpAnimationDrawable;
    }

    /**
     * Shared by fadeIn, fadeOut and setImageBitmapFadeWay. The DecelerateInterpolator changes
     * alpha quickly at first and slowly near the end, and a null view is ignored.
     */
    private static void fade(final ImageView pImageView, final float pFromAlpha,
                              final float pToAlpha, final int pDurationMillis) {
        if (pImageView != null) {
            AlphaAnimation tmpAnimaiton = new AlphaAnimation(pFromAlpha, pToAlpha);
            tmpAnimaiton.setDuration(pDurationMillis);
            tmpAnimaiton.setInterpolator(new DecelerateInterpolator());

            pImageView.startAnimation(tmpAnimaiton);
        }
    }

    public static void fadeIn(final ImageView pImageView, final int pDurationMillis) {
        fade(pImageView, 0.0f, 1.0f, pDurationMillis);
    }

    public static void fadeOut(final ImageView pImageView, final int pDurationMillis) {
        fade(pImageView, 1.0f, 0.0f, pDurationMillis);
    }

    /**
     * The view starts one parent width to the left of its layout position (RELATIVE_TO_PARENT
     * -1.0) and ends at its own position, with no vertical movement.
     */
    public static void leftIn(final ImageView pImageView,
                               final int pDurationMillis,
                               final Animation.AnimationListener pListener) {
        if (pImageView != null) {
            TranslateAnimation tmpTA = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                    -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, 0f);
            tmpTA.setDuration(pDurationMillis);
            tmpTA.setInterpolator(new AccelerateDecelerateInterpolator());
            tmpTA.setAnimationListener(new Animation.AnimationListener() {

                // Making the view visible as the slide starts lets a hidden view appear, for
                // example one hidden by leftOut or rightOut. This happens before the caller's
                // listener is notified.
                @Override public final void onAnimationStart(Animation pAnimation) {
                    pImageView.setVisibility(View.VISIBLE);
                    if (pListener != null) {
                        pListener.onAnimationStart(pAnimation);
                    }
                }

                @Override public final void onAnimationEnd(Animation pAnimation) {
                    if (pListener != null) {
                        pListener.onAnimationEnd(pAnimation);
                    }
                }

                @Override public final void onAnimationRepeat(Animation pAnimation) {
                    if (pListener != null) {
                        pListener.onAnimationRepeat(pAnimation);
                    }
                }
            });
            pImageView.startAnimation(tmpTA);
        }
    }

    /**
     * Slides from the view's own position to one parent width to the left. The wrapping listener
     * forwards each callback to pListener when one is given.
     */
    public static void leftOut(final ImageView pImageView,
                                final int pDurationMillis,
                                final Animation.AnimationListener pListener) {
        if (pImageView != null) {
            TranslateAnimation tmpTA = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.ABSOLUTE,
                    0f, TranslateAnimation.ABSOLUTE, 0f);
            tmpTA.setDuration(pDurationMillis);
            tmpTA.setInterpolator(new AccelerateDecelerateInterpolator());
            tmpTA.setAnimationListener(new Animation.AnimationListener() {

                @Override public final void onAnimationStart(Animation pAnimation) {
                    if (pListener != null) {
                        pListener.onAnimationStart(pAnimation);
                    }
                }

                // The translation does not persist after the animation ends, so setting GONE here
                // keeps the view from reappearing at its layout position. This happens before the
                // caller's onAnimationEnd runs.
                @Override public final void onAnimationEnd(Animation pAnimation) {
                    pImageView.setVisibility(View.GONE);
                    if (pListener != null) {
                        pListener.onAnimationEnd(pAnimation);
                    }
                }

                @Override public final void onAnimationRepeat(Animation pAnimation) {
                    if (pListener != null) {
                        pListener.onAnimationRepeat(pAnimation);
                    }
                }
            });
            pImageView.startAnimation(tmpTA);
        }
    }

    /**
     * Recycles the bitmap of each BitmapDrawable frame that is not already recycled. Other frame
     * types, such as the transparent ColorDrawable pauses added in startEffectAnimation, are left
     * alone. The frames cannot be drawn afterwards, so the drawable must already be detached from
     * its view.
     */
    private static void recycleAnimationDrawable(final AnimationDrawable pAnimationDrawable) {
        int count = pAnimationDrawable.getNumberOfFrames();
        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            Drawable tmp = pAnimationDrawable.getFrame(i);
            if (tmp != null && tmp instanceof BitmapDrawable) {
                Bitmap tmpBitmap = ((BitmapDrawable)tmp).getBitmap();
                if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                    tmpBitmap.recycle();
                }
            }
        }
    }

    /**
     * Mirror of leftIn: the view enters from one parent width to the right (RELATIVE_TO_PARENT
     * 1.0) and is made visible as the slide starts.
     */
    public static void rightIn(final ImageView pImageView,
                                final int pDurationMillis,
                                final Animation.AnimationListener pListener) {
        if (pImageView != null) {
            TranslateAnimation tmpTA = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                    1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.ABSOLUTE, 0f,
                    TranslateAnimation.ABSOLUTE, 0f);
            tmpTA.setDuration(pDurationMillis);
            tmpTA.setInterpolator(new AccelerateDecelerateInterpolator());
            tmpTA.setAnimationListener(new Animation.AnimationListener() {

                @Override public final void onAnimationStart(Animation pAnimation) {
                    pImageView.setVisibility(View.VISIBLE);
                    if (pListener != null) {
                        pListener.onAnimationStart(pAnimation);
                    }
                }

                @Override public final void onAnimationEnd(Animation pAnimation) {
                    if (pListener != null) {
                        pListener.onAnimationEnd(pAnimation);
                    }
                }

                @Override public final void onAnimationRepeat(Animation pAnimation) {
                    if (pListener != null) {
                        pListener.onAnimationRepeat(pAnimation);
                    }
                }
            });

            pImageView.startAnimation(tmpTA);
        }
    }

    /**
     * Mirror of leftOut: the view slides one parent width to the right and is set GONE when the
     * slide ends.
     */
    public static void rightOut(final ImageView pImageView,
                                 final int pDurationMillis,
                                 final Animation.AnimationListener pListener) {
        if (pImageView != null) {
            final TranslateAnimation tmpTA = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.ABSOLUTE,
                    0f, TranslateAnimation.ABSOLUTE, 0f);

            tmpTA.setDuration(pDurationMillis);
            tmpTA.setInterpolator(new AccelerateDecelerateInterpolator());
            tmpTA.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public final void onAnimationStart(Animation pAnimation) {
                    if (pListener != null) {
                        pListener.onAnimationStart(pAnimation);
                    }
                }

                @Override public final void onAnimationEnd(Animation pAnimation) {

                    pImageView.setVisibility(View.GONE);
                    if (pListener != null) {
                        pListener.onAnimationEnd(pAnimation);
                    }
                }

                @Override public final void onAnimationRepeat(Animation pAnimation) {
                    if (pListener != null) {
                        pListener.onAnimationRepeat(pAnimation);
                    }
                }
            });

            pImageView.startAnimation(tmpTA);
        }
    }

    /**
     * Chains two fades: the view dims from full to half opacity, the new bitmap is set, then the
     * view fades back to full. The whole swap takes twice pDurationMillis. With 300 ms the bitmap
     * changes at 300 ms and the view is fully opaque again at 600 ms.
     */
    public static void setImageBitmapFadeWay(final ImageView pImageView, final int pDurationMillis, final Bitmap pBitmap) {
        if (pImageView != null) {
            AlphaAnimation tmpAA = new AlphaAnimation(1.0f, 0.5f);
            tmpAA.setDuration(pDurationMillis);
            tmpAA.setInterpolator(new DecelerateInterpolator());
            tmpAA.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public final void onAnimationStart(Animation pAnimation) {
                }

                // Setting the bitmap only in onAnimationEnd puts the switch at the dimmed point
                // rather than at full opacity.
                @Override public final void onAnimationEnd(Animation pAnimation) {
                    pImageView.setImageBitmap(pBitmap);
                    fade(pImageView, 0.5f, 1.0f, pDurationMillis);
                }

                @Override
                public final void onAnimationRepeat(Animation pAnimation) {
                }
            });

            pImageView.startAnimation(tmpAA);
        }
    }

    /**
     * 使用指定的lazy资源图片序列开始一个动画
     * 
     * <p>
     * 注意参数pEndIndex与结尾帧计算公式为: pEndIndex - pBeginIndex + 1 = 序列帧数
     * <p>
     * 
     * @param pImageView
     *            动画容器,或者说显示序帧动画的控件
     * @param pFormatName
     *            图片名称格式（如：xxx_%d.png,xxx_为名称提)
     * @param pDuration
     *            动画每帧显示时间（ milliseconnds）
     * @param pBeginIndex
     *            序列开始位置
     * @param pEndIndex
     *            序列结束位置
     */
    public static void startEffectAnimation(final Context pContext, final ImageView pImageView, final String pFormatName,
                                             final int pDuration, final int pBeginIndex, final int pEndIndex) {
        // An exception from the range check in createAnimationDrawableFromLazyRes passes through
        // to the caller. A sequence in which no frames were found is still attached and started.
        AnimationDrawable tmpAnimationDrawable = createAnimationDrawableFromLazyRes(pContext,
                pFormatName, pDuration,
                pBeginIndex, pEndIndex);

        pImageView.setImageDrawable(tmpAnimationDrawable);
        // setOneShot(false) makes the sequence repeat until stopEffectAnimation stops it.
        // Visibility is set last, so a hidden view shows the sequence already running.
        tmpAnimationDrawable.setOneShot(false);
        tmpAnimationDrawable.start();
        pImageView.setVisibility(View.VISIBLE);
    }

    /**
     * start game icon effect of animation
     * 
     * @param pImageView
     *            动画容器,或者说显示序帧动画的控件
     * @param pEffectType
     *            特效类型
     * @see cn.elreza.ko.widget.image.ImageAnimation#createAnimationDrawableFromLazyRes
     */
    public static void startEffectAnimation(final ImageView pImageView, final int pEffectType, final Context pContext) {
        // A null view or a code outside EFFECT_BASE..EFFECT_MAX returns without touching the view.
        // Each code that passes matches a case below, so the empty drawable made next is always
        // replaced.
        if (null == pImageView || pEffectType < EFFECT_BASE || pEffectType > EFFECT_MAX) {
            return;
        }

        AnimationDrawable tmpAnimationDrawable = new AnimationDrawable();
        switch (pEffectType) {
            // Nine frames at 100 ms plus a 1000 ms transparent frame give a 1900 ms cycle. The
            // effect plays, the view then shows nothing for a second, and the cycle repeats.
            case EFFECT_LIGHTNING_FLASH:
                tmpAnimationDrawable = createAnimationDrawableFromLazyRes(pContext,
                        "effect_btn_lightning", 100, 1, 9);
                tmpAnimationDrawable.addFrame(new ColorDrawable(Color.TRANSPARENT), 1000);
                break;
            case EFFECT_THUNDER_FLASH:
                tmpAnimationDrawable = createAnimationDrawableFromLazyRes(pContext,
                        "effect_lightning", 100, 1, 13);
                break;
            case EFFECT_BLUE_FIRE:
                tmpAnimationDrawable = createAnimationDrawableFromLazyRes(pContext,
                        "effect_fire_blue", 100, 1, 13);
                break;
            case EFFECT_THUNDER_FLASH_HORIZONTAL:
                tmpAnimationDrawable = createAnimationDrawableFromLazyRes(pContext,
                        "effect_lightning_horizonta", 100, 1, 9);
                tmpAnimationDrawable.addFrame(new ColorDrawable(Color.TRANSPARENT), 1000);
                break;
            case EFFECT_REVOLVE:
                tmpAnimationDrawable = createAnimationDrawableFromLazyRes(pContext,
                        "effect_revolve", 100, 1, 8);
                break;
            // The frame prefix is the game path from GameInfo plus "lighting", so the first frame
            // is gamePath + "lighting_1.png". Twelve frames at 150 ms make an 1800 ms cycle, with
            // no pause frame.
            case EFFECT_RACEHALL:
                tmpAnimationDrawable = createAnimationDrawableFromLazyRes(pContext,
                        GameInfo.getInstance().gamePath + "lighting", 150, 1, 12);
                break;
            default:
                break;
        }
        pImageView.setImageDrawable(tmpAnimationDrawable);
        tmpAnimationDrawable.setOneShot(false);
        tmpAnimationDrawable.start();
        pImageView.setVisibility(View.VISIBLE);
    }

    public static void startRotate(final Context pContext, final ImageView pImageView) {
        if (pImageView != null) {
            // Clearing first drops any animation still attached to the view, so the newly loaded
            // rotation replaces it rather than running alongside it.
            pImageView.clearAnimation();

            // setAnimation followed by startNow attaches the animation loaded from R.anim.ko_radar
            // and starts it at once. The view is then made visible so the rotation shows even if
            // the view was GONE.
            Animation tmpRotateAnimation = AnimationUtils.loadAnimation(pContext, R.anim.ko_radar);
            pImageView.setAnimation(tmpRotateAnimation);
            tmpRotateAnimation.startNow();
            pImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as the other startRotate, but it uses the caller's animation resource id instead
     * of R.anim.ko_radar.
     */
    public static void startRotate(final Context pContext, final ImageView pImageView,
                                    final int pAnimation) {
        if (pImageView != null) {
            pImageView.clearAnimation();
            Animation tmpRotateAnimation = AnimationUtils.loadAnimation(pContext, pAnimation);
            pImageView.setAnimation(tmpRotateAnimation);
            tmpRotateAnimation.startNow();
            pImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 停止正在播放的动画
     * 
     * <p>
     * 注意：同时会回收动画各帧的图片
     * <p>
     */
    public static void stopEffectAnimation(final ImageView pImageView) {
        // Does nothing unless the view's current drawable is an AnimationDrawable, so a plain
        // image in the view is never cleared or recycled here.
        if (pImageView != null) {
            Drawable drawable = pImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable tmp = (AnimationDrawable)drawable;
                // The sequence is stopped and detached from the view before its bitmaps are
                // recycled, so the view no longer holds frames that are about to be freed.
                tmp.stop();
                pImageView.clearAnimation();
                pImageView.setImageDrawable(null);
                recycleAnimationDrawable(tmp);
                pImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only clears the view's current animation and hides the view; its drawable stays in place.
     */
    public static void stopRotate(final Context pContext, final ImageView pImageView) {
        if (pImageView != null) {
            pImageView.clearAnimation();
            pImageView.setVisibility(View.GONE);
        }
    }
}
