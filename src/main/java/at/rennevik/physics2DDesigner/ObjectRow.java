/*
 * Shows one body as a toggle in a composite's list. A click adds the body to the composite or
 * removes it, according to the toggle's new state, and then tells the canvas of the enclosing
 * SideBar that the model changed. The element must be a Context2 and the composite a
 * DesignComposite, or the constructor's casts fail.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import at.rennevik.collision.CompositeShape;

/**
 * A row of ObjectListPanel: a toggle, named by the body's number, that puts the body into the
 * composite or takes it out, one undo step of the side bar's canvas.
 */
public class ObjectRow extends JPanel implements ActionListener {

    private DesignComposite composite;
    private DesignElement element;
    private JToggleButton toggle;

    public ObjectRow(CompositeShape composite, DesignElement element, DiagramModel context) {
        super(new BorderLayout());
        this.composite = (DesignComposite) composite;
        this.element = element;
        toggle = new JToggleButton(String.valueOf(((Context2) element).number));
        toggle.setToolTipText(element.toString());
        toggle.setMargin(new Insets(0, 0, 0, 0));
        toggle.addActionListener(this);
        add(toggle);
    }

    /**
     * @param value whether the element belongs to the composite
     */
    public void setValue(boolean value) {
        // Setting the selection fires no ActionEvent, so this changes the display without touching
        // the composite.
        toggle.setSelected(value);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (toggle.isSelected()) {
            composite.add(element);
        } else {
            composite.remove(element);
        }
        ((SideBar) SwingUtilities.getAncestorOfClass(SideBar.class, this)).getContext()
                .modelChanged();
    }
}
