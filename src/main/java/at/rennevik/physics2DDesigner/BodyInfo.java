/*
 * Holds one body's paint state for the designer canvas; a new body is not highlighted and gets a
 * partly transparent light blue.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;

/**
 * Display state of one body of a DesignWorld: whether DesignCanvas paints it once more on top, and
 * in which colour.
 */
public final class BodyInfo {

    private boolean highlighted = false;
    private Color color = new Color(120, 200, 255, 120);

    public boolean isHighlighted() {
        return highlighted;
    }

    public Color getColor() {
        return color;
    }
}
