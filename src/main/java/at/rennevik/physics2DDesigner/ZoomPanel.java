/*
 * Shows a zoomable, pannable view in which one AffineTransform maps model coordinates to screen
 * pixels; it is shared by reference with both rulers, while a ZoomCanvas paints underlay, image
 * and overlay into a back buffer. Dragging pans, the wheel zooms about the panel centre, and each
 * change repaints canvas and rulers at once. Engine coordinates are fixed point, 4096 engine units
 * to one model unit. The transform is changed in place so the rulers keep seeing it; copyViewFrom
 * alone swaps the object and rewires both rulers.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import at.rennevik.collision.util.Point2;

public class ZoomPanel extends JPanel implements ComponentListener,
		MouseListener, MouseMotionListener, MouseWheelListener {
	/**
	 * Maps engine fixed-point units to model units: 4096 engine units make one model unit.
	 */
	final public static AffineTransform UNIT_SCALE = AffineTransform
			.getScaleInstance(1 / 4096.0, 1 / 4096.0);
	final static private AffineTransform IDENTITY_TRANSFORM = new AffineTransform();
	/**
	 * Static, so every ZoomPanel shares one display state and setStep affects all of them.
	 */
	protected static DisplayState displayState = new DisplayState();
	/**
	 * Created anew and filled white on each resize to a real size, then drawn by ZoomCanvas; null
	 * until then.
	 */
	protected BufferedImage backBuffer;
	protected boolean sized = false;
	private boolean dragging = false;
	private int dragStartX = 0;
	private int dragStartY = 0;
	private BufferedImage image = null;
	private int imageX = 0;
	private int imageY = 0;
	/**
	 * Mutated in place by pan, zoom and drag so the rulers holding this reference stay in step.
	 */
	AffineTransform transform = new AffineTransform(IDENTITY_TRANSFORM);
	private RulerPanel horizontalRuler;
	private RulerPanel verticalRuler;
	protected JPanel canvas;

	public ZoomPanel(boolean rulersVisible, boolean addMouseListener) {
		setLayout(new BorderLayout());
		addComponentListener(this);

		horizontalRuler = new RulerPanel(SwingConstants.HORIZONTAL);
		horizontalRuler.transform = transform;
		horizontalRuler.setVisible(rulersVisible);
		verticalRuler = new RulerPanel(SwingConstants.VERTICAL);
		verticalRuler.transform = transform;
		verticalRuler.setVisible(rulersVisible);

		add(horizontalRuler, BorderLayout.NORTH);
		add(verticalRuler, BorderLayout.WEST);

		canvas = new ZoomCanvas(this);
		add(canvas, BorderLayout.CENTER);

		if (addMouseListener) {
			canvas.addMouseListener(this);
			canvas.addMouseMotionListener(this);
			canvas.addMouseWheelListener(this);
		}
	}

	public static void setStep(float value, boolean mainStep) {
		// Converts to fixed point: 0.5 becomes 2048, with any fraction truncated.
		displayState.setStep((int) (value * 4096f), mainStep);
	}

	/**
	 * Converts a mouse/screen coordinate into fixed point coordinates of the
	 * engine
	 *
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	protected final Point2 screenToModel(int x, int y) {
		Point2D srcPoint = new Point2D.Double(x, y);
		Point2D dstPoint = new Point2D.Double(0, 0);
		Point2 result = null;
		try {
			// Example: zoom 2 centred at (100, 100) maps screen (110, 100) to model (5, 0), stored
			// as (20480, 0); a zero scale cannot be inverted and yields a default Point2.
			transform.inverseTransform(srcPoint, dstPoint);
			result = new Point2((int) (4096f * (float) dstPoint.getX()),
					(int) (4096f * (float) dstPoint.getY()));
		} catch (NoninvertibleTransformException ex) {
			ex.printStackTrace();
			result = new Point2();
		}
		return result;
	}

	public final void repaintAll() {
		// Paints at once through getGraphics instead of queuing a repaint; both paint methods
		// tolerate the null Graphics returned when a component is not displayable.
		canvas.paint(canvas.getGraphics());

		if (horizontalRuler.isVisible()) {
			horizontalRuler.paint(horizontalRuler.getGraphics());
			verticalRuler.paint(verticalRuler.getGraphics());
		}

	}

	public final void setZoom(double zoom) {
		// Replaces the whole transform, discarding any pan, and puts the model origin at the panel
		// centre; integer division drops half a pixel on odd sizes.
		transform.setToScale(zoom, zoom);
		transform.preConcatenate(AffineTransform.getTranslateInstance(
				getWidth() / 2, getHeight() / 2));
		repaintAll();
	}

	public final void pan(double dx, double dy) {
		// Pre-concatenating applies the shift after the view transform, so dx and dy are in screen
		// pixels.
		transform.preConcatenate(AffineTransform.getTranslateInstance(dx, dy));
		repaintAll();
	}

	public final void copyViewFrom(ZoomPanel p) {
		// After this both panels share one transform object, so panning or zooming either one
		// moves both views.
		transform = p.transform;
		horizontalRuler.transform = transform;
		verticalRuler.transform = transform;
		repaintAll();
	}

	public void paintOverlay(Painter painter) {

	}

	protected final void applyTransform(Graphics2D graphics) {
		// Engine coordinates are first scaled by 1/4096 into model units, then mapped to the
		// screen.
		graphics.transform(transform);
		graphics.transform(UNIT_SCALE);
	}

	public final void setImage(BufferedImage in, int x, int y) {
		imageX = x;
		imageY = y;
		image = in;
		// A null image shows none.
		if (image != null)
			image.setAccelerationPriority(0.8f);
	}

	public final void setRulersVisible(boolean value) {
		horizontalRuler.setVisible(value);
		verticalRuler.setVisible(value);
	}

	protected final Point2D screenToWorld(int x, int y) {

		Point2D srcPoint = new Point2D.Double(x, y);
		Point2D dstPoint = new Point2D.Double(0, 0);
		Point2D xDstPoint = new Point2D.Double(0, 0);
		try {
			transform.inverseTransform(srcPoint, dstPoint);
			// Scaling back by 4096 gives engine units as unrounded doubles, the values
			// screenToModel truncates; if inversion fails the screen point is returned unchanged.
			UNIT_SCALE.inverseTransform(dstPoint, xDstPoint);
			srcPoint = xDstPoint;
		} catch (NoninvertibleTransformException ex) {
			ex.printStackTrace();
		}
		return srcPoint;
	}

	public final void zoomCentered(double factor) {
		// Shifts the centre to the origin, scales, then shifts back, so the point at the panel
		// centre stays put: with factor 2 and width 800, x 500 goes to 600 and x 400 stays 400.
		transform.preConcatenate(AffineTransform.getTranslateInstance(
				-getWidth() / 2, -getHeight() / 2));
		transform.preConcatenate(AffineTransform.getScaleInstance(factor, factor));
		transform.preConcatenate(AffineTransform.getTranslateInstance(
				getWidth() / 2, getHeight() / 2));
		repaintAll();
	}

	public void paintUnderlay(Painter g) {

	}

	/**
	 * Draws at imageX and imageY under whatever transform the painter carries; ZoomCanvas sets the
	 * view transform first.
	 */
	public final void paintImage(Painter g) {
		if (image != null)
			g.drawImage(image, imageX, imageY, this);
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Invoked when the component's size changes.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		// The origin is centred only on the first resize to a real size, so later resizes keep the
		// user's pan.
		if (!sized && getWidth() > 0 && getHeight() > 0) {
			transform.preConcatenate(AffineTransform.getTranslateInstance(
					getWidth() / 2, getHeight() / 2));
			sized = true;
		}
		if (getWidth() > 0 && getHeight() > 0) {
			// Any earlier buffer content is dropped; the new buffer starts white and is refilled
			// by repaintAll.
			backBuffer = getGraphicsConfiguration().createCompatibleImage(
					getWidth(), getHeight());
			backBuffer.setAccelerationPriority(0.9f);
			Graphics g = backBuffer.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.dispose();
			repaintAll();
		}
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Invoked when the mouse button has been clicked (pressed and released) on
	 * a component.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (dragging) {
			// Pans by the movement since the last event, then resets the start so each step is
			// applied only once.
			transform.preConcatenate(AffineTransform.getTranslateInstance(e
					.getX()
					- dragStartX, e.getY() - dragStartY));
			dragStartX = e.getX();
			dragStartY = e.getY();
			repaintAll();
		}
	}

	/**
	 * Invoked when the mouse enters a component.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Invoked when the mouse exits a component.
	 */
	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Invoked when the mouse has been moved on a component (with no buttons
	 * down).
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Any mouse button starts a drag.
		dragging = true;
		dragStartX = e.getX();
		dragStartY = e.getY();
	}

	/**
	 * Invoked when a mouse button has been released on a component.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		dragging = false;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// A rotation of 1 gives factor 1/1.1, about 0.909, and -2 gives 1.21; the zoom then pivots
		// on the panel centre as in zoomCentered.
		double factor = Math.pow(1.1, -e.getWheelRotation());
		transform.preConcatenate(AffineTransform.getTranslateInstance(
				-getWidth() / 2, -getHeight() / 2));
		transform.preConcatenate(AffineTransform
				.getScaleInstance(factor, factor));
		transform.preConcatenate(AffineTransform.getTranslateInstance(
				getWidth() / 2, getHeight() / 2));
		repaintAll();
	}
}
