/*
 * Runs the engine's pair detection on two bodies on demand and wraps any pair found in a Contact,
 * with no world or step involved.
 */
package at.rennevik.physics2D;

import at.rennevik.collision.ContactDetector;
import at.rennevik.collision.ContactPair;

/**
 * Collision tests between bodies, outside a world's step.
 */
public final class Collision {

    private Collision() {
    }

    /**
     * Between steps the detector makes a new pair and leaves the world's pairs, the bodies' contact lists and
     * their impulses alone, so a test does not change the next step. As in a step, bodies that touch, overlap
     * or would meet within one step are in contact.
     * @return the contact of two bodies, or null when they are apart
     */
    public static Contact detectCollision(Body a, Body b) {
        ContactPair p = ContactDetector.detect(a, b);
        // A null from the detector, for bodies apart, passes through as null.
        return p == null ? null : new Contact(p);
    }
}
