package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to Node.applyBodies for the target node, the same call as
 * DocumentChangeListener.
 */
final class SelectionChangeListener implements ChangeListener {

    private Node target;

    SelectionChangeListener(Node target) {
        this.target = target;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        Node.applyBodies(target);
    }
}
