package at.rennevik.physics2DDesigner;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * A listener calling the {@link Designer#confirmExit()}
 * method before the program terminates.
 */
final class ExitOnCloseListener extends WindowAdapter {
  private Designer designer;
  private JFrame frame;

  /**
   * Creates a listener for a designer.
   * @param designer The designer.
   * @param frame The frame.
   */
  ExitOnCloseListener(Designer designer, JFrame frame) {
    this.designer = designer;
    this.frame = frame;
  }

  /**
   * Calls the {@link Designer#confirmExit()} method.
   * @param e The event.
   */
  @Override
  public final void windowClosing(WindowEvent e) {
    // The window closes only when confirmExit returns true; otherwise it stays open. The frame is
    // disposed before the program exits with status 0.
    if (designer.confirmExit()) {
      frame.dispose();
      System.exit(0);
    }
  }
}
