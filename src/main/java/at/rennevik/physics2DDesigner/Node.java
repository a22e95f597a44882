package at.rennevik.physics2DDesigner;

/**
 * The tree's editor of rotation boxes (RotationConstraint).
 */
public final class Node extends PropertyPanel {

    public Node(DesignCanvas context) {
        super(context);
    }

    @Override
    protected final void refreshFromModel() {
    }

    /**
     * Applies a slider change.
     */
    static void applyChanges(Node panel) {
    }

    /**
     * Applies a text or selection change.
     */
    static void access$100(Node panel) {
    }
}
