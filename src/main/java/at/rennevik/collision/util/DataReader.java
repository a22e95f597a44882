/*
 * Wraps a DataInputStream so that the world loader can read records without checked exceptions.
 * Every read turns an IOException, including an EOFException at a short file, into an
 * UncheckedIOException, which World.loadWorld catches to keep what it has read. readHeader must
 * come first for getVersion to return the file's version; until then it returns 0.
 */
package at.rennevik.collision.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Reads the big-endian world format. The read methods throw no checked exception: a failed or short read
 * throws {@link UncheckedIOException}.
 */
public class DataReader {
    private DataInputStream in;
    private int version = 0;

    public DataReader(InputStream s) {
        in = new DataInputStream(s);
    }

    /**
     * Read the file header, an int version, which {@link #getVersion()} then returns.
     * @return the version
     */
    public int readHeader() {
        version = readInt();
        return version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * @return a record tag, a short
     */
    public int readType() {
        return readShort();
    }

    /**
     * @return a signed byte
     */
    public int readByte() {
        try {
            // The byte comes back sign-extended, from -128 to 127.
            return in.readByte();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int readShort() {
        try {
            return in.readShort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return a new point read as two ints, x then y
     */
    public Point2 readPoint() {
        int x = readInt();
        // x is read into a local first, so the two ints are taken in file order.
        return new Point2(x, readInt());
    }

    /**
     * @return a string in modified UTF-8 with a short length before it
     */
    public String readString() {
        try {
            // readUTF also fails with UTFDataFormatException, an IOException, on malformed bytes.
            return in.readUTF();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Close the stream read from. Its records are read by then, so a failure to close loses nothing.
     */
    public void close() {
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
