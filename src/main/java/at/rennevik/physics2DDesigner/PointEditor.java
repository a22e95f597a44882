package at.rennevik.physics2DDesigner;

/**
 * The tree's editor of points.
 */
public final class PointEditor extends PropertyPanel {

    public PointEditor(DesignCanvas context) {
        super(context);
    }

    @Override
    protected final void refreshFromModel() {
    }
}
