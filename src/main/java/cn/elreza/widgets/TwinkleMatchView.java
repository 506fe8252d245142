/*
 * Animates a matchmaking screen. Three small avatars with names pop up, grow, hold, fade and
 * reappear at random spots around the centre, while the user's own avatar sits in the middle.
 * After a match, the own avatar slides left and the opponent's avatar grows in on the right until
 * both rest side by side. A Timer started on attach posts an invalidate about every 16 ms, and
 * each onDraw advances the Twinkle objects by one frame, so every speed here is per frame.
 * onMeasure must run before drawing because it fixes the centre and creates the three twinkles;
 * matchSuccess switches onDraw from the twinkle loop to the move loop.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import cn.elreza.ko.image.ImageManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

import com.calvilio.data.Result2;

import java.util.HashSet;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TwinkleMatchView extends View {
    private static final Logger LOG = Logger.getLogger(TwinkleMatchView.class);
    private Paint mPaint;
    private int mMinBorderRadius;
    private int mMaxBorderRadius;
    private Matrix mMatrix;
    private Bitmap mShaderBitmap;
    private Paint mTextPaint;
    private Random mRandom;
    private HashSet<Integer> mVisibleIndexList;
    private HashSet<String> mVisibleNameList;
    /**
     * Three background twinkles, created in onMeasure and advanced in array order by startTwinkle;
     * entries stay null until the first measure with a non-zero size.
     */
    private Twinkle[] mTwinkleArray;
    /**
     * Rebuilt on every drawTwinkle call for the twinkle being drawn, since each avatar has its own
     * bitmap.
     */
    private BitmapShader mBitmapShader;
    /**
     * Radius in pixels at which a growing twinkle switches to ZOOM_OUT; it is also the inset used
     * when placing twinkles inside the ring.
     */
    private int mTwinkleMaxRadius;
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Pixels added to a growing twinkle's radius each frame.
     */
    private float mTwinkleRadiusSpeed;
    private float mTextMaxSize;
    /**
     * Text size per pixel of radius, so names scale with the avatar; with the defaults 32 / 100 =
     * 0.32, a radius of 50 gives 16 px text.
     */
    private float mTextSizeDifValue;

    // Number of frames over which the avatars move and grow after a match.
    private static final float EFFECTS_TIMES_SEC = 18.75f;
    // Twinkle left avatar property.
    private Twinkle mLeftAvatarTwinkle;
    /**
     * Centre of the measured view, set in onMeasure.
     */
    private int mCircleX;
    private int mCircleY;
    /**
     * Final x of the own avatar after a match, set in onMeasure.
     */
    private int mLeftAvatarX;
    /**
     * Per-frame x step of the own avatar toward mLeftAvatarX; negative when the target lies left
     * of centre.
     */
    private float mLeftAvatarSpeed;
    // Per-frame radius growth of the right avatar.
    private float mRightAvatarRadiusSpeed;
    // Matched to avatars.
    private volatile boolean mMatchSucceed = false;
    // Whether each avatar has finished moving.
    private volatile boolean mLeftMoveFinished = false;
    private volatile boolean mRightMoveFinished = false;
    /**
     * Shared placeholder bitmap shown for both the own and opponent avatars until their images
     * load.
     */
    private Bitmap mDefaultAvatarBp;
    private Twinkle mRightAvatarTwinkle;
    /**
     * Final x of the opponent avatar, read from a dimension in init.
     */
    private int mRightAvatarX;
    /**
     * Nicknames shown under the background avatars, indexed by avatarIndex - 1.
     */
    private String[] mNameArray;

    /**
     * All three constructors funnel into init, which reads the attributes and builds the paints,
     * bitmaps and own avatar.
     */
    public TwinkleMatchView(Context context) {
        super(context);
        init(context, null);
    }

    public TwinkleMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TwinkleMatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Draw the avatar to grow.
     */
    private void drawTwinkle(Canvas canvas, Twinkle twinkle) {
        // If twinkle is null or the twinkle's bitmap object is null, then return.
        if (twinkle == null) {
            return;
        }
        if (twinkle.bitmap == null) {
            return;
        }
        // First layer is the halo bitmap, centred on the twinkle and scaled so its half-width is
        // 1.5 times the radius; with radius 100 and a 200 px halo the scale is 100 * 1.5 / 100 =
        // 1.5.
        mMatrix.reset();
        // Move the matrix to a specific location.
        float shaderStartX = twinkle.x - (mShaderBitmap.getWidth() / 2);
        float shaderStartY = twinkle.y - (mShaderBitmap.getHeight() / 2);
        mMatrix.preTranslate(shaderStartX, shaderStartY);
        float shaderScale = ((twinkle.radius * 3.0f / 2) / (mShaderBitmap.getWidth() / 2.0f));
        mMatrix.postScale(shaderScale, shaderScale, twinkle.x, twinkle.y);
        canvas.drawBitmap(mShaderBitmap, mMatrix, mPaint);

        // Create a new shader.
        mBitmapShader = new BitmapShader(twinkle.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mMatrix.reset();
        float avatarStartX = twinkle.x - (twinkle.bitmap.getWidth() / 2);
        float avatarStartY = twinkle.y - (twinkle.bitmap.getHeight() / 2);
        mMatrix.preTranslate(avatarStartX, avatarStartY);
        // The local matrix maps the avatar bitmap so its half-width equals the drawn radius: a 200
        // px wide bitmap at radius 50 scales by 50 / 100 = 0.5.
        float scale = 0f;
        // ZOOM_OUT twinkles are drawn at the maximum radius whatever their radius field holds,
        // which can overshoot the maximum by up to one speed step while growing.
        if (twinkle.scaleType == Twinkle.ZOOM_OUT) {
            scale = mTwinkleMaxRadius / (twinkle.bitmap.getWidth() / 2.0f);
        } else {
            scale = twinkle.radius / (twinkle.bitmap.getWidth() / 2.0f);
        }
        mMatrix.postScale(scale, scale, twinkle.x, twinkle.y);
        mBitmapShader.setLocalMatrix(mMatrix);
        // Begin filling.
        mPaint.setShader(mBitmapShader);
        // The filled circle shows only the part of the avatar inside it; the current paint alpha,
        // lowered by startTwinkle while fading, applies to the halo, fill and stroke alike.
        mPaint.setStyle(Paint.Style.FILL);
        if (twinkle.scaleType == Twinkle.ZOOM_OUT) {
            // Draw a round avatar.
            canvas.drawCircle(twinkle.x, twinkle.y, mTwinkleMaxRadius, mPaint);
        } else {
            canvas.drawCircle(twinkle.x, twinkle.y, twinkle.radius, mPaint);
        }
        // Translating avatars get a thicker stroke.
        if (twinkle.scaleType == Twinkle.TRANSLATE) {
            mPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.ko_dimen_10px));
        } else {
            mPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.ko_dimen_5px));
        }
        // The shader is cleared before stroking, otherwise the ring would be painted with the
        // avatar instead of the paint's white colour.
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        // Draw the circle avatar stroke.
        if (twinkle.scaleType == Twinkle.ZOOM_OUT) {
            canvas.drawCircle(twinkle.x, twinkle.y, mTwinkleMaxRadius, mPaint);
        } else {
            canvas.drawCircle(twinkle.x, twinkle.y, twinkle.radius, mPaint);
        }
        // Names are centred under the circle, at the radius plus twice the text size below its
        // centre; ZOOM_IN and TRANSLATE names scale with the radius, ZOOM_OUT names use the full
        // size.
        if (!TextUtils.isEmpty(twinkle.name)) {
            // The typeface is reset on each call because the text paint is shared and TRANSLATE
            // avatars switch it to bold.
            mTextPaint.setTypeface(Typeface.DEFAULT);
            if (twinkle.scaleType == Twinkle.ZOOM_IN || twinkle.scaleType == Twinkle.TRANSLATE) {
                mTextPaint.setTextSize(twinkle.radius * mTextSizeDifValue);
            } else {
                mTextPaint.setTextSize(mTextMaxSize);
            }
            if (twinkle.scaleType == Twinkle.TRANSLATE) {
                mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            Rect r = new Rect();
            mPaint.getTextBounds(twinkle.name, 0, twinkle.name.length(), r);
            canvas.drawText(substring(twinkle.name), twinkle.x, twinkle.y + twinkle.radius + mTextPaint.getTextSize() * 2, mTextPaint);
        }
    }

    /**
     * Initialize the relevant parameters.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TwinkleMatchView);
        // Defaults in pixels when an attribute is absent: inner ring 0, outer ring 300, twinkle
        // radius 100, growth 3 per frame, text 32.
        mMinBorderRadius = typedArray.getDimensionPixelOffset(R.styleable.TwinkleMatchView_minBorderRadius, 0);
        mMaxBorderRadius = typedArray.getDimensionPixelOffset(R.styleable.TwinkleMatchView_maxBorderRadius, 300);
        mTwinkleMaxRadius = typedArray.getDimensionPixelOffset(R.styleable.TwinkleMatchView_twinkleRadius, 100);
        // getDimensionPixelOffset truncates, so a speed under one pixel reads as 0 and falls back
        // to 3.
        mTwinkleRadiusSpeed = typedArray.getDimensionPixelOffset(R.styleable.TwinkleMatchView_twinkleSpeed, 3);
        if (mTwinkleRadiusSpeed == 0) {
            mTwinkleRadiusSpeed = 3.0f;
        }
        mTextMaxSize = typedArray.getDimensionPixelSize(R.styleable.TwinkleMatchView_twinkleTextSize, 32);
        mTextSizeDifValue = mTextMaxSize / mTwinkleMaxRadius;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        typedArray.recycle();
        mRightAvatarX = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_842px);
        mShaderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.game_lobby_avatar_shader);
        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mRandom = new Random();
        mVisibleIndexList = new HashSet<Integer>(3);
        mVisibleNameList = new HashSet<String>(3);
        mMatrix = new Matrix();
        // Slots are filled in onMeasure once the centre is known, because placement depends on it.
        mTwinkleArray = new Twinkle[3];
        mNameArray = getResources().getStringArray(R.array.nickname_array);
        mDefaultAvatarBp = BitmapFactory.decodeResource(getResources(), R.drawable.match_default_avatar);
        // The own avatar starts with the default bitmap at a fixed radius; initMyAvatar may later
        // swap the bitmap, and onMeasure sets its position.
        if (mLeftAvatarTwinkle == null) {
            mLeftAvatarTwinkle = new Twinkle();
        }
        mLeftAvatarTwinkle.scaleType = Twinkle.TRANSLATE;
        mLeftAvatarTwinkle.radius = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_150px);
        mLeftAvatarTwinkle.bitmap = mDefaultAvatarBp;
    }

    /**
     * Move the left avatar to its final place and grow the right avatar.
     */
    private void moveTwinkle(Canvas canvas) {
        // Right animation.
        if (mRightAvatarTwinkle.radius < mLeftAvatarTwinkle.radius) {
            mRightAvatarTwinkle.radius += mRightAvatarRadiusSpeed;
        }
        // The opponent grows by mRightAvatarRadiusSpeed each frame until it passes the own radius,
        // then it is clamped and marked done; with radius 150 and speed 150 / 18.75 = 8, it
        // reaches 144 after 18 frames and is clamped from 152 to 150 on the 19th.
        if (mRightAvatarTwinkle.radius > mLeftAvatarTwinkle.radius) {
            mRightAvatarTwinkle.radius = mLeftAvatarTwinkle.radius;
            mRightMoveFinished = true;
        }
        drawTwinkle(canvas, mRightAvatarTwinkle);
        // Left animation.
        if (mLeftAvatarTwinkle.x != mLeftAvatarX) {
            // x is an int, so the compound add truncates the float step toward zero: at centre 960
            // with target 270 the step is (270 - 960) / 18.75 = -36.8, and 960 becomes 923.
            // Movement counts as finished only once x drops below the target and is snapped onto
            // it.
            mLeftAvatarTwinkle.x += mLeftAvatarSpeed;
            if (mLeftAvatarTwinkle.x < mLeftAvatarX) {
                mLeftAvatarTwinkle.x = mLeftAvatarX;
                mLeftMoveFinished = true;
            }
        }
        drawTwinkle(canvas, mLeftAvatarTwinkle);
    }

    /**
     * Release resources.
     */
    private void release() {
        // Recycles the bitmaps this view decoded itself: the halo, the background avatars and the
        // default avatar. The own and opponent bitmaps are only dereferenced, since they may be
        // the default bitmap, which is recycled once below, or an image from the loader.
        mRandom = null;
        mMatrix = null;
        mPaint = null;
        mTextPaint = null;
        mTimer = null;
        mTask = null;
        mVisibleIndexList.clear();
        mVisibleIndexList = null;
        mVisibleNameList.clear();
        mVisibleNameList = null;
        mNameArray = null;
        mBitmapShader = null;
        // Drop the bitmap reference of the left avatar twinkle.
        if (mLeftAvatarTwinkle != null) {
            mLeftAvatarTwinkle.bitmap = null;
        }
        mLeftAvatarTwinkle = null;
        // Drop the bitmap reference of the right avatar twinkle.
        if (mRightAvatarTwinkle != null) {
            mRightAvatarTwinkle.bitmap = null;
        }
        mRightAvatarTwinkle = null;

        if (mShaderBitmap != null && !mShaderBitmap.isRecycled()) {
            mShaderBitmap.recycle();
        }
        mShaderBitmap = null;
        // Recycle the bitmaps of the normal avatar twinkles.
        if (mTwinkleArray != null) {
            for (Twinkle twinkle : mTwinkleArray) {
                if (twinkle == null) {
                    continue;
                }
                if (twinkle.bitmap != null) {
                    if (!twinkle.bitmap.isRecycled()) {
                        twinkle.bitmap.recycle();
                    }
                    twinkle.bitmap = null;
                }
            }
        }
        mTwinkleArray = null;
        if (mDefaultAvatarBp != null && !mDefaultAvatarBp.isRecycled()) {
            mDefaultAvatarBp.recycle();
        }
        mDefaultAvatarBp = null;
    }

    /**
     * Reset the position of the twinkle.
     */
    private void resetTwinkleInfo(Twinkle twinkle) {
        // Pick a random position and bump it past positions other twinkles already hold,
        // so avatars and names are not shown in the same place.
        twinkle.positionIndex = mRandom.nextInt(8);
        // Each other twinkle that is already placed (positionIndex other than -1) is compared
        // once, in array order, and a clash moves this twinkle to the next of the 8 slots,
        // wrapping 7 to 0.
        for (Twinkle twinkleObj : mTwinkleArray) {
            if (twinkleObj == null) {
                continue;
            }
            if (twinkle == twinkleObj) {
                continue;
            }
            if (twinkleObj.positionIndex == -1) {
                continue;
            }
            if (twinkle.positionIndex == twinkleObj.positionIndex) {
                twinkle.positionIndex = (twinkle.positionIndex + 1) % 8;
            }
        }
        // Random horizontal offset within the ring.
        int randomX = mRandom.nextInt(mMaxBorderRadius - mMinBorderRadius - mTwinkleMaxRadius * 2);
        // Random vertical offset within the ring.
        int randomY = mRandom.nextInt(mMaxBorderRadius - mMinBorderRadius - mTwinkleMaxRadius * 2);
        // 8 locations: the upper left, upper, upper right, right, under the right, the next, the lower left, the left.
        switch (twinkle.positionIndex) {
            // nextInt needs a positive bound, so the outer radius must exceed the inner radius
            // plus twice the twinkle radius; the defaults give 300 - 0 - 200 = 100, an offset of 0
            // to 99. Each slot starts from the centre line or an edge of the ring, inset by the
            // twinkle radius; slot 0 with centre (960, 540), default sizes and offsets 0 lands at
            // (960 - 300 + 100, 540 - 300 + 100) = (760, 340).
            case 0:
                twinkle.x = mCircleX - mMaxBorderRadius + mTwinkleMaxRadius + randomX;
                twinkle.y = mCircleY - mMaxBorderRadius + mTwinkleMaxRadius + randomY;
                break;
            case 1:
                twinkle.x = mCircleX;
                twinkle.y = mCircleY - mMaxBorderRadius + mTwinkleMaxRadius + randomY;
                break;
            case 2:
                twinkle.x = mCircleX + mMinBorderRadius + mTwinkleMaxRadius + randomX;
                twinkle.y = mCircleY - mMaxBorderRadius + mTwinkleMaxRadius + randomY;
                break;
            case 3:
                twinkle.x = mCircleX + mMinBorderRadius + mTwinkleMaxRadius + randomX;
                twinkle.y = mCircleY;
                break;
            case 4:
                twinkle.x = mCircleX + mMinBorderRadius + mTwinkleMaxRadius + randomX;
                twinkle.y = mCircleY + mMinBorderRadius + mTwinkleMaxRadius + randomY;
                break;
            case 5:
                twinkle.x = mCircleX;
                twinkle.y = mCircleY + mMinBorderRadius + mTwinkleMaxRadius + randomY;
                break;
            case 6:
                twinkle.x = mCircleX - mMaxBorderRadius + mTwinkleMaxRadius + randomX;
                twinkle.y = mCircleY + mMinBorderRadius + mTwinkleMaxRadius + randomY;
                break;
            case 7:
                twinkle.x = mCircleX - mMaxBorderRadius + mTwinkleMaxRadius + randomX;
                twinkle.y = mCircleY;
                break;
        }
        // Starts a new cycle: the pause counter is zeroed and a coin flip decides whether the
        // twinkle shines at once or waits first.
        twinkle.needChangeLocation = false;
        twinkle.pauseSec = 0;
        twinkle.startShine = mRandom.nextBoolean();
        // Every caller sets ZOOM_IN before calling, so each reset also picks a new avatar and
        // name.
        if (twinkle.scaleType == Twinkle.ZOOM_IN) {
            // Pick a new avatar and name.
            twinkle.avatarIndex = mRandom.nextInt(50) + 1;
            // Avoid an avatar that another twinkle already shows.
            for (Twinkle twinkleObj : mTwinkleArray) {
                if (twinkleObj == null) {
                    continue;
                }
                if (twinkle == twinkleObj) {
                    // The same twinkle object, continue.
                    continue;
                }
                if (twinkleObj.avatarIndex == -1) {
                    continue;
                }
                // Avatar numbers run 1 to 50 (nextInt(50) + 1); a clash with another twinkle's
                // number bumps this one up by one, wrapping 51 back to 1.
                if (twinkle.avatarIndex == twinkleObj.avatarIndex) {
                    twinkle.avatarIndex++;
                    if (twinkle.avatarIndex >= 51) {
                        twinkle.avatarIndex = 1;
                    }
                }
            }
            // The bitmap is looked up by resource name photo_1 to photo_50 in this package's
            // drawables, and the name comes from the same position in the nickname array, which
            // therefore needs at least 50 entries.
            twinkle.bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("photo_" + twinkle.avatarIndex, "drawable", getContext().getPackageName()));
            twinkle.name = mNameArray[twinkle.avatarIndex - 1];
        }
    }

    /**
     * Begin to draw a shining image.
     */
    private void startDrawTwinkle() {
        // The timer thread only posts an invalidate; all state changes happen in onDraw on the UI
        // thread.
        mTask = new TimerTask() {
            @Override
            public void run() {
                postInvalidate();
            }
        };
        // A new Timer is created each time because a cancelled java.util.Timer cannot schedule
        // further tasks.
        mTimer = new Timer();
        // One frame of 60 frames per second.
        mTimer.schedule(mTask, 0, 16);
    }

    /**
     * Draw a shining image.
     */
    private void startTwinkle(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        // Each twinkle cycles through four stages. It waits while not shining, then grows in
        // ZOOM_IN, holds at maximum size in ZOOM_OUT for PAUSE_SEC frames, fades by halving, and
        // is reset at a new spot. This needs all three slots to be filled by onMeasure.
        for (int i = 0;i < mTwinkleArray.length;i++) {
            Twinkle twinkle = mTwinkleArray[i];
            // Alpha is restored for each twinkle because a fade leaves it lowered on the shared
            // paints.
            mPaint.setAlpha(0xFF);
            mTextPaint.setAlpha(0xFF);

            if (twinkle.startShine) {
                if (twinkle.scaleType == Twinkle.ZOOM_IN) {
                    twinkle.radius += mTwinkleRadiusSpeed;
                } else {
                    // The fade starts once the hold counter reaches 30. The radius halves each
                    // frame and snaps to 0 below 10: 100 becomes 50, 25, 12.5, then 0 instead of
                    // 6.25, giving alpha 127, 63, 31, then 0.
                    if (twinkle.pauseSec == Twinkle.PAUSE_SEC) {
                        twinkle.radius /= 2;
                        if (twinkle.radius < 10) {
                            twinkle.radius = 0;
                        }
                        // Gradient transparent.
                        float alpha = (twinkle.radius / mTwinkleMaxRadius) * 255;
                        mPaint.setAlpha((int) alpha);
                        mTextPaint.setAlpha((int) alpha);
                    }
                }
                drawTwinkle(canvas, twinkle);
                // The hold counter advances after drawing, so a ZOOM_OUT twinkle shows at full
                // size for 30 frames, about half a second at 16 ms.
                if (twinkle.scaleType == Twinkle.ZOOM_OUT && twinkle.pauseSec < Twinkle.PAUSE_SEC) {
                    twinkle.pauseSec ++;
                }

                // Growing at the default 3 px per frame from 0, a radius of 100 is reached after
                // 34 frames.
                if (twinkle.radius >= mTwinkleMaxRadius) {
                    twinkle.scaleType = Twinkle.ZOOM_OUT;
                }
                // A fully faded paint triggers the reset; the radius is 0 by then, so the next
                // ZOOM_IN cycle starts from nothing.
                if (mPaint.getAlpha() <= 0) {
                    // Reset the avatar and name information here.
                    twinkle.scaleType = Twinkle.ZOOM_IN;
                    twinkle.needChangeLocation = true;
                }

                if (twinkle.needChangeLocation) {
                    resetTwinkleInfo(twinkle);
                }
            } else {
                // A waiting twinkle counts frames up to PAUSE_SEC * 4 = 120, about 1.9 s, then
                // flips the coin again, so it may wait several rounds.
                if (twinkle.pauseSec == (Twinkle.PAUSE_SEC * 4)) {
                    twinkle.startShine = mRandom.nextBoolean();
                    twinkle.pauseSec = 0;
                } else {
                    twinkle.pauseSec++;
                }
            }
        }
    }

    /**
     * Stop drawing a shining image.
     */
    private void stopDrawTwinkle() {
        // Cancelling both the task and the timer stops further invalidates; cancelling an already
        // cancelled timer has no further effect.
        if (mTimer == null) {
            return;
        }
        if (mTask != null) {
            mTask.cancel();
        }
        mTimer.cancel();
    }

    /**
     * Initialize your own avatars.
     */
    public void initMyAvatar(String avatarUrl) {
        // The loaded bitmap replaces the own avatar's bitmap and shows on the next frame that is
        // drawn; an error leaves the default.
        ImageManager.getInstance().loadImageWithCallback(avatarUrl, new ImageManager.ImageCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null) {
                    // A failed load leaves the default avatar in place.
                    if (mLeftAvatarTwinkle != null && response.getBitmap() != null) {
                        mLeftAvatarTwinkle.bitmap = response.getBitmap();
                    }
                }
            }
        });
    }

    /**
     * The match to begin moving to the center and shrink the avatar's logic process.
     */
    public void matchSuccess(Result2[] r2s) {
        // Element 0 is the own side and element 1 the opponent, so the array needs at least two
        // non-null entries; detail is the name shown, and the opponent's message is loaded as its
        // avatar URL.
        if (r2s != null) {
            mLeftAvatarTwinkle.name = r2s[0].detail;
            mRightAvatarTwinkle = new Twinkle();
            mRightAvatarTwinkle.scaleType = Twinkle.TRANSLATE;
            // The opponent starts at radius 0 and grows to the own avatar's radius over about 19
            // frames.
            mRightAvatarTwinkle.radius = 0f;
            mRightAvatarTwinkle.name = r2s[1].detail == null ? "" : r2s[1].detail;
            mRightAvatarTwinkle.x = mRightAvatarX;
            mRightAvatarTwinkle.y = mCircleY;
            mRightAvatarTwinkle.bitmap = mDefaultAvatarBp;
            mRightAvatarRadiusSpeed =  (getResources().getDimensionPixelOffset(R.dimen.ko_dimen_150px) / EFFECTS_TIMES_SEC);
            // Set after the opponent twinkle is fully built, so an onDraw that reads this volatile
            // flag finds a complete opponent to move.
            mMatchSucceed = true;
            if (!TextUtils.isEmpty(r2s[1].message)) {
                // Set the opponent's avatar.
                ImageManager.getInstance().loadImageWithCallback(r2s[1].message, new ImageManager.ImageCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response != null) {
                            if (mRightAvatarTwinkle != null && response.getBitmap() != null) {
                                mRightAvatarTwinkle.bitmap = response.getBitmap();
                                // Requests a redraw itself because the image may arrive after the
                                // move has ended and the timer has stopped.
                                postInvalidate();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a fresh timer, paired with the cancel in onDetachedFromWindow.
        startDrawTwinkle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the timer is stopped; the fields stay for a later attach, which starts it again.
        stopDrawTwinkle();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before a match, the twinkles are drawn first and the own avatar goes on top at full
        // alpha.
        if (!mMatchSucceed) {
            // Start drawing a shining image.
            startTwinkle(canvas);
            mPaint.setAlpha(0xFF);
            // Our own avatar.
            drawTwinkle(canvas, mLeftAvatarTwinkle);
        } else {
            // Match the end of the process.
            if (!mLeftMoveFinished && !mRightMoveFinished) {
                // Moving continues only while neither side has finished. Once either flag is set,
                // the else branch stops the timer and snaps both avatars to their final positions,
                // so no further frames are scheduled.
                mPaint.setAlpha(0xFF);
                // The avatars begin to move towards their final positions.
                moveTwinkle(canvas);
            } else {
                // End of movement, draw both avatars at their final positions.
                stopDrawTwinkle();
                mPaint.setAlpha(0xFF);
                mLeftAvatarTwinkle.x = mLeftAvatarX;
                mLeftAvatarTwinkle.y = mCircleY;
                drawTwinkle(canvas, mLeftAvatarTwinkle);
                mPaint.setAlpha(0xFF);
                mRightAvatarTwinkle.x = mRightAvatarX;
                mRightAvatarTwinkle.y = mCircleY;
                drawTwinkle(canvas, mRightAvatarTwinkle);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignored until the view has a real size. Later measures re-centre the own avatar but keep
        // the existing twinkles, because only null slots are created.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            // Center avatar drawing coordinate.
            mCircleX = getMeasuredWidth() >> 1;
            mCircleY = getMeasuredHeight() >> 1;
            mLeftAvatarTwinkle.x = mCircleX;
            mLeftAvatarTwinkle.y = mCircleY;
            mLeftAvatarX = getResources().getDimensionPixelOffset(R.dimen.ko_dimen_270px);
            // With the target left of centre this step is negative, and the move takes about 18.75
            // frames.
            mLeftAvatarSpeed = (mLeftAvatarX - mCircleX) / EFFECTS_TIMES_SEC;
            // When the size is measured, initialize the shining images.
            for (int i = 0;i < mTwinkleArray.length;i++) {
                if (mTwinkleArray[i] == null) {
                    mTwinkleArray[i] = new Twinkle();
                    mTwinkleArray[i].scaleType = Twinkle.ZOOM_IN;
                    resetTwinkleInfo(mTwinkleArray[i]);
                }
            }
        }
    }

    /**
     * If the string is longer than 8 characters, only its first 7 characters are displayed.
     */
    public String substring(String str) {
        // Strings of exactly 8 characters are shown whole, while 9 or more are cut to 7: abcdefghi
        // becomes abcdefg. A null string throws.
        if (str.length() > 8) {
            return (str.substring(0, 7));
        } else {
            return str;
        }
    }

    /**
     * Special effects class.
     */
    private static class Twinkle {
        // 1. Zoom in 2. Zoom out 3. Translation.
        public static final int ZOOM_IN = 0x01;
        public static final int ZOOM_OUT = 0x02;
        public static final int TRANSLATE = 0x03;
        // The position of the avatar.
        public int positionIndex = -1;
        // The index value of the avatar. The location of avatar and name is one by one.
        public int avatarIndex = -1;
        // Avatar location.
        public int x;
        public int y;
        // Current animation state: ZOOM_IN, ZOOM_OUT or TRANSLATE.
        public int scaleType;
        public Bitmap bitmap;
        // Avatar size.
        public float radius;
        public String name;
        /**
         * Frame counter: hold time while in ZOOM_OUT, wait time while not shining.
         */
        public int pauseSec = 0;
        /**
         * Set when a faded twinkle must be moved and given a new avatar on this frame.
         */
        public boolean needChangeLocation = false;
        /**
         * Frames a fully grown twinkle holds; four times this is the wait before a non-shining
         * twinkle flips the coin again.
         */
        public static final int PAUSE_SEC = 30;
        /**
         * When false, the twinkle is not drawn and only counts frames.
         */
        public boolean startShine = false;
    }
}
