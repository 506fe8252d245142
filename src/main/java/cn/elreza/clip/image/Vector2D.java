/*
 * Mutable two-dimensional float vector used for touch positions and the image offset. set and
 * copyFrom overwrite this instance and return it for chaining, while subtract builds a new vector.
 * The fields are package-visible, so classes in this package change them directly.
 */
package cn.elreza.clip.image;

public final class Vector2D {
    float x, y;


    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D(Vector2D v) {
        this.x = v.x;
        this.y = v.y;
    }

    public static Vector2D subtract(Vector2D v1, Vector2D v2) {
        return new Vector2D(v1.x - v2.x, v1.y - v2.y);
    }

    public final float length() {
        return (float) Math.sqrt((this.x * this.x) + (this.y * this.y));
    }

    public final Vector2D set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public final Vector2D copyFrom(Vector2D v) {
        this.x = v.x;
        this.y = v.y;
        return this;
    }


    @Override
    public final String toString() {
        return String.format("(%.4f, %.4f)", this.x, this.y);
    }
}
