package at.rennevik.physics2DDesigner;

import java.util.LinkedList;

/**
 * Represents a history of references to data objects which
 * can be traversed using undo and redo operations.
 */
public final class UndoHistory {

    /**
     * Holds at most capacity entries; index points at the current one, or is -1 before the first
     * push or reset.
     */
    private LinkedList history;
    private int capacity = 10;
    private int index = -1;

    /**
     * Constructor.
     * @param capacity unused; the history always keeps at most 10 references
     */
    public UndoHistory(int capacity) {
        // The argument is ignored, so the limit is always 10.
        this.capacity = 10;
        history = new LinkedList();
    }

    /* 
     * Emulates an undo operation. Returns the
     * previous element in the history and moves
     * the current index one step back.
     */
    public final DesignWorld undo() {
        // At the oldest entry there is nothing to undo, and index stays 0.
        if (index == 0) {
            return null;
        }
        index--;
        return (DesignWorld) history.get(index);
    }

    /* 
     * Adds an object reference at the current index.
     * If the history already contains objects behind
     * the current index, those objects will be deleted
     * (i.e. cannot be retrieved by redo operations
     * anymore). If the history is at its maximum capacity,
     * the first element will be deleted.
     */
    public final void push(DesignWorld world) {
        // Full history with the current entry last: the oldest entry is dropped and index stays
        // put, e.g. 10 entries at index 9 stay 10 at index 9.
        if (index + 1 == capacity && history.size() == capacity) {
            history.remove(0);
        } else {
            // Otherwise the redo tail is discarded first, e.g. 6 entries at index 3 lose entries 4
            // and 5, then index becomes 4.
            if (history.size() != index + 1) {
                for (int i = history.size() - 1; i > index; i--) {
                    history.removeLast();
                }
            }
            index++;
        }
        history.add(world);
    }

    /*
     * Emulates a redo operation. Returns the
     * next element in the history and moves
     * the current index one step forward.
     */
    public final DesignWorld redo() {
        // Already at the newest entry, so there is nothing to redo.
        if (index + 1 == history.size()) {
            return null;
        }
        index++;
        return (DesignWorld) history.get(index);
    }

    /*
     * Deletes all elements except the one passed in
     * as the argument and resets the current index.
     */
    public final void reset(DesignWorld world) {
        // Afterwards the history holds one entry, so both canUndo and canRedo return false.
        index = 0;
        history.clear();
        history.add(world);
    }

    /*
     * Returns true if and only if an undo operation
     * can be performed.
     */
    public final boolean canUndo() {
        return index > 0;
    }

    /*
     * Returns true if and only if an redo operation
     * can be performed.
     */
    public final boolean canRedo() {
        return index + 1 < history.size();
    }
}
