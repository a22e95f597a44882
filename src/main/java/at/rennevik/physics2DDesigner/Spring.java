package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.io.IOException;
import java.util.Vector;

import at.rennevik.collision.Constraint;
import at.rennevik.collision.Node;
import at.rennevik.collision.SpringConstraint;
import at.rennevik.collision.util.Point2;

/**
 * A spring defined by its two end points.
 */
public final class Spring extends SpringConstraint implements Element {
  /**
   * Shared by all springs: each new spring takes the next of the six palette colors, and the
   * seventh gets the first color again.
   */
  private static int colorIndex = 0;
  private static final Color[] PALETTE = new Color[]{
          new Color(0x8c, 0, 0), new Color(0x8c, 0x8c, 0), new Color(0, 0x8c, 0),
          new Color(0, 0x8c, 0x8c), new Color(0, 0, 0x8c), new Color(0x8c, 0, 0x8c)
  };

  /**
   * The drag position last applied; step moves the selected ends by the distance from this point.
   */
  private Point2 lastPoint;
  private boolean end1Connected = false;
  private boolean end2Connected = false;
  private boolean end1Selected = false;
  private boolean end2Selected = false;
  /**
   * Set by step and cleared by consumeChanged, which reports it only while an end is selected.
   */
  private boolean moved = false;
  private Vector listeners = new Vector();
  private Color color;

  /**
   * Creates a new spring from scratch for the designer.
   */
  public Spring() {
    super(null, null, null, null, 0);
    material = new Material();
    color = PALETTE[colorIndex];
    colorIndex = (colorIndex + 1) % PALETTE.length;
  }

  /**
   * Creates a copy for the designer.
   * @param source The source.
   * @param nodes  The target nodes.
   */
  protected Spring(SpringConstraint source, Node[] nodes) {
    super(source, nodes);
    color = PALETTE[colorIndex];
    colorIndex = (colorIndex + 1) % PALETTE.length;
    if (material == null) {
      material = new Material();
    }
  }

  /**
   * Creates a copy.
   * @param source The source.
   * @param nodes  The target nodes.
   */
  private Spring(Spring source, Node[] nodes) {
    super(source, nodes);
    this.material = (source.material.copy());
    color = PALETTE[colorIndex];
    colorIndex = (colorIndex + 1) % PALETTE.length;
  }

  /**
   * Gets whether a point is on a spring end.
   * @param c    The drawing canvas.
   * @param p    The spring end.
   * @param test The point.
   * @return <code>true</code> if it is.
   */
  private static boolean isNear(Canvas c, Point2 p, Point2 test) {
    double zoom = c.getScale();
    Point2 p3 = new Point2(p);
    p3.subtract(test);
    // The pick radius is 5 screen pixels turned into world units, so at zoom 2 a distance under
    // 2.5 counts.
    return p3.length() < 5 / zoom;
  }

  /**
   * Gets the color.
   * @return The color.
   */
  @Override
  public final Color getColor() {
    return color;
  }

  /**
   * Performs a hit test.
   * @param c The drawing canvas.
   * @param p The point to test.
   * @return <code>2</code> if an end is hit, else <code>-1</code>.
   */
  @Override
  public final int hitTest(Canvas c, Point2 p) {
    // Either end gives handle 2, the only handle startDrag reacts to.
    if (isNear(c, getStartPosition(), p) || isNear(c, getEndPosition(), p)) {
      return 2;
    }
    return -1;
  }

