package at.rennevik.physics2DDesigner;

/**
 * The tree's editor of forces.
 */
public final class ForceEditor extends PropertyPanel {

    public ForceEditor(DesignCanvas context) {
        super(context);
    }

    @Override
    protected final void refreshFromModel() {
    }
}
