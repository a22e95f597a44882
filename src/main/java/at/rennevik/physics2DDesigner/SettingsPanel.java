/*
 * Drives ZoomPanel's static snap step and main-grid step from a check box and two spinners, and
 * repaints the canvases after each change. refresh reads all three controls every time. It takes
 * the step from the spinner's text field when that holds a whole number, so a step counts while it
 * is being typed. reset only sets the controls.
 */
package at.rennevik.physics2DDesigner;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The grid and snap settings of every ZoomPanel: snapping on or off, the snap step and the step of
 * the main grid lines, in pixels. A change is applied at once: the step can also be typed into its
 * spinner's text field. Reset restores 10 and 100 pixels with snapping on.
 */
public final class SettingsPanel extends CollapsiblePanel {

    private static final int STEP = 10;
    private static final int MAIN_STEP = 100;
    /**
     * The snap step while snapping is off: one model unit, which leaves every point where it is.
     */
    private static final float NO_SNAP = 1 / 4096f;

    private JCheckBox snapBox = new JCheckBox("Snap", true);
    private JSpinner stepSpinner = new JSpinner(new SpinnerNumberModel(STEP, 1, 500, 1));
    private JSpinner mainSpinner = new JSpinner(new SpinnerNumberModel(MAIN_STEP, 1, 5000, 10));
    private JTextField stepField =
            ((JSpinner.DefaultEditor) stepSpinner.getEditor()).getTextField();

    public SettingsPanel(CollapsiblePanelContainer parent) {
        super(parent, SideBar.NORMAL_COLOR, SideBar.HOVER_COLOR);
        titleLabel.setText("Grid");
        // Four rows of two cells; the empty label fills the cell beside Snap, so Step starts the
        // second row.
        contentPanel.setLayout(new GridLayout(4, 2));
        JButton reset = new JButton("Reset grid");
        contentPanel.add(snapBox);
        contentPanel.add(new JLabel());
        contentPanel.add(new JLabel("Step"));
        contentPanel.add(stepSpinner);
        contentPanel.add(new JLabel("Main lines"));
        contentPanel.add(mainSpinner);
        contentPanel.add(reset);
        snapBox.addChangeListener(new SettingsChangeListener(this));
        stepSpinner.addChangeListener(new SettingsChangeListener2(this));
        mainSpinner.addChangeListener(new SettingsChangeListener3(this));
        stepField.getDocument().addDocumentListener(new SettingsDocumentListener(this));
        stepField.addActionListener(new SettingsActionListener(this));
        reset.addActionListener(new SettingsResetListener(this));
    }

    /**
     * Applies the controls' values; a step being typed counts as soon as it is a number.
     */
    public void refresh() {
        float step = ((Number) stepSpinner.getValue()).floatValue();
        try {
            // Only blank-trimmed whole numbers count: "25" gives 25 and "0" is raised to 1, while
            // "2.5" or an empty field leaves the spinner's value.
            step = Math.max(1, Integer.parseInt(stepField.getText().trim()));
        } catch (NumberFormatException ex) {
            // not a number yet: the spinner's value stands
        }
        // The false call sets the snap step, and the true call sets the main line step.
        ZoomPanel.setStep(snapBox.isSelected() ? step : NO_SNAP, false);
        ZoomPanel.setStep(((Number) mainSpinner.getValue()).floatValue(), true);
        parent.getContext().repaintAll();
    }

    /**
     * Sets the controls to the defaults.
     */
    public void reset() {
        snapBox.setSelected(true);
        stepSpinner.setValue(STEP);
        // A spinner that already holds 10 fires no change and does not rewrite its field, so
        // without this line, text typed there would stay and still win in refresh.
        stepField.setText(String.valueOf(STEP));
        mainSpinner.setValue(MAIN_STEP);
    }
}
