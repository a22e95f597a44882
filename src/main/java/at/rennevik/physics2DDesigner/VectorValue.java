/*
 * Base for values read and written as one Point2; getVector hands out a copy, so the model changes
 * only through setVector.
 */
package at.rennevik.physics2DDesigner;

import at.rennevik.collision.util.Point2;

/**
 * A value that is an x/y vector in model units: a body's position or velocity, the world's
 * gravity; edited by PointEditor.
 */
public abstract class VectorValue<T> extends Value<T> {

    protected VectorValue(T owner) {
        super(owner);
    }

    /**
     * Returns a copy of the vector.
     */
    public abstract Point2 getVector();

    public abstract void setVector(Point2 v);
}
