/*
 * Binds one palette button to its shape: each click hands that shape, with its icon and label, to
 * Designer.selectShape.
 */
package at.rennevik.physics2DDesigner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * An action listener for the buttons of the shape palette.
 */
final class ShapeButtonListener implements ActionListener {
    private Designer designer;
    private DesignShape shape;
    private ImageIcon icon;
    private String label;

    /**
     * Creates a new listener for a designer.
     * @param designer The designer.
     * @param shape    The palette shape.
     * @param icon     The shape's icon.
     * @param label    The shape's name.
     */
    ShapeButtonListener(Designer designer, DesignShape shape, ImageIcon icon, String label) {
        this.designer = designer;
        this.shape = shape;
        this.icon = icon;
        this.label = label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // The same three values go out on every click; nothing here changes after construction.
        designer.selectShape(shape, icon, label);
    }
}
