package at.rennevik.physics2DDesigner;

/**
 * The tree's editor of springs.
 */
public final class CircleEditor extends PropertyPanel {

    public CircleEditor(DesignCanvas context) {
        super(context);
    }

    @Override
    protected final void refreshFromModel() {
    }
}
