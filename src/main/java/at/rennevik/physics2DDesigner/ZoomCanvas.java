package at.rennevik.physics2DDesigner;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Draws the owner's content into the owner's back buffer, then copies that buffer to the screen.
 */
final class ZoomCanvas extends JPanel {

	private ZoomPanel owner;

	ZoomCanvas(ZoomPanel owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Paint the canvas in to the off screen buffer and draw the image to the
	 * screen
	 */
	@Override
	public final void paint(Graphics g) {

		System.nanoTime();

		// Nothing is drawn until the first resize has created the buffer.
		if (owner.backBuffer != null) {
			Graphics bbg = owner.backBuffer.getGraphics();
			if (bbg != null) {
				Painter backBufferGraphics = new Painter((Graphics2D) bbg);
				// The underlay is drawn first in device pixels, then the image under the view
				// transform, then the overlay under UNIT_SCALE.
				owner.paintUnderlay(backBufferGraphics);
				backBufferGraphics.setTransform(owner.transform);
				owner.paintImage(backBufferGraphics);
				backBufferGraphics.setTransform(ZoomPanel.UNIT_SCALE);
				owner.paintOverlay(backBufferGraphics);
				bbg.dispose();
			}

			if (g != null) {
				g.drawImage(owner.backBuffer, 0, 0, this);
			}
			System.nanoTime();
		}
	}

	/**
	 * Draws the off screen buffer without repainting its content
	 */
	@Override
	public final void update(Graphics g) {
		// Only copies the buffer, so a plain update does not redraw the content.
		if (g != null && owner.backBuffer != null) {
			// draw the image to the current screen device
			g.drawImage(owner.backBuffer, 0, 0, this);
		}
	}
}
