package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to Node.applyBodies for the target node; the event itself is ignored.
 */
final class DocumentChangeListener implements ChangeListener {

    private Node target;

    DocumentChangeListener(Node target) {
        this.target = target;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        Node.applyBodies(target);
    }
}
