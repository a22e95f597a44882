/*
 * Ties PointEditor to Velocity items, so the tree edits a body's starting velocity.
 */
package at.rennevik.physics2DDesigner;

/**
 * The tree's editor of velocities: the velocity a body starts with, in pixels per second.
 */
public final class VelocityEditor extends PointEditor {

    public VelocityEditor(DesignCanvas context) {
        super(context, Velocity.class);
    }
}
