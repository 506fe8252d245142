package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流: a Gallery whose items shrink, fade and turn away the further they are from the centre.
 * Its adapter (CoverFlowAdapter) wraps each item in a FancyCoverFlowItemWrapper and copies the
 * reflection settings read here onto it.
 */
public class FancyCoverFlow extends Gallery {

    private static final float UNSELECTED_SCALE = 0.75f;
    private static final float UNSELECTED_ALPHA = 0.6f;
    private static final int MAX_ROTATION = 45;

    private boolean reflectionEnabled = false;
    private float reflectionRatio = 0.4f;
    private int reflectionGap = 20;

    private final Camera transformationCamera = new Camera();

    public FancyCoverFlow(Context context) {
        super(context);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setStaticTransformationsEnabled(true);
    }

    public boolean isReflectionEnabled() {
        return reflectionEnabled;
    }

    /**
     * @return height of the reflection as a share of the item's height
     */
    public float getReflectionRatio() {
        return reflectionRatio;
    }

    /**
     * @return gap in pixels between an item and its reflection
     */
    public int getReflectionGap() {
        return reflectionGap;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int coverFlowWidth = getWidth();
        int childWidth = child.getWidth();
        int childHeight = child.getHeight();
        if (coverFlowWidth == 0 || childWidth == 0) {
            return false;
        }
        float coverFlowCenter = coverFlowWidth / 2f;
        float childCenter = child.getLeft() + childWidth / 2f;
        // -1 one item width to the left of the centre, 1 to the right; clamped beyond that.
        float effect = (childCenter - coverFlowCenter) / childWidth;
        effect = Math.max(-1f, Math.min(1f, effect));
        float distance = Math.abs(effect);

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - UNSELECTED_ALPHA) * distance);

        Matrix imageMatrix = t.getMatrix();
        transformationCamera.save();
        transformationCamera.rotateY(-effect * MAX_ROTATION);
        transformationCamera.getMatrix(imageMatrix);
        transformationCamera.restore();
        // Rotate about the vertical centre line of the child.
        imageMatrix.preTranslate(-childWidth / 2f, -childHeight / 2f);
        imageMatrix.postTranslate(childWidth / 2f, childHeight / 2f);

        float scale = 1f - (1f - UNSELECTED_SCALE) * distance;
        imageMatrix.postScale(scale, scale, childWidth / 2f, childHeight / 2f);
        return true;
    }
}
