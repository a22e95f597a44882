/*
 * User data holding only a name; copy and createNewUserData both return a new Name, so a copied
 * world holds its own objects, as WorldFileTest checks.
 */
package at.rennevik.physics2D;

/**
 * User data that is just the name a world file gives.
 */
class Name implements UserData {
    final String name;

    Name(String name) {
        this.name = name;
    }

    public UserData copy() {
        return new Name(name);
    }

    public UserData createNewUserData(String name, int type) {
        return new Name(name);
    }
}
