package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener used in the designer.
 */
final class DesignerAction1300Listener implements ActionListener {
  private Designer designer;

  /**
   * Creates a listener.
   * @param designer The designer.
   */
  DesignerAction1300Listener(Designer designer) {
    this.designer = designer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void actionPerformed(ActionEvent event) {
    // Every action is forwarded to action1300; the event details are not used.
    designer.action1300();
  }
}
