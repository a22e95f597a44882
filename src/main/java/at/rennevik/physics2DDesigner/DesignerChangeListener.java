package at.rennevik.physics2DDesigner;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A change listener used in the designer.
 */
final class DesignerChangeListener implements ChangeListener {
  private Designer designer;

  /**
   * Creates a listener.
   * @param designer The designer.
   */
  DesignerChangeListener(Designer designer) {
    this.designer = designer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void stateChanged(ChangeEvent event) {
    // Change events run action1400, the same handler that DesignerAction1400Listener uses.
    designer.action1400();
  }
}
