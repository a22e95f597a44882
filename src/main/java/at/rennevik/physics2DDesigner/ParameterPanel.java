/*
 * Shows and edits the world's linear and angular damping. update loads the world's fixed-point
 * values into the spinners as fractions while loading is set. applyChanges writes both spinners
 * back, skips while loading is set, and reports the model changed.
 */
package at.rennevik.physics2DDesigner;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The parameters of the world's simulation: the part of each body's velocity and of its
 * rotation taken off every step (0 keeps it, 1 stops it).
 */
public final class ParameterPanel extends CollapsiblePanel {

    private JSpinner dampingSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1.0, 0.01));
    private JSpinner turnSpinner = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 1.0, 0.01));
    /**
     * True while the spinners show a world's values, which are not to be applied back.
     */
    private boolean loading = false;

    public ParameterPanel(CollapsiblePanelContainer parent) {
        super(parent, SideBar.NORMAL_COLOR, SideBar.HOVER_COLOR);
        titleLabel.setText("Damping");
        contentPanel.setLayout(new GridLayout(2, 2));
        contentPanel.add(new JLabel("Velocity"));
        contentPanel.add(dampingSpinner);
        contentPanel.add(new JLabel("Rotation"));
        contentPanel.add(turnSpinner);
        dampingSpinner.addChangeListener(new ParameterChangeListener(this));
        turnSpinner.addChangeListener(new ParameterChangeListener(this));
    }

    /**
     * Sets the world's damping to the spinners' values, one undo step.
     */
    static void applyChanges(ParameterPanel panel) {
        // update sets loading, so the change events fired by its setValue calls neither write the
        // values straight back nor record an undo step.
        if (!panel.loading) {
            DesignWorld world = panel.parent.getContext().getModel();
            world.setLinearDamping(toFixed(panel.dampingSpinner));
            world.setAngularDamping(toFixed(panel.turnSpinner));
            panel.parent.getContext().modelChanged();
        }
    }

    private static int toFixed(JSpinner spinner) {
        // Converts a 0 to 1 spinner value to fixed point with 4096 = 1: 0.25 gives 1024, and 0.01
        // gives 40.96, rounded to 41.
        return (int) Math.round(((Number) spinner.getValue()).doubleValue() * 4096);
    }

    /**
     * Shows the damping of the world on the canvas.
     */
    void update() {
        DesignWorld world = parent.getContext().getModel();
        loading = true;
        dampingSpinner.setValue(world.getLinearDamping() / 4096.0);
        turnSpinner.setValue(world.getAngularDamping() / 4096.0);
        loading = false;
    }
}
