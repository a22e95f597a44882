/*
 * Keeps contours in insertion order and gives each newly added one its list position as its index,
 * so index 0 is the first item; a contour whose index is already zero or more is not added again.
 */
package at.rennevik.collision;

import java.util.Vector;

public class ContourSet {
    protected Vector items = new Vector();

    public ContourSet() {
    }

    /**
     * The copy holds the same Contour objects, not duplicates, so changes to a contour's index
     * show in both sets.
     */
    public ContourSet(ContourSet other) {
        for (int i = 0; i < other.items.size(); i++) items.addElement(other.items.elementAt(i));
    }

    public ContourSet copy() {
        return new ContourSet(this);
    }

    protected final void updateIndex(int index) {
        ((Contour) items.elementAt(index)).index = index;
    }

    public void add(Contour contour) {
        if (contour.index < 0) {
            contour.index = items.size();
            items.addElement(contour);
        }
    }

    public void addAll(Vector vector) {
        for (int i = 0; i < vector.size(); i++) {
            Contour contour = (Contour) vector.elementAt(i);
            if (contour.index < 0) {
                contour.index = items.size();
                items.addElement(contour);
            }
        }
    }

    public final Vector getItems() {
        return items;
    }
}
