/*
 * Lets Spring draw a body highlighted without knowing its class; Context2 implements it.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;

/**
 * A body a spring can hang on; Spring highlights its bodies through this. Context2 is it.
 */
public interface Rigid {

    void drawHighlighted(Canvas c, Color col, Color hc, boolean hit);
}
