package at.rennevik.physics2DDesigner;

import javax.swing.JPanel;

import at.rennevik.collision.CompositeShape;

/**
 * A row of ObjectListPanel: whether one element belongs to a composite.
 */
public class ObjectRow extends JPanel {

    public ObjectRow(CompositeShape composite, Element element, DiagramModel context) {
    }

    /**
     * @param value whether the element belongs to the composite
     */
    public void setValue(boolean value) {
    }
}
