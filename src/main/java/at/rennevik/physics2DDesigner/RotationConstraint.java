/*
 * Adds an editable box to the engine's rotation constraint, so the designer can show, pick and
 * move it, and the tree's editor can reach its bodies and range through RotationModel. The box is
 * held as sorted corners, hit-tested inclusively and painted with a line from its centre to each
 * body. A PointDrag hands back the new top-left corner while it is dragged. copyWith rebuilds the
 * constraint for a copied world, and write saves it in the engine's record format.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import at.rennevik.collision.Constraint;
import at.rennevik.collision.Node;
import at.rennevik.collision.util.Point2;

/**
 * A rotation box placed by tool 19: the engine's RotationConstraint, which keeps the angle of its
 * first body relative to its second (null: the world) within its range, shown as a box that is
 * selected and dragged. A new box has no bodies and the range 0 to 0, which holds the bodies'
 * angles together once the model tree's editor has given it bodies.
 */
public final class RotationConstraint extends at.rennevik.collision.RotationConstraint
        implements RotationModel {

    private int x1;
    private int y1;
    private int x2;
    private int y2;
    private final PointDrag drag = new PointDrag();

    /**
     * @param first a body, or null
     * @param second a body, or null
     * @param x1 a corner of the box
     * @param y1 a corner of the box
     * @param x2 the opposite corner
     * @param y2 the opposite corner
     */
    public RotationConstraint(Node first, Node second, int x1, int y1, int x2, int y2) {
        super(first, second, 0, 0);
        // Corners are sorted so that x1,y1 is always the top-left: corners (10,20) and (5,30)
        // become 5..10 by 20..30, which getHoverMode and paint rely on.
        this.x1 = Math.min(x1, x2);
        this.y1 = Math.min(y1, y2);
        this.x2 = Math.max(x1, x2);
        this.y2 = Math.max(y1, y2);
    }

    private static Node map(Node n, Node[] map) {
        // Looks the body up by its engine index in the copy's node table; null stays null, meaning
        // the world.
        return n == null ? null : map[n.getIndex()];
    }

    @Override
    public Constraint copyWith(Node[] map) {
        RotationConstraint c = new RotationConstraint(map(first, map), map(second, map), x1, y1,
                x2, y2);
        // The constructor resets the range to 0 to 0, so the original's range is copied after it.
        c.min = min;
        c.max = max;
        return c;
    }

    /**
     * Writes the box's constraint to a world file: tag 2 and the record the engine's
     * RotationConstraint.read reads, its bodies as their indices in bodies, -1 for none.
     */
    void write(DataWriter df, Vector bodies) throws IOException {
        df.write(2);
        // Tag, first, second, min, max: the engine's reader takes the fields in this order, so the
        // writes cannot be reordered.
        df.write(bodies.indexOf(first));
        df.write(bodies.indexOf(second));
        df.writeValue(min);
        df.writeValue(max);
    }

    @Override
    public Context2 getFirstBody() {
        return (Context2) first;
    }

    @Override
    public Context2 getSecondBody() {
        return (Context2) second;
    }

    @Override
    public void setBodies(Context2 first, Context2 second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getMinAngle() {
        return min;
    }

    @Override
    public int getMaxAngle() {
        return max;
    }

    @Override
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getHoverMode(Painter g, Point2 p) {
        // Edges count as inside: in a box 5..10, x = 10 hits.
        return p.x >= x1 && p.x <= x2 && p.y >= y1 && p.y <= y2 ? 2 : -1;
    }

    @Override
    public void paint(Painter g, Color fill, Color outline, boolean selected) {
        if (fill != null && selected) {
            g.setColor(fill);
            // The fill is drawn only for a selected box, and before the outline, so the outline
            // stays visible.
            g.fillRect(x1, y1, x2 - x1, y2 - y1);
        }
        if (outline != null) {
            g.setColor(outline);
            g.drawRect(x1, y1, x2 - x1, y2 - y1);
            // a line to each body
            int cx = (x1 + x2) / 2;
            int cy = (y1 + y2) / 2;
            if (first != null) {
                g.drawLine(cx, cy, first.getPosition().x, first.getPosition().y);
            }
            if (second != null) {
                g.drawLine(cx, cy, second.getPosition().x, second.getPosition().y);
            }
        }
    }

    @Override
    public void startDrag(int order, Point2 p, Point2 snapped) {
        drag.start(snapped, new Point2(x1, y1));
    }

    @Override
    public boolean isDragging() {
        return drag.isDragging();
    }

    @Override
    public void dragTo(Point2 p) {
        Point2 corner = drag.to(p);
        if (corner != null) {
            // x2 moves first, while x1 still holds the old corner, so the box keeps its size:
            // 5..10 dragged to 8 becomes 8..13.
            x2 += corner.x - x1;
            y2 += corner.y - y1;
            x1 = corner.x;
            y1 = corner.y;
        }
    }

    @Override
    public boolean endDrag() {
        return drag.end();
    }

    @Override
    public String toString() {
        return "Rotation box";
    }
}
