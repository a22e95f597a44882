package at.rennevik.collision;

import at.rennevik.collision.util.DataReader;

import java.util.Vector;

/**
 * A constraint stored with tag 1. Its record layout and its work come with a later issue; until then
 * {@link #read} reads nothing and gives null, which World2.addConstraint ignores.
 */
public class RotationConstraint implements Constraint {

    private RotationConstraint() {
    }

    public static Constraint read(DataReader in, Vector nodes, Material mat) {
        return null;
    }
}
