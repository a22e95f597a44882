/*
 * Holds one event condition whose fields never change after construction. copyWith rebuilds it for
 * a copied world, taking the body from map at the original body's getIndex, so map must be indexed
 * like the world's bodies.
 */
package at.rennevik.physics2DDesigner;

import at.rennevik.collision.Event;
import at.rennevik.collision.Node;

/**
 * An event condition of a design world, as EventRangePanel shows it: the event of a body, whether
 * it must occur, and the range it is counted in, from a minimum over a length.
 */
public final class DesignEvent implements Event {

    final Context2 body;
    final boolean mustOccur;
    final int min;
    final int range;

    public DesignEvent(Context2 body, boolean mustOccur, int min, int range) {
        this.body = body;
        this.mustOccur = mustOccur;
        this.min = min;
        this.range = range;
    }

    /**
     * Returns a copy on the copy of the body; a body deleted from the world stays deleted.
     */
    @Override
    public Event copyWith(Node[] map) {
        return new DesignEvent(body == null ? null : (Context2) map[body.getIndex()], mustOccur,
                min, range);
    }
}
