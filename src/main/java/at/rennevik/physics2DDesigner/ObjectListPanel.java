package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import at.rennevik.collision.CompositeShape;

public final class ObjectListPanel extends JPanel
{

	private JPanel contentPanel;

	private CompositeShape model;

	/**
	 * Creates a new ObjectListPanel object.
	 */
	public ObjectListPanel(final CompositeShape model,
			final Vector connectedItems, final DiagramModel context) {
		this.model = model;
		rebuild(connectedItems, context);
	}

	/**
	 * Replaces every child on each call, so it serves for both first build and refresh.
	 */
	private void rebuild(final Vector v, final DiagramModel context) {
		setLayout(new BorderLayout());

		removeAll();

		contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		for (int i = 0; i < v.size(); i++) {
			// add a row for every element that is not a composite itself
			DesignElement elem = (DesignElement) v.get(i);
			// Composite elements get no row.
			if (!(elem instanceof CompositeShape)) {

				ObjectRow comp;
				comp = new ObjectListButton(this, model, elem, context);
				// model must be a DesignComposite, and every entry of v a DesignElement, or the
				// cast fails.
				comp.setValue(((DesignComposite) model).getValue(elem));
				contentPanel.add(comp);
			}
		}
		add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Removes parts that are no longer in the context and rebuilds the list.
	 */
	public final void refresh(DiagramModel context) {
		Vector v = context.getElements();
		// Walks backwards so removing a part does not shift the indices still to be visited.
		for (int i = model.getPartCount() - 1; i >= 0; i--) {
			if (!v.contains(model.getPart(i)))
				((DesignComposite) model).remove((Element) model.getPart(i));
		}
		rebuild(v, context);
		// Needed after removeAll and add so the new rows are laid out.
		validate();
		repaint();
	}
}