  /**
   * Tries to select the spring end matching a point.
   * @param c  The drawing canvas.
   * @param p  The test point.
   * @param p2 The new end point.
   * @return <code>2</code> if an end is selected, else <code>-1</code>.
   */
  @Override
  public final int tryAttach(Canvas c, Point2 p, Point2 p2) {
    // Once an end is selected, later calls only report the hit, so the end chosen first stays
    // selected.
    if (end1Selected || end2Selected) {
      return 2;
    } else if (isNear(c, getStartPosition(), p)) {
      end1Selected = true;
      // The start end is tested first, so it wins when both ends lie within the pick radius.
      setStartLocal(p2);
      lastPoint = p2;
      return 2;
    } else if (isNear(c, getEndPosition(), p)) {
      end2Selected = true;
      setEndLocal(p2);
      lastPoint = p2;
      return 2;
    }
    return -1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Constraint copyWith(Node[] nodes) {
    Spring s = new Spring(this, nodes);
    // The copy keeps the source color, but its constructor has still moved the shared palette
    // index on.
    s.color = color;
    return s;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void advance(float time) {
    // Time becomes an integer in steps of 1/4096, so 0.5 gives 2048; the fraction is cut off
    // toward zero.
    int t = (int) (time * 4096);
    getStartLocal().advance(t);
    getEndLocal().advance(t);
    // The rest length is recomputed only after both ends have advanced.
    super.computeRest();
  }

  /**
   * Starts dragging the whole spring.
   * @param hit The handle number.
   * @param op  The old location.
   * @param np  The new location.
   */
  @Override
  public final void startDrag(int hit, Point2 op, Point2 np) {
    // Moves both ends by np minus op, so op (10,10) and np (15,12) shift each end by (5,2). This
    // happens only when no end is already selected.
    if (hit == 2 && !isAttached()) {
      end1Selected = true;
      end2Selected = true;
      Point2 p = getStartPosition();
      p.add(np);
      p.subtract(op);
      Point2 p2 = getEndPosition();
      p2.add(np);
      p2.subtract(op);
      setStartLocal(p);
      setEndLocal(p2);
      // Later steps then measure from the drop point.
      lastPoint = np;
    }
  }

  /**
   * Connects the first end.
   * @param f The first rigid object.
   * @param p The world point.
   */
  public final void connectFirst(Node f, Point2 p) {
    setFirst(f);
    setStartLocal(p);
    end1Connected = true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void write(DataWriter df, Vector objects) throws IOException {
    // The fields are written in this order: tag 1, first index, start, second index, end, rest
    // length, force, material. An unlisted body is written as index -1.
    df.write(1);
    df.write(objects.indexOf(getFirst()));
    df.writeValue(getStartLocal());
    df.write(objects.indexOf(getSecond()));
    df.writeValue(getEndLocal());
    df.writeValue(getRestLength());
    df.writeValue(force);
    Material.write(df, (Material) material);
  }

  /**
   * Draws the element.
   * @param c   The drawing canvas.
   * @param col The color.
   * @param hc  The highlight color.
   */
  @Override
  public final void draw(Canvas c, Color col, Color hc) {
    Point2 p = new Point2(getStartPosition());
    double zoom = c.getScale();

    // Selected ends are drawn red and others black, with a 5-pixel radius at any zoom.
    c.setColor(end1Selected ? Color.red : Color.black);
    c.fillArc((int) (p.x - 5 / zoom), (int) (p.y - 5 / zoom),
            (int) (10 / zoom), (int) (10 / zoom), 0, 360);
    Point2 p2 = new Point2(getEndPosition());
    c.setColor(end2Selected ? Color.red : Color.black);
    c.fillArc((int) (p2.x - 5 / zoom), (int) (p2.y - 5 / zoom),
            (int) (10 / zoom), (int) (10 / zoom), 0, 360);
    c.setColor(col);
    c.drawLine(p.x, p.y, p2.x, p2.y);
  }

  /**
   * Draws the selected element.
   * @param c   The drawing canvas.
   * @param col The color.
   * @param hc  The highlight color.
   * @param hit Whether the connected objects are highlighted too.
   */
  @Override
  public final void drawHighlighted(Canvas c, Color col, Color hc, boolean hit) {
    draw(c, col, hc);
    // Connected bodies are highlighted only when hit is set and a highlight color is given, and
    // only if they are Rigid.
    if (hit && hc != null) {
      if (getFirst() instanceof Rigid) {
        ((Rigid) getFirst()).drawHighlighted(c, hc, hc, hit);
      }
      if (getSecond() instanceof Rigid) {
        ((Rigid) getSecond()).drawHighlighted(c, hc, hc, hit);
      }
    }
  }

  /**
   * Adds a spring listener.
   * @param l The listener.
   */
  @Override
  public final void addListener(SpringListener l) {
    listeners.add(l);
  }

  @Override
  public final void setColor(Color col) {
    color = col;
  }

  /**
   * Moves the selected ends to a new point.
   * @param p The new point.
   * @return An empty point.
   */
  @Override
  public final Point2 step(Point2 p) {
    Point2 p2;
    if (end1Selected) {
      // When both ends are selected, they move by the same offset.
      p2 = new Point2(p);
      p2.subtract(lastPoint);
      Point2 loc = getStartPosition();
      loc.add(p2);
      setStartLocal(loc);
    }
    if (end2Selected) {
      p2 = new Point2(p);
      p2.subtract(lastPoint);
      Point2 loc = new Point2(getEndPosition());
      loc.add(p2);
      setEndLocal(loc);
    }
    if (end1Selected || end2Selected) {
      super.computeRest();
      // lastPoint only moves when an end was moved, yet moved is set on every call.
      lastPoint = p;
    }
    moved = true;
    return new Point2();
  }

  /**
   * Connects the second end.
   * @param s The second rigid object.
   * @param p The world point.
   */
  public final void connectSecond(Node s, Point2 p) {
    setSecond(s);
    setEndLocal(p);
    end2Connected = true;
  }

  /**
   * Draws lines from the connected ends to a point.
   * @param c The drawing canvas.
   * @param p The point to draw.
   */
  public final void drawAttachments(Canvas c, Point2 p) {
    c.setColor(Color.red);
    if (getFirst() != null) {
      Point2 c1 = new Point2(getStartPosition());
      c.drawLine(c1.x, c1.y, p.x, p.y);
    }
    if (getSecond() != null) {
      Point2 c2 = new Point2(getEndPosition());
      c.drawLine(c2.x, c2.y, p.x, p.y);
    }
  }

  /**
   * Checks whether an area contains an end.
   * @param c    The drawing canvas.
   * @param p    The first corner.
   * @param test The second corner.
   * @return <code>true</code> if it does.
   */
  @Override
  public final boolean isHit(Canvas c, Point2 p, Point2 test) {
    return getStartPosition().contains(p, test) || getEndPosition().contains(p, test);
  }

  /**
   * Removes a spring listener.
   * @param l The listener.
   */
  @Override
  public final void removeListener(SpringListener l) {
    listeners.remove(l);
  }

  /**
   * Gets whether a spring end is selected.
   * @return <code>true</code> if an end is selected.
   */
  @Override
  public final boolean isAttached() {
    // Non-short-circuit or; the result is the same as with ||.
    return end1Selected | end2Selected;
  }

  /**
   * Computes the relaxed length of this spring.
   */
  @Override
  public final void computeRest() {
    super.computeRest();
  }

  /**
   * Clears the selection.
   * @return <code>true</code> if the spring was moved while selected.
   */
  @Override
  public final boolean consumeChanged() {
    // The flag must be read before the selection is cleared below.
    boolean flag = isAttached() && moved;
    end1Selected = false;
    end2Selected = false;
    lastPoint = new Point2();
    moved = false;
    return flag;
  }

  /**
   * Gets whether both ends are connected.
   * @return <code>true</code> if it is complete.
   */
  public final boolean isComplete() {
    return end1Connected && end2Connected;
  }

  /**
   * Gets a string describing the element.
   * @return The string.
   */
  @Override
  public final String toString() {
    // Expects both ends to be set.
    return "Spring (" + getFirst().describe() + " - " + getSecond().describe() + ")";
  }
}
