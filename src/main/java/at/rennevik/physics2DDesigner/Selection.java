/*
 * Holds the picked elements as a Vector, plus one primary element that select and update keep
 * among them or set to null. select handles a single pick, update takes a batch of hits under the
 * current replace mode, and accepts checks an element against the kind mask. getItems hands out
 * the live Vector, so changes made to it change the selection.
 */
package at.rennevik.physics2DDesigner;

import java.util.Vector;

/**
 * The elements picked on a DesignCanvas, one of them primary. DesignWorld.selectArea fills it,
 * taking only the kinds its filter lets through and either replacing the items or adding to them.
 */
public final class Selection {

    /**
     * Filter bit of bodies; the other bits of the mask stand for the other kinds of element.
     */
    private static final int BODIES = 1;
    /**
     * All five kind bits set: the filter that accepts every element.
     */
    private static final int ALL = 31;

    private Vector items = new Vector();
    private DesignElement primary;
    private boolean replaceMode = true;
    private int filter = ALL;

    public DesignElement getPrimary() {
        return primary;
    }

    public void setPrimary(DesignElement element) {
        primary = element;
    }

    public Vector getItems() {
        return items;
    }

    public boolean contains(DesignElement element) {
        return items.contains(element);
    }

    /**
     * Selects one element. An element already selected only becomes primary, so the rest of the
     * selection stays; any other replaces the items; null clears them.
     */
    public void select(DesignElement element) {
        if (element == null || !items.contains(element)) {
            items.clear();
            if (element != null) {
                items.add(element);
            }
        }
        primary = element;
    }

    /**
     * Takes the elements hit by a selection: they replace the items in replace mode and are added
     * otherwise. The first becomes primary unless an added-to selection has one.
     */
    public void update(Vector hits) {
        if (replaceMode) {
            items.clear();
            primary = null;
        }
        for (int i = 0; i < hits.size(); i++) {
            // Hits already held are skipped, so adding a batch never duplicates an item.
            if (!items.contains(hits.get(i))) {
                items.add(hits.get(i));
            }
        }
        if (primary == null && items.size() > 0) {
            // In add mode with no primary, this can be an older item rather than one of the hits.
            primary = (DesignElement) items.get(0);
        }
    }

    /**
     * Returns whether the filter lets an element through.
     */
    public boolean accepts(DesignElement element) {
        // Bodies count as bit 1 and every other element as bits 2 to 5 together. With filter 1, a
        // non-body gives 1 & 30 = 0 and is refused; filter 2 refuses bodies.
        int kind = element instanceof Context2 ? BODIES : ALL & ~BODIES;
        return (filter & kind) != 0;
    }

    /**
     * @param replaceMode true if new hits replace the items, false if they are added
     */
    public void setReplaceMode(boolean replaceMode) {
        this.replaceMode = replaceMode;
    }

    /**
     * @param filter a mask of element kinds; bit 1 is bodies
     */
    public void setFilter(int filter) {
        this.filter = filter;
    }

    /**
     * Takes the canvas's interaction mode, which a selection does not need.
     */
    public void setMode(int mode) {
    }
}
