/*
 * Declares the drawing calls Spring uses, with getScale so that sizes meant in screen pixels can
 * be turned into model units.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;

/**
 * What Spring draws on; Painter is it.
 */
public interface Canvas {

    /**
     * Returns the screen pixels per model unit.
     */
    double getScale();

    void setColor(Color c);

    void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    void drawLine(int x1, int y1, int x2, int y2);
}
