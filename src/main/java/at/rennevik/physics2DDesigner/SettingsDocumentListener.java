package at.rennevik.physics2DDesigner;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener refreshing the settings panel.
 */
final class SettingsDocumentListener implements DocumentListener {
  private SettingsPanel owner;

  /**
   * Creates a new listener.
   * @param panel The settings panel.
   */
  SettingsDocumentListener(SettingsPanel panel) {
    owner = panel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void changedUpdate(DocumentEvent evt) {
    // All three document events refresh the panel, so inserts, deletions and attribute changes are
    // handled alike.
    owner.refresh();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void insertUpdate(DocumentEvent evt) {
    owner.refresh();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void removeUpdate(DocumentEvent evt) {
    owner.refresh();
  }
}
