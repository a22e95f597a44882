package at.rennevik.physics2DDesigner;

import java.awt.Dimension;

/**
 * Panel which takes no space until its content is set.
 */
final class PlaceholderPanel extends ContainerPanel {

    PlaceholderPanel(DesignerView gui, Diagram diagram) {
        // Both arguments are ignored; the superclass is given null.
        super(null);
    }

    @Override
    public final Dimension getPreferredSize() {
        // Takes no space until diagram is set, then asks for 80 by 80.
        return diagram == null ? new Dimension(0, 0) : new Dimension(80, 80);
    }
}
