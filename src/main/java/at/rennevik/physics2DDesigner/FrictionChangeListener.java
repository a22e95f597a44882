/*
 * Passes every change of the friction slider to ElasticityFrictionPanel.applyChanges, which writes
 * both slider values into the material.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FrictionChangeListener implements ChangeListener {
    private ElasticityFrictionPanel panel;

    FrictionChangeListener(ElasticityFrictionPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        ElasticityFrictionPanel.applyChanges(panel);
    }
}
