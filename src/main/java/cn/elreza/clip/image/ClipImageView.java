/*
 * Shows a bitmap that the user pans with one finger and pinch-zooms with two, keeping it placed so
 * that it covers a centered crop rectangle. onTouch records pointer positions in the shared
 * TouchPoints. It turns the movement since the previous event into changes of offset (the image
 * center in view pixels) and scale, then calls invalidate. onDraw recomputes the rectangle, clamps
 * offset so the scaled image edges stay outside it, and draws the bitmap through a matrix. Each
 * image setter stores a bitmap form of the image and clears initialized, so the next onDraw fits
 * that image once.
 */
package cn.elreza.clip.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.elreza.ko.log.Logger;

public class ClipImageView extends ImageView implements View.OnTouchListener {

    private static final Logger logger = Logger.getLogger(ClipImageView.class);

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private boolean initialized = false;

    /**
     * Position of the image center in view pixels; onDraw translates the scaled image to this
     * point and onTouch adds pan deltas to it.
     */
    private Vector2D offset = new Vector2D();

    /**
     * Uniform display scale; pinching keeps it at most 4 and no lower than the smallest scale at
     * which the image covers the crop rectangle.
     */
    private float scale = 1f;

    /**
     * Current and previous pointer positions, written and read back within the same onTouch call
     * to derive pan and zoom.
     */
    public TouchPoints touchPoints = new TouchPoints();

    /**
     * Matrix used to transform the image
     */
    private Matrix matrix = new Matrix();


    private Paint paint = new Paint();

    /**
     * Bitmap form of the displayed image used for drawing and sizing; while it is null onDraw
     * draws nothing.
     */
    private Bitmap bitmap;
    /**
     * 边框的宽度
     */
    private int lineWidth;
    /**
     * 边框的高度
     */
    private int lineHeight;
    /**
     * 画布宽度
     */
    public int clipWidth;
    /**
     * 画布高度
     */
    public int clipHeight;

    /**
     * Set when even the smallest scale that covers the crop rectangle is 4 or more; onTouch then
     * ignores pinches for this image.
     */
    private boolean scaleLimited = false;

