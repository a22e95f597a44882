/*
 * Reuses PointEditor but restricts setModel to Force values, so it edits only gravity.
 */
package at.rennevik.physics2DDesigner;

/**
 * The tree's editor of forces: the world's gravity, in pixels per second squared.
 */
public final class ForceEditor extends PointEditor {

    public ForceEditor(DesignCanvas context) {
        super(context, Force.class);
    }
}
