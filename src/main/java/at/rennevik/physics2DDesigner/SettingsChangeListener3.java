package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A change listener refreshing the settings panel.
 */
final class SettingsChangeListener3 implements ChangeListener {
  private SettingsPanel owner;

  /**
   * Creates a new listener.
   * @param panel The settings panel.
   */
  SettingsChangeListener3(SettingsPanel panel) {
    owner = panel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void stateChanged(ChangeEvent evt) {
    // Every state change refreshes the panel; the event details are not used.
    owner.refresh();
  }
}
