/*
 * Puts DataReader to work on world files; it adds nothing but a constructor over an input stream.
 */
package at.rennevik.physics2D.util;

import at.rennevik.collision.util.DataReader;

import java.io.InputStream;

/**
 * Reads a world file, the format that {@link at.rennevik.physics2D.World#loadWorld} describes.
 */
public class PhysicsFileReader extends DataReader {

    public PhysicsFileReader(InputStream s) {
        super(s);
    }
}
