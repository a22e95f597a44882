package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener resetting the settings.
 */
final class SettingsResetListener implements ActionListener {
  private SettingsPanel owner;

  /**
   * Creates a new listener.
   * @param panel The settings panel.
   */
  SettingsResetListener(SettingsPanel panel) {
    owner = panel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void actionPerformed(ActionEvent evt) {
    // Reset comes first so that the refresh shows the reset values.
    owner.reset();
    owner.refresh();
  }
}
