/*
 * Passes every change event of its source to Node.applyChanges, for the Node given at
 * construction.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SliderChangeListener implements ChangeListener {
    private Node panel;

    SliderChangeListener(Node panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        Node.applyChanges(panel);
    }
}
