/*
 * Passes every change of the elasticity slider to ElasticityFrictionPanel.applyChanges, for the
 * panel given at construction.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ElasticityChangeListener implements ChangeListener {
    private ElasticityFrictionPanel panel;

    ElasticityChangeListener(ElasticityFrictionPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        ElasticityFrictionPanel.applyChanges(panel);
    }
}
