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
   * @param d The designer.
   * @param f The frame.
   */
  ExitOnCloseListener(Designer d, JFrame f) {
    designer = d;
    frame = f;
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
