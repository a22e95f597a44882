package at.rennevik.physics2DDesigner;

import java.awt.Dimension;

import at.rennevik.collision.CompositeShape;

final class ObjectListButton extends ObjectRow {
	/**
	 * Creates a new ObjectListButton object.
	 */
	ObjectListButton(ObjectListPanel p, CompositeShape model, DesignElement elem,
			DiagramModel context) {
		super(model, elem, context);
	}

	/**
	 * Returns the maximumSize.
	 * 
	 * @return Dimension
	 */
	@Override
	public final Dimension getMaximumSize() {
		// BoxLayout stretches a child only up to its maximum size, so this keeps each row at 24 ×
		// 24.
		return new Dimension(24, 24);
	}
}
