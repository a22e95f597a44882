/*
 * Joins the app's body data to the engine's Material: load forwards the engine's requests to
 * createNewUserData unchanged, name and type alike, so the app answers every name in one place.
 */
package at.rennevik.physics2D;

import at.rennevik.collision.Material;

/**
 * The app's data on a body (its images), and the factory a world file's names are turned into it by: the
 * engine's {@link Material#load} and {@link Material#lookup} both come to {@link #createNewUserData}.
 */
public interface UserData extends Material {
    UserData copy();

    /**
     * @param name the name a world file gives
     * @param type what asks: bodies pass 1, contours 2, springs 4 and emitters 5; the app passes its team
     * @return the user data of that name, or null
     */
    UserData createNewUserData(String name, int type);

    default UserData load(String name, int type) {
        return createNewUserData(name, type);
    }
}
