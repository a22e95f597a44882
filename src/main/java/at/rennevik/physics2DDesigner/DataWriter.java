/*
 * Writes world-file values through a DataOutputStream, which puts every number high byte first.
 * writeHeader goes once at the start, followed by records built from short tags and counts, single
 * bytes, ints, points and strings.
 */
package at.rennevik.physics2DDesigner;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import at.rennevik.collision.util.Point2;

/**
 * Writes a world file, big-endian, as the engine's DataReader reads it (the layout is given by
 * World.loadWorld).
 */
public final class DataWriter implements Closeable {

    /**
     * The version of the file: at 0x800 every record carries its optional fields.
     */
    private static final int VERSION = 0x800;

    private DataOutputStream out;

    public DataWriter(OutputStream s) {
        out = new DataOutputStream(s);
    }

    /**
     * Writes the file header, the version, which the reader's readHeader reads.
     */
    public void writeHeader() throws IOException {
        out.writeInt(VERSION);
    }

    /**
     * Writes a type tag, a body index or a count: a short.
     */
    public void write(int value) throws IOException {
        // Only the low 16 bits are written, so a value must fit a short to read back unchanged.
        out.writeShort(value);
    }

    /**
     * Writes a signed byte.
     */
    public void writeByte(int value) throws IOException {
        // Only the low 8 bits are kept.
        out.writeByte(value);
    }

    /**
     * Writes a point as two ints, x then y.
     */
    public void writeValue(Point2 p) throws IOException {
        out.writeInt(p.x);
        out.writeInt(p.y);
    }

    /**
     * Writes an int.
     */
    public void writeValue(int value) throws IOException {
        out.writeInt(value);
    }

    /**
     * Writes a string in modified UTF-8 with a short length before it.
     */
    public void writeString(String s) throws IOException {
        // writeUTF throws UTFDataFormatException for text longer than 65535 encoded bytes.
        out.writeUTF(s);
    }

    @Override
    public void close() throws IOException {
        // Closing also closes the stream the writer was built on.
        out.close();
    }
}
