/*
 * Wraps one property of a body or of the world as a tree item. Equality by class and owner
 * identity lets a rebuilt tree match its old items. All canvas behaviour is either handed to the
 * owning body or switched off.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;

import at.rennevik.collision.util.Point2;

/**
 * A value of a body or of the world that the model tree shows under its owner: a body's
 * position, angle, velocity and material, the world's gravity. On the canvas a value stands for
 * its owner: a body's value is painted as the body, and no value is hit or dragged there. Values
 * of one kind and one owner are equal, so a rebuilt tree holds the same items.
 */
public abstract class Value<T> implements DesignElement {

    protected final T owner;

    protected Value(T owner) {
        this.owner = owner;
    }

    @Override
    public final boolean equals(Object o) {
        // The owner is compared by identity, so a Position and a Velocity of one body differ by
        // class, while two Velocity objects of that body are equal.
        return o != null && o.getClass() == getClass() && ((Value<?>) o).owner == owner;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, since equal values share one owner.
        return owner.hashCode();
    }

    @Override
    public final int getHoverMode(Painter g, Point2 p) {
        return -1;
    }

    @Override
    public final void paint(Painter g, Color fill, Color outline, boolean selected) {
        // Values owned by the world paint nothing.
        if (owner instanceof Context2) {
            ((Context2) owner).paint(g, fill, outline, selected);
        }
    }

    @Override
    public final void paintHighlight(Painter g, Color fill, Color outline) {
        if (owner instanceof Context2) {
            ((Context2) owner).paintHighlight(g, fill, outline);
        }
    }

    @Override
    public final int press(Painter g, Point2 p, Point2 snapped) {
        return -1;
    }

    @Override
    public final void startDrag(int order, Point2 p, Point2 snapped) {
    }

    @Override
    public final boolean isDragging() {
        return false;
    }

    @Override
    public final void dragTo(Point2 p) {
    }

    @Override
    public final boolean endDrag() {
        return false;
    }
}
