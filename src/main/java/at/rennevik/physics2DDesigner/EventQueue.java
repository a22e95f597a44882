package at.rennevik.physics2DDesigner;

/**
 * The tree's editor of bodies (Context2).
 */
public final class EventQueue extends PropertyPanel {

    public EventQueue(DesignCanvas context) {
        super(context);
    }

    @Override
    protected final void refreshFromModel() {
    }
}
