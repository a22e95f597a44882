package at.rennevik.collision;

import java.util.Vector;

/**
 * The events of a world. Processing them comes with the events themselves (a later issue); for now
 * {@link #process} does nothing.
 */
public class EventQueue {
    private Vector events = new Vector();

    public EventQueue() {
    }

    /**
     * Create a queue holding the same events as another.
     * @param source the source queue
     */
    public EventQueue(EventQueue source) {
        for (int i = 0; i < source.events.size(); i++) {
            events.addElement(source.events.elementAt(i));
        }
    }

    public final Vector getAll() {
        return events;
    }

    public final void add(Event e) {
        events.addElement(e);
    }

    public final void remove(Event e) {
        events.removeElement(e);
    }

    /**
     * Hand the due events to the listener.
     * @param world the world
     * @param listener the listener
     */
    public void process(World2 world, Listening listener) {
    }
}
