package cn.elreza.widgets;

import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 弧线平移动画: moves a view from (fromX, fromY) to (toX, toY), all absolute pixel offsets, along
 * a quadratic Bezier curve whose control point is (fromX, toY). The view first heads
 * vertically and then bends towards the target, like a thrown coin.
 */
public class ArcTranslateAnimation extends Animation {

    private final PointF start;
    private final PointF control;
    private final PointF end;

    public ArcTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        start = new PointF(fromXDelta, fromYDelta);
        end = new PointF(toXDelta, toYDelta);
        control = new PointF(fromXDelta, toYDelta);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float dx = bezier(interpolatedTime, start.x, control.x, end.x);
        float dy = bezier(interpolatedTime, start.y, control.y, end.y);
        t.getMatrix().setTranslate(dx, dy);
    }

    /**
     * B(t) = (1 - t)^2 * p0 + 2t(1 - t) * p1 + t^2 * p2
     */
    private static float bezier(float t, float p0, float p1, float p2) {
        float u = 1 - t;
        return u * u * p0 + 2 * t * u * p1 + t * t * p2;
    }
}
