/*
 * Keeps a ShapeDrawable together with a paint, x and y offsets and a private scale, and passes
 * resize requests to the drawable's shape; the offsets start at 0 and the scale at 1.
 */
package cn.elreza.ko.mobile.view.shape;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public final class ShapeSizer {
    public Paint paint;
    public float offsetX = 0.0F;

    public float offsetY = 0.0F;

    private float scale = 1.0F;
    public ShapeDrawable shapeDrawable;

    public ShapeSizer(ShapeDrawable shapeDrawable) {
        this.shapeDrawable = shapeDrawable;
    }

    /**
     * Resizes the shape currently set on the drawable, so a shape must be set before this call;
     * offsets and scale play no part here.
     */
    public final void resize2(float width, float height) {
        this.shapeDrawable.getShape().resize(width, height);
    }
}
