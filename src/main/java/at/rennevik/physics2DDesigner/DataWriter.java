package at.rennevik.physics2DDesigner;

import java.io.IOException;

import at.rennevik.collision.util.Point2;

/**
 * Writes a world file.
 */
public final class DataWriter {

    /**
     * Writes a type tag or a body index.
     */
    public void write(int value) throws IOException {
    }

    public void writeValue(Point2 p) throws IOException {
    }

    public void writeValue(int value) throws IOException {
    }
}
