/*
 * Maps a JSlider's integer ticks onto doubles: tick i stands for min + i * step. So min 0, max 2
 * and step 0.5 give ticks 0 to 4, and tick 3 reads 1.5. The panel listens to its own slider and
 * updates the label on every tick. It forwards a ChangeEvent, with itself as source, to its
 * listeners only when the slider is not adjusting. The label's width is fixed from the formatted
 * end values, so it does not change size while the value moves.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider over a range of doubles in steps, with a label that shows its value. Its listeners
 * hear of a value once it is set: at the end of a drag, on a key or on setValue, not while the
 * knob is being dragged.
 */
public final class RangeSlider extends JPanel implements ChangeListener {

    private Vector<ChangeListener> listeners = new Vector<ChangeListener>();
    private JSlider slider;
    private JLabel label = new JLabel();
    private double min;
    private double step;
    /**
     * The format of the value: as many decimals as the step has.
     */
    private String format;

    /**
     * @param orientation JSlider.HORIZONTAL or VERTICAL
     * @param min the lowest value
     * @param max the highest value
     * @param step the step between values
     * @param width the width of slider and value together, in digits
     */
    public RangeSlider(int orientation, double min, double max, double step, int width) {
        super(new BorderLayout());
        this.min = min;
        this.step = step;
        // A step of 0.5 gives "%.1f"; steps of 1 or more give a zero or negative log and so no
        // decimals.
        format = "%." + Math.max(0, (int) Math.ceil(-Math.log10(step))) + "f";
        slider = new JSlider(orientation, 0, (int) Math.round((max - min) / step), 0);
        slider.addChangeListener(this);
        // The label is as wide as the wider of the end values; the slider takes the rest.
        label.setText(String.format(format, max));
        int labelWidth = label.getPreferredSize().width;
        label.setText(String.format(format, min));
        Dimension size = label.getPreferredSize();
        size.width = Math.max(size.width, labelWidth);
        label.setPreferredSize(size);
        size = slider.getPreferredSize();
        // width counts digit widths of the label's font; the label's fixed width is taken off, so
        // slider and label together fit that many digits.
        size.width = width * label.getFontMetrics(label.getFont()).charWidth('0')
                - label.getPreferredSize().width;
        slider.setPreferredSize(size);
        add(slider, BorderLayout.CENTER);
        add(label, BorderLayout.EAST);
        showValue();
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public double getValue() {
        return min + slider.getValue() * step;
    }

    /**
     * Moves the knob to the step nearest to a value.
     */
    public void setValue(double value) {
        // With min 0 and step 0.5, the value 1.3 rounds to tick 3 and so to 1.5; the JSlider's
        // model keeps the tick within 0 and its maximum.
        slider.setValue((int) Math.round((value - min) / step));
    }

    private void showValue() {
        label.setText(String.format(format, getValue()));
    }

    /**
     * Shows the slider's value, and passes it on once it is set.
     */
    @Override
    public final void stateChanged(ChangeEvent e) {
        showValue();
        if (!slider.getValueIsAdjusting()) {
            for (int i = 0; i < listeners.size(); i++) {
                // The event's source is this panel, so listeners can read getValue instead of the
                // raw tick.
                listeners.get(i).stateChanged(new ChangeEvent(this));
            }
        }
    }
}
