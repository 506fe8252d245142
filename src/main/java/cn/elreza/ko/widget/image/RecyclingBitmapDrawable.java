/*
 * Draws a bitmap, then a half-transparent black rectangle from the canvas origin to the given
 * width and height when both are positive, dimming what lies under it. Nothing is drawn once the
 * bitmap is null or recycled.
 */
package cn.elreza.ko.widget.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import cn.elreza.ko.log.Logger;

public class RecyclingBitmapDrawable extends BitmapDrawable {

    private static final float MARK_LAYER_ALPHA_FACTOR = 0.5f;
    private static final Logger LOG = Logger.getLogger(RecyclingBitmapDrawable.class);

    private int mMarkLayerWidth = 1920;
    private int mMarkLayerHeight = 1080;

    public RecyclingBitmapDrawable(Resources pRes, Bitmap pBitmap, int pMarkWidth, int pMarkHeight) {
        super(pRes, pBitmap);
        this.mMarkLayerWidth = pMarkWidth;
        this.mMarkLayerHeight = pMarkHeight;
        final StringBuilder tmpBuilder = new StringBuilder();
        tmpBuilder.append("pMarkWidth: ").append(pMarkWidth).append(", pMarkHeight: ").append(pMarkHeight);
    }

    /**
     * The alpha works out to (int)(255 * 0.5) = 127, so the black rectangle lets about half of the
     * underlying image through.
     */
    private void drawMaskLayer(final Canvas pCanvas) {
        final Paint tmpPaint = new Paint();
        tmpPaint.setColor(Color.BLACK);
        tmpPaint.setAlpha((int)(255 * MARK_LAYER_ALPHA_FACTOR));
        pCanvas.drawRect(0, 0, mMarkLayerWidth, mMarkLayerHeight, tmpPaint);
    }

    @Override
    public void draw(Canvas pCanvas) {
        // Drawing a recycled bitmap throws, so a drawable whose bitmap has been recycled draws
        // nothing instead.
        if (getBitmap() == null || getBitmap().isRecycled()) {
            return;
        }
        super.draw(pCanvas);
        // A width or height of zero or less turns the mask off. The rectangle uses canvas
        // coordinates, not the drawable's bounds.
        if (mMarkLayerWidth > 0 && mMarkLayerHeight > 0) {
            drawMaskLayer(pCanvas);
        }
    }
}
