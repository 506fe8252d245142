package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: the image is cropped to the centre and drawn inside a circle, with an optional ring
 * around it. Once a selector colour is set, the pressed state covers the circle with that colour
 * and rings it with the selector stroke.
 */
public class CircularImageView extends ImageView {

    private int borderWidth = 0;
    private int selectorStrokeWidth = 0;
    private boolean hasSelector = false;

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectorStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    /**
     * The bitmap the shader was made from; the shader is rebuilt when the drawable changes.
     */
    private Bitmap shaderBitmap;
    private BitmapShader shader;

    public CircularImageView(Context context) {
        super(context);
        init();
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        selectorPaint.setStyle(Paint.Style.FILL);
        selectorStrokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Width in pixels of the white ring drawn around the image; 0 draws no ring.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        requestLayout();
        invalidate();
    }

    /**
     * Colour laid over the circle while the view is pressed. Setting it turns the selector on.
     */
    public void setSelectorColor(int selectorColor) {
        selectorPaint.setColor(selectorColor);
        hasSelector = true;
        invalidate();
    }

    public void setSelectorStrokeColor(int selectorStrokeColor) {
        selectorStrokePaint.setColor(selectorStrokeColor);
        invalidate();
    }

    public void setSelectorStrokeWidth(int selectorStrokeWidth) {
        this.selectorStrokeWidth = selectorStrokeWidth;
        selectorStrokePaint.setStrokeWidth(selectorStrokeWidth);
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The pressed overlay follows the drawable state.
        if (hasSelector) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        boolean pressed = hasSelector && isPressed();
        int ringWidth = pressed ? Math.max(selectorStrokeWidth, borderWidth) : borderWidth;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float outerRadius = size / 2f;
        float imageRadius = outerRadius - ringWidth;

        Bitmap bitmap = toBitmap(getDrawable(), size);
        if (bitmap != null && imageRadius > 0) {
            if (bitmap != shaderBitmap) {
                shaderBitmap = bitmap;
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            // Centre crop: the shorter side of the bitmap fills the circle's diameter.
            float diameter = imageRadius * 2;
            float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
            shaderMatrix.reset();
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            imagePaint.setShader(shader);
            canvas.drawCircle(cx, cy, imageRadius, imagePaint);
        }

        if (pressed) {
            canvas.drawCircle(cx, cy, imageRadius, selectorPaint);
            if (selectorStrokeWidth > 0) {
                canvas.drawCircle(cx, cy, outerRadius - selectorStrokeWidth / 2f, selectorStrokePaint);
            }
        } else if (borderWidth > 0) {
            canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint);
        }
    }

    /**
     * Bitmap drawables are used as they are; any other drawable is drawn once into a bitmap of
     * its own size (or the view's, when it has none) and kept until the drawable changes.
     */
    private Bitmap toBitmap(Drawable drawable, int size) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == drawnDrawable && drawnBitmap != null) {
            return drawnBitmap;
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawnDrawable = drawable;
        drawnBitmap = bitmap;
        return bitmap;
    }

    private Drawable drawnDrawable;
    private Bitmap drawnBitmap;
}
