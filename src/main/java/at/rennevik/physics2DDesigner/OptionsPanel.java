/*
 * Edits the world's single event condition. update rebuilds an EventRangePanel from the world and
 * loads the current DesignEvent into it before attaching listeners. Every later control change
 * runs applyChanges, which drops the world's first DesignEvent and adds one built from the
 * controls. Each update replaces the controls and their listeners with new ones.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The world's event condition in an EventRangePanel: the body whose event it is, whether the
 * event must occur, and its range. A change of any control replaces the world's DesignEvent.
 */
public final class OptionsPanel extends CollapsiblePanel implements ItemListener {

    private EventRangePanel rangePanel;

    public OptionsPanel(CollapsiblePanelContainer parent) {
        super(parent, SideBar.NORMAL_COLOR, SideBar.HOVER_COLOR);
        titleLabel.setText("Event");
        contentPanel.setLayout(new BorderLayout());
    }

    /**
     * Applies the controls to the model: the world's event condition is replaced by theirs, one
     * undo step.
     */
    static void applyChanges(OptionsPanel panel) {
        DesignWorld world = panel.parent.getContext().getModel();
        DesignEvent event = find(world);
        if (event != null) {
            world.removeEvent(event);
        }
        EventRangePanel p = panel.rangePanel;
        // With no body chosen (index -1), the old condition is removed and nothing replaces it,
        // yet the change is still reported.
        if (p.eventCombo.getSelectedIndex() >= 0) {
            world.addEvent(new DesignEvent(world.getBody(p.eventCombo.getSelectedIndex()),
                    p.mustOccurCheck.isSelected(), ((Number) p.minSpinner.getValue()).intValue(),
                    ((Number) p.rangeSpinner.getValue()).intValue()));
        }
        panel.parent.getContext().modelChanged();
    }

    /**
     * The combo box and the check box: another body (the combo box's deselection of the body
     * before it is no change of its own), or must occur or not.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // A combo change fires a DESELECTED event for the old body and a SELECTED one for the new
        // body; only the latter applies, so one choice is one undo step. The check box applies on
        // both of its states.
        if (e.getSource() != rangePanel.eventCombo || e.getStateChange() == ItemEvent.SELECTED) {
            applyChanges(this);
        }
    }

    private static DesignEvent find(DesignWorld world) {
        // Only the first DesignEvent is found, and that is also the only one applyChanges removes.
        for (int i = 0; i < world.getEvents().size(); i++) {
            if (world.getEvents().get(i) instanceof DesignEvent) {
                return (DesignEvent) world.getEvents().get(i);
            }
        }
        return null;
    }

    /**
     * Shows the event condition of the world on the canvas, with its bodies to choose from.
     */
    void update() {
        DesignWorld world = parent.getContext().getModel();
        String[] bodies = new String[world.getBodyInfoCount()];
        for (int i = 0; i < bodies.length; i++) {
            bodies[i] = world.getBody(i).toString();
        }
        rangePanel = new EventRangePanel(bodies);
        DesignEvent event = find(world);
        // The body's index among the world's elements picks the combo entry; -1, from no event or
        // an unknown body, leaves the controls at their defaults.
        int index = event == null ? -1 : world.getElements().indexOf(event.body);
        if (index >= 0) {
            rangePanel.eventCombo.setSelectedIndex(index);
            rangePanel.mustOccurCheck.setSelected(event.mustOccur);
            rangePanel.minSpinner.setValue(event.min);
            rangePanel.rangeSpinner.setValue(event.range);
        }
        // Listeners are attached only after loading, so showing the world's condition does not
        // replace it.
        rangePanel.eventCombo.addItemListener(this);
        rangePanel.mustOccurCheck.addItemListener(this);
        rangePanel.minSpinner.getModel().addChangeListener(new ModelChangeListener(this));
        rangePanel.rangeSpinner.getModel().addChangeListener(new ModelChangeListener(this));
        contentPanel.removeAll();
        contentPanel.add(rangePanel);
        contentPanel.revalidate();
    }
}
