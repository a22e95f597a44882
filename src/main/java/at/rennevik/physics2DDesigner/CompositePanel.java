/*
 * Shows and edits the composite of the world on the canvas. update finds or creates the world's
 * DesignComposite and drops bodies deleted since. It then rebuilds the panel's content around an
 * ObjectListPanel for that composite and the world's bodies.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.util.Vector;

/**
 * The composite of the world shown on the canvas, in an ObjectListPanel: a toggle for each body
 * puts the body's shape into the world's DesignComposite or takes it out. A world gets its
 * composite, in its option set, when the panel first shows it.
 */
final class CompositePanel extends CollapsiblePanel {

    CompositePanel(CollapsiblePanelContainer parent) {
        super(parent, SideBar.NORMAL_COLOR, SideBar.HOVER_COLOR);
        titleLabel.setText("Composite");
        contentPanel.setLayout(new BorderLayout());
    }

    /**
     * Shows the composite of the world on the canvas, with a row for each of its bodies; bodies
     * deleted since are taken out of it.
     */
    void update() {
        DesignWorld world = parent.getContext().getModel();
        DesignComposite composite = null;
        Vector items = world.getShapes().getItems();
        // Only the first DesignComposite among the world's shapes is used; the loop stops as soon
        // as one is found.
        for (int i = 0; i < items.size() && composite == null; i++) {
            if (items.get(i) instanceof DesignComposite) {
                composite = (DesignComposite) items.get(i);
            }
        }
        if (composite == null) {
            composite = new DesignComposite(new Vector());
            world.getShapes().add(composite);
        }
        Vector bodies = new Vector();
        for (int i = 0; i < world.getBodyInfoCount(); i++) {
            bodies.add(world.getBody(i));
        }
        // retain compares against the bodies gathered just above, so a body deleted from the world
        // leaves the composite before the composite is shown.
        composite.retain(bodies);
        contentPanel.removeAll();
        contentPanel.add(new ObjectListPanel(composite, bodies, world));
        // revalidate makes Swing lay out the replaced content.
        contentPanel.revalidate();
    }
}
