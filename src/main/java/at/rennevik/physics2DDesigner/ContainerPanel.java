/*
 * Panel that holds a Diagram for subclasses to use; the diagram can be replaced after
 * construction.
 */
package at.rennevik.physics2DDesigner;

import javax.swing.JPanel;

public class ContainerPanel extends JPanel {
    protected Diagram diagram;

    public ContainerPanel(Diagram diagram) {
        this.diagram = diagram;
    }

    public final void setDiagram(Diagram diagram) {
        this.diagram = diagram;
    }
}
