/*
 * Draws a ruler strip beside a zoom view, placing ticks at round model distances worked out from
 * the scale and translation of a shared view transform; every fifth tick is labelled and the tick
 * at the model origin is red.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public final class RulerPanel extends JComponent
{

	/**
	 * Must be assigned before the first paint; ZoomPanel hands in its own view transform, so its
	 * in-place changes show here.
	 */
	AffineTransform transform;

	private int orientation;

	/**
	 * Creates a new Ruler object.
	 */
	public RulerPanel(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Returns the preferredSize.
	 * 
	 * @return Dimension
	 */
	@Override
	public final Dimension getPreferredSize() {
		if (orientation == SwingConstants.HORIZONTAL)
			return new Dimension(100, 40);
		else
			return new Dimension(40, 100);
	}

	@Override
	public final void paint(Graphics g) {
		if (g != null) {
			Painter graphics = new Painter((Graphics2D) g);
			// Example: scale 0.5 gives dScale 0.301, so base becomes 1, baseScale -0.699 and s is
			// 10^1.699, about 50 pixels per tick, each tick worth 100 model units; s stays within
			// [10, 100) pixels.
			float dScale = (float) Math.log10((1.0 / (orientation == SwingConstants.HORIZONTAL ? transform
					.getScaleX() : transform.getScaleY())));
			float baseScale = dScale - ((int) dScale);
			int base = (int) dScale;
			if (baseScale > 0) {
				base++;
				baseScale -= 1;
			}

			double s = Math.pow(10, (-baseScale) + 1);

			int ofs;
			if (orientation == SwingConstants.HORIZONTAL)
				ofs = (int) (40 + transform.getTranslateX());
			else
				ofs = (int) (transform.getTranslateY());

			graphics.setColor(Color.white);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			graphics.setColor(Color.black);
			// Starts at the tick nearest pixel 0: ofs 125 with s 10 gives count -13 and a first
			// pos of -5.
			int count = -((int) ((ofs / s) + 0.5));
			int limit = (orientation == SwingConstants.HORIZONTAL ? getWidth()
					: getHeight());
			for (double pos = ofs + (count * s); pos < limit; pos += s, count++) {
				if (count == 0)
					graphics.setColor(Color.red);
				else
					graphics.setColor(Color.black);

				int ipos = (int) pos;

				int l = 10;
				if ((count % 5) == 0) {
					l = 20;
				}
				if ((count % 10) == 0) {
					l = 40;
				}

				if (orientation == SwingConstants.HORIZONTAL)
					graphics.drawLine(ipos, 0, ipos, l);
				else
					graphics.drawLine(0, ipos, l, ipos);
				if ((count % 5) == 0) {
					String stringpos = String.valueOf(Math.pow(10, base + 1)
							* count);
					if (orientation == SwingConstants.HORIZONTAL)
						graphics.drawString(stringpos, ipos + 5, 40);
					else
						graphics.drawString(stringpos, 10, ipos - 5);
				}
			}
		}
	}
}
