package at.rennevik.physics2DDesigner;

/**
 * The tree's editor of velocities.
 */
public final class VelocityEditor extends PropertyPanel {

    public VelocityEditor(DesignCanvas context) {
        super(context);
    }

    @Override
    protected final void refreshFromModel() {
    }
}
