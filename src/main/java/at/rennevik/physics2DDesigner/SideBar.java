/*
 * Stacks the designer's panels in one fixed-width container and keeps them in step with the
 * canvas. Each mouse release or click on the canvas, and each new world, runs update, which asks
 * the parameter, event, image, composite and vertex panels to reload. As the vertex editor's
 * DesignModel, it forwards each shape edit to the canvas's world and sets shapeChanged.
 * VertexPanel turns that flag into one recorded change when its mouse button comes up.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The designer's side bar: the grid, run, damping, event, image, composite and vertex panels, one
 * of them expanded at a time. The panels work on the world the canvas shows and on its
 * selection; the side bar shows them again after each click or drag on the canvas and when the
 * Designer gives the canvas another world. As the vertex editor's DesignModel it passes changes on
 * to the world the canvas shows; they are one undo step when the editor's mouse button is let go.
 */
final class SideBar extends CollapsiblePanelContainer implements DesignModel {

    static final Color NORMAL_COLOR = new Color(225, 228, 235);
    static final Color HOVER_COLOR = new Color(200, 212, 235);
    /**
     * The width of the side bar, whichever panel is expanded.
     */
    private static final int WIDTH = 330;

    private ParameterPanel parameters;
    private OptionsPanel event;
    private PropertyEditor image;
    private CompositePanel composite;
    private VertexPanel vertices;
    /**
     * Whether the vertex editor has changed the selected body's shape since its mouse button was
     * last let go.
     */
    boolean shapeChanged;

    SideBar(Designer designer, DesignWorld world) {
        super(world, designer.canvas);
        // Height 0 leaves the height to the layout; only the width is fixed.
        setPreferredSize(new Dimension(WIDTH, 0));
        SettingsPanel settings = new SettingsPanel(this);
        addItem(settings);
        addItem(new CommandPanel(this, designer));
        addItem(parameters = new ParameterPanel(this));
        addItem(event = new OptionsPanel(this));
        addItem(image = new PropertyEditor(this));
        addItem(composite = new CompositePanel(this));
        addItem(vertices = new VertexPanel(this, designer));
        setSelectedItem(settings);
        designer.canvas.canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                update();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                update();
            }
        });
        // Runs once, so the panels show the initial world before any mouse event.
        update();
    }

    /**
     * Shows the panels for a new world.
     */
    @Override
    public void setModel(DesignModel model) {
        super.setModel(model);
        update();
    }

    /**
     * Shows the world on the canvas and its selection in the panels.
     */
    void update() {
        // The grid and command panels are not reloaded here.
        parameters.update();
        event.update();
        image.update();
        composite.update();
        vertices.update();
    }

    @Override
    public void notifyChanged() {
        getContext().getModel().notifyChanged();
        // Set after the notice is forwarded; VertexPanel clears it, so several edits in one drag
        // become one undo step.
        shapeChanged = true;
    }
}