    /**
     * Cached by onDraw and reused by onTouch for the cover check, so they hold the size seen at
     * the last draw.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    public ClipImageView(Context context) {
        super(context);
        initView();
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }


    public int getLineHeight() {
        return lineHeight;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null || bitmap == null) return;
        // The crop rectangle leaves a 100 px margin on each side and takes its height from the
        // lineHeight:lineWidth ratio in integer math, so lineWidth must be nonzero by the first
        // draw; a 1080 px wide view with ratio 4:3 gives 880 x 660.
        clipWidth = getWidth() - 2 * 100;//画布最大宽度
        clipHeight = clipWidth * lineHeight / lineWidth;
        bitmapWidth = bitmap.getWidth();
        // The clamps below run before the first-draw fit, so the very first frame uses the freshly
        // centered offset unclamped; later draws apply the bounds.
        bitmapHeight = bitmap.getHeight();

        //图像宽度折算成实际显示宽度   图像高度折算成实际显示高度
        if (offset.y > (float) getHeight() / 2 + ((float) bitmapHeight * scale / 2) - ((float) clipHeight / 2)) {
            // The image's top edge (center minus half the scaled height) would sit below the
            // rectangle's top, so the center is pulled up until they meet.
            offset.set(offset.x, (float) getHeight() / 2 + ((float) bitmapHeight * scale) / 2 - ((float) clipHeight / 2));
        }

        if (offset.y <= ((float) getHeight() + (float) clipHeight) / 2 - ((float) bitmapHeight * scale) / 2) {
            // The bottom edge would sit above the rectangle's bottom, so the center is pushed
            // down; running second, this bound wins if the image is shorter than the rectangle.
            offset.set(offset.x, ((float) getHeight() + (float) clipHeight) / 2 - ((float) bitmapHeight * scale) / 2);
        }

        if (offset.x < ((float) getWidth() - (float) bitmapWidth * scale / 2) - 100) {
            // Horizontally the rectangle spans x = 100 to width - 100; here the image's right edge
            // is kept from ending left of width - 100.
            offset.set((float) getWidth() - (float) bitmapWidth * scale / 2 - 100, offset.y);
        }

        if (offset.x > ((float) bitmapWidth * scale) / 2 + 100) {
            // And here its left edge is kept from starting right of x = 100.
            offset.set((float) bitmapWidth * scale / 2 + 100, offset.y);
        }


        // when onDraw is called for the first time
        if (!initialized) {
            // get some drawing context variables
            int canvasWidth = getWidth();
            int canvasHeight = getHeight();

            // set image position to be centered inside the view
            offset.set(((float) canvasWidth) / 2, ((float) canvasHeight) / 2);

            // scale image so that it fits inside the view
            float widthScale = canvasWidth / (float) (bitmapWidth);
            float heightScale = canvasHeight / (float) (bitmapHeight);
            // Starts from the scale that fits the whole image inside the view.
            scale = widthScale < heightScale ? widthScale : heightScale;//选取较小的放大比例
            // That fit is kept only if it is under 4 and covers the rectangle on both axes;
            // otherwise the smallest covering scale is used. With a 1080 x 1920 view, ratio 1:1
            // (880 x 880) and a 400 x 300 bitmap, the fit 2.7 leaves the height at 810, so scale
            // becomes max(2.2, 2.93) = 2.93.
            if (scale < 4f && bitmapWidth * scale > clipWidth && bitmapHeight * scale > clipHeight) {//显示比例未超过4倍且图像覆盖裁剪框
            } else {
                widthScale = clipWidth / (float) (bitmapWidth);
                heightScale = clipHeight / (float) (bitmapHeight);
                scale = widthScale > heightScale ? widthScale : heightScale;//选取更大的放大比例
                // A covering scale at or above the pinch cap turns pinching off for this image.
                if (scale >= 4f) {
                    this.scaleLimited = true;
                }
            }
            // Set once per image; the image setters clear it so a new image is fitted again.
            initialized = true;
        }

        // reset the matrix of the contained image
        matrix.reset();

        // move the image so that its center is in (0, 0)
        matrix.postTranslate(-((float) bitmapWidth) / 2,
                -((float) bitmapHeight) / 2);

        // scale image by the needed amount
        matrix.postScale(scale, scale);

        // move the image to the current point
        matrix.postTranslate(offset.x, offset.y);

        // apply the resulting matrix
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // get a reference to the touch points helper object
        final TouchPoints touch = touchPoints;

        // Slots follow pointer indexes 0 and 1 rather than pointer ids; any third finger is
        // ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Any lift or cancel empties the slots, so after one of two fingers is lifted the
                // remaining finger starts a fresh drag instead of jumping by the distance to the
                // old slot-0 position.
                if (event.getPointerCount() == 1) {
                    // remove the touch position
                    touch.points[0] = null;
                    touch.originPoints[0] = null;
                } else {
                    // remove the touch position
                    touch.points[0] = null;
                    touch.originPoints[0] = null;
                    touch.points[1] = null;
                    touch.originPoints[1] = null;

                }
                break;

            // Down, move and pointer-down events: each slot's origin takes the position from the
            // previous event and the slot takes the new one, so origin-to-point is the movement
            // since the last event, not since the gesture began.
            default:
                // detect the pointer
                if (event.getPointerCount() == 1) {
                    // update the start point
                    Vector2D touchPoint0 = new Vector2D(event.getX(0), event.getY(0));
                    if (touch.originPoints[0] != null) {
                        if (touch.points[0] != null) {
                            touch.originPoints[0].copyFrom(touch.points[0]);
                        }
                    } else {
                        // On a slot's first event the origin is a separate copy equal to the
                        // point, giving a zero first delta and keeping the two arrays from sharing
                        // one object.
                        touch.originPoints[0] = new Vector2D(touchPoint0);
                    }

                    if (touch.points[0] == null) {
                        touch.points[0] = touchPoint0;
                    } else {
                        touch.points[0].copyFrom(touchPoint0);
                    }
                } else {
                    // Same per-slot update as the single-pointer branch, applied to both slots.
                    Vector2D touchPoint0 = new Vector2D(event.getX(0), event.getY(0));
                    if (touch.originPoints[0] != null) {
                        if (touch.points[0] != null) {
                            touch.originPoints[0].copyFrom(touch.points[0]);
                        }
                    } else {
                        touch.originPoints[0] = new Vector2D(touchPoint0);
                    }

                    if (touch.points[0] == null) {
                        touch.points[0] = touchPoint0;
                    } else {
                        touch.points[0].copyFrom(touchPoint0);
                    }

                    Vector2D touchPoint1 = new Vector2D(event.getX(1), event.getY(1));
                    if (touch.originPoints[1] != null) {
                        if (touch.points[1] != null) {
                            touch.originPoints[1].copyFrom(touch.points[1]);
                        }
                    } else {
                        touch.originPoints[1] = new Vector2D(touchPoint1);
                    }

                    if (touch.points[1] == null) {
                        touch.points[1] = touchPoint1;
                    } else {
                        touch.points[1].copyFrom(touchPoint1);
                    }
                }
                break;
        }

        // update offset and scale
        if (touchPoints.countPoints() == 1) {
            // move the image by the distance the pointer travelled since the last event
            Vector2D delta;
            // A move from (500, 800) to (510, 790) gives delta (10, -10), shifting the image
            // center by it before onDraw clamps it.
            if (touch.points[0] != null) {
                Vector2D origin = touch.originPoints[0] != null ? touch.originPoints[0] : touch.points[0];
                delta = Vector2D.subtract(touch.points[0], origin);
            } else {
                delta = new Vector2D();
            }
            offset.x += delta.x;
            offset.y += delta.y;
        } else if (touchPoints.countPoints() >= 2) {
            // get the distances between the points
            Vector2D currentDiff = TouchPoints.difference(touch.points[0], touch.points[1]);
            Vector2D startDiff;
            // If an origin is missing the start distance equals the current one, so the zoom ratio
            // is 1.
            if (touch.originPoints[0] != null && touch.originPoints[1] != null) {
                startDiff = TouchPoints.difference(touch.originPoints[0], touch.originPoints[1]);
            } else {
                startDiff = TouchPoints.difference(touch.points[0], touch.points[1]);
            }
            //计算上次前后两次缩放的比例
            float currentDistance = currentDiff.length();
            float startDistance = startDiff.length();
            // Pinches are ignored once covering already needed 4x or more; returning here also
            // skips the redraw.
            if (scale >= 4 && scaleLimited) {
                return true;
            }
            // Scale is multiplied by the ratio of the finger distance now to that at the previous
            // event: fingers going from 200 to 250 px apart take a scale of 2 to 2.5. Coinciding
            // fingers give a zero start distance and leave the scale as is.
            if (startDistance != 0f) {
                scale *= currentDistance / startDistance;
            }
            //判断是否以及进行放大4倍
            if (scale >= 4) {
                scale = 4;
            } else if (bitmapWidth * scale <= clipWidth || bitmapHeight * scale <= clipHeight) {
                float widthScale = clipWidth / (float) (bitmapWidth);
                float heightScale = clipHeight / (float) (bitmapHeight);
                scale = widthScale > heightScale ? widthScale : heightScale;//选取更大的放大比例
            }
        }

        // Redraws after lifts and pans too, so onDraw can clamp the new offset.
        invalidate();

        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Clearing both flags makes the next onDraw fit this image from scratch and re-enables
        // pinching.
        this.bitmap = bitmap;
        initialized = false;
        scaleLimited = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = toBitmap(drawable);
        initialized = false;
        scaleLimited = false;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The loaded resource is read back through getDrawable once the superclass has set it.
        this.bitmap = toBitmap(getDrawable());
        initialized = false;
        scaleLimited = false;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // As with resources, the image is read back from getDrawable after the superclass has
        // loaded the URI.
        this.bitmap = toBitmap(getDrawable());
        initialized = false;
        scaleLimited = false;
    }

    /**
     * Returns a BitmapDrawable's own bitmap, a ColorDrawable drawn into 1 x 1, or any other
     * drawable drawn into a new bitmap; null for a null drawable or when allocation runs out of
     * memory.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap b;
                    if (drawable instanceof ColorDrawable) {
                        b = Bitmap.createBitmap(1, 1, bitmapConfig);
                    } else {
                        // The drawable is rasterised at its intrinsic size, or one pixel on an
                        // axis that has none.
                        b = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), bitmapConfig);
                    }
                    Canvas canvas = new Canvas(b);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = b;
                } catch (OutOfMemoryError e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Shared by the constructors; routes this view's own touches to onTouch.
     */
    private void initView() {
        // let's handle all images as CENTER_CROP
        super.setScaleType(ScaleType.CENTER_CROP);

        // attach the touch handler
        setOnTouchListener(this);
    }

    /**
     * ClipView derives its frame from its own ratio with the same formula, so the frame and the
     * image bounds line up only when both views have the same width and ratio.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }
}
