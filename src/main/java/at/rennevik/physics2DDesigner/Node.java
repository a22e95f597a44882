/*
 * Edits a rotation box through two body spinners and two degree sliders. refreshFromModel loads
 * all four controls with updating set, so the change events that loading fires write nothing back.
 * applyChanges writes the sliders' range and applyBodies the spinners' bodies, and each then
 * notifies. setModel accepts only RotationModel elements and keeps the previous one otherwise.
 */
package at.rennevik.physics2DDesigner;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;

/**
 * The tree's editor of rotation boxes (RotationConstraint, as a RotationModel): the two bodies,
 * each picked from the world and its bodies, and the range of angles in degrees.
 */
public final class Node extends PropertyPanel {

    /**
     * Angle units per degree.
     */
    private static final double UNIT = 16777216.0 * Math.PI / 180;

    RotationModel model;
    /**
     * Set while refreshFromModel loads the controls, so that their events write nothing back.
     */
    boolean updating = false;
    JSpinner firstSpinner;
    JSpinner secondSpinner;
    RangeSlider minSlider;
    RangeSlider maxSlider;

    public Node(DesignCanvas context) {
        super(context);
        panel.setLayout(new GridLayout(4, 2));
        panel.add(new JLabel("Body:"));
        firstSpinner = new JSpinner(new SpinnerListModel());
        firstSpinner.addChangeListener(new SelectionChangeListener(this));
        panel.add(firstSpinner);
        panel.add(new JLabel("Against:"));
        secondSpinner = new JSpinner(new SpinnerListModel());
        secondSpinner.addChangeListener(new DocumentChangeListener(this));
        panel.add(secondSpinner);
        panel.add(new JLabel("Least angle:"));
        minSlider = new RangeSlider(0, -180, 180, 5, 12);
        minSlider.addChangeListener(new SliderChangeListener(this));
        panel.add(minSlider);
        panel.add(new JLabel("Greatest angle:"));
        maxSlider = new RangeSlider(0, -180, 180, 5, 12);
        maxSlider.addChangeListener(new SliderChangeListener(this));
        panel.add(maxSlider);
        layoutPanel();
    }

    /**
     * Applies a slider change: the range between the two sliders' angles.
     */
    static void applyChanges(Node panel) {
        if (panel.model != null && !panel.updating) {
            // Example: a slider at 10 degrees gives round(10 * UNIT), about 2928177 units; the 180
            // degree end, about 52.7 million, still fits an int.
            int a = (int) Math.round(panel.minSlider.getValue() * UNIT);
            int b = (int) Math.round(panel.maxSlider.getValue() * UNIT);
            // min and max make the order of the sliders irrelevant: sliders at 30 and -10 store
            // -10 degrees as the least angle and 30 as the greatest.
            panel.model.setRange(Math.min(a, b), Math.max(a, b));
            panel.notifyModel();
            // Reloading makes the sliders show the stored range, so with crossed sliders the
            // least-angle slider then shows the smaller angle.
            panel.refreshFromModel();
        }
    }

    /**
     * Applies a change of either body; "World" stands for none.
     */
    static void applyBodies(Node panel) {
        if (panel.model != null && !panel.updating) {
            // Both bodies are set even when only one spinner moved, and no reload follows.
            panel.model.setBodies(body(panel.firstSpinner), body(panel.secondSpinner));
            panel.notifyModel();
        }
    }

    private static Context2 body(JSpinner spinner) {
        Object value = spinner.getValue();
        // The "World" entry, or anything else that is not a body, yields null.
        return value instanceof Context2 ? (Context2) value : null;
    }

    /*
     * Lets a spinner pick the world or one of its bodies, showing the given one.
     */
    private void choose(JSpinner spinner, Context2 body) {
        // The list is rebuilt on every call, so bodies added to the world since the last refresh
        // appear; "World" always comes first.
        Vector choices = new Vector();
        choices.add("World");
        DesignWorld world = getContext().getModel();
        for (int i = 0; i < world.getBodyInfoCount(); i++) {
            choices.add(world.getBody(i));
        }
        ((SpinnerListModel) spinner.getModel()).setList(choices);
        // SpinnerListModel rejects a value that is not in its list, so the body must be one of the
        // world's bodies.
        spinner.setValue(body == null ? "World" : body);
    }

    @Override
    protected final void refreshFromModel() {
        if (model != null) {
            updating = true;
            choose(firstSpinner, model.getFirstBody());
            choose(secondSpinner, model.getSecondBody());
            minSlider.setValue(model.getMinAngle() / UNIT);
            maxSlider.setValue(model.getMaxAngle() / UNIT);
            updating = false;
        }
    }

    @Override
    public final void setModel(DesignElement model) {
        if (model instanceof RotationModel) {
            this.model = (RotationModel) model;
            refreshFromModel();
        }
    }
}
