/*
 * A bordered panel that lays out one event condition in two rows of three: an event chosen from
 * the given names, a "Must occur" check box, and two number spinners after an "in range" label.
 * The controls are public fields, so callers read their values directly.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;

public  final class EventRangePanel extends JPanel {

    public JComboBox eventCombo;
    public JCheckBox mustOccurCheck;
    public JSpinner minSpinner;
    public JSpinner rangeSpinner;

    @Override
    public final Dimension getMaximumSize() {
        // Layouts that honour maximum size never stretch the panel beyond 800 by 50 pixels.
        return new Dimension(800,50);
    }

    /**
     * Constructor for the EventRangePanel object
     */
    public EventRangePanel(String[] events) {
        setLayout(new GridLayout(2, 3));
        setBorder(new LineBorder(Color.BLACK));
        eventCombo = new JComboBox(events);
        mustOccurCheck = new JCheckBox("Must occur");
        // Both spinners allow 0 to 10000 in steps of 20; this one starts at 0, the next at 20.
        minSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 10000, 20));
        rangeSpinner = new JSpinner(new SpinnerNumberModel(20, 0, 10000, 20));
        // GridLayout fills row by row, so this add order gives the two rows of three.
        add(new JLabel("Event"));
        add(eventCombo);
        add(mustOccurCheck);
        add(new JLabel("in range"));
        add(minSpinner);
        add(rangeSpinner);
    }

}
