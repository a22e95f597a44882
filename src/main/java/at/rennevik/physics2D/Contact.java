/*
 * Holds one detected pair; only this package can make one, through the package-private
 * constructor.
 */
package at.rennevik.physics2D;

import at.rennevik.collision.ContactPair;

/**
 * A contact {@link Collision#detectCollision} found between two bodies.
 */
public final class Contact {
    private final ContactPair pair;

    Contact(ContactPair pair) {
        this.pair = pair;
    }
}
