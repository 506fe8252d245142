/*
 * Holds up to two pointers for ClipImageView's gestures: points are positions from the latest
 * touch event, originPoints those from the one before, and a null slot means no finger is tracked
 * there. difference returns b minus a, or null if either is missing.
 */
package cn.elreza.clip.image;

import cn.elreza.ko.log.Logger;

public class TouchPoints {
    private static final Logger logger = Logger.getLogger(TouchPoints.class);
    private final int capacity = 2;

    final Vector2D[] originPoints;
    final Vector2D[] points;

    public TouchPoints() {
        this.points = new Vector2D[capacity];
        this.originPoints = new Vector2D[capacity];
    }

    static Vector2D difference(Vector2D a, Vector2D b) {
        if (a != null && b != null)
            return Vector2D.subtract(b, a);
        return null;
    }

    public final int countPoints() {
        int count = 0;
        for (int i = 0; i < this.points.length; i++) {
            if (this.points[i] != null)
                ++count;
        }

        return count;
    }
}
