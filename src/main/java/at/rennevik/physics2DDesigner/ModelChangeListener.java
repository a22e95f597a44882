package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to OptionsPanel.applyChanges for the owning panel; the event itself is
 * ignored.
 */
final class ModelChangeListener implements ChangeListener {

    private OptionsPanel owner;

    ModelChangeListener(OptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        OptionsPanel.applyChanges(owner);
    }
}
