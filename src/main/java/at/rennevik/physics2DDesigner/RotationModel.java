/*
 * Lets the tree's Node editor pick the two bodies and the angle range of a rotation box without
 * depending on its class; a null body stands for the world.
 */
package at.rennevik.physics2DDesigner;

/**
 * An element that keeps the angle of one body relative to another within a range, as the tree's
 * Node editor edits it: a rotation box (RotationConstraint). Angles are 2^24 per radian.
 */
public interface RotationModel extends DesignElement {

    /**
     * Returns the body that is turned, or null for the world.
     */
    Context2 getFirstBody();

    /**
     * Returns the body it turns against, or null for the world.
     */
    Context2 getSecondBody();

    void setBodies(Context2 first, Context2 second);

    int getMinAngle();

    int getMaxAngle();

    /**
     * @param min the least angle, at most max
     * @param max the greatest angle
     */
    void setRange(int min, int max);
}
