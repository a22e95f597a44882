/*
 * Passes every change event of its source to ParameterPanel.applyChanges, for the ParameterPanel
 * given at construction.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ParameterChangeListener implements ChangeListener {
    private ParameterPanel panel;

    ParameterChangeListener(ParameterPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        ParameterPanel.applyChanges(panel);
    }
}
