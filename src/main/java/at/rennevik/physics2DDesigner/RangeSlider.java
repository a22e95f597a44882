package at.rennevik.physics2DDesigner;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * A slider over a range of doubles.
 */
public final class RangeSlider extends JPanel {

    /**
     * @param orientation JSlider.HORIZONTAL or VERTICAL
     * @param min the lowest value
     * @param max the highest value
     * @param step the step between values
     * @param width the width
     */
    public RangeSlider(int orientation, double min, double max, double step, int width) {
    }

    public void addChangeListener(ChangeListener listener) {
    }

    public double getValue() {
        return 0;
    }

    public void setValue(double value) {
    }
}
