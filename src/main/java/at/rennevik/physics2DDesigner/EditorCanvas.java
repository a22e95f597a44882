/*
 * Edits a Diagram on a zoomable canvas by picking and dragging its handles with the mouse. On each
 * move, press and release, updateCursor hit-tests the diagram at the pointer in world coordinates,
 * using the last Painter that drew it. From the hit handle, the Ctrl key and the current tool
 * type, it picks a mode and a cursor. A press stores the hit handle, and in vertex or segment tool
 * mode it removes a vertex or drags a segment immediately. Drags then move the stored handle and
 * notify the DesignModel, and release clears it. Presses and drags that hit no handle go to
 * ZoomPanel's own handling.
 */
package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public final class EditorCanvas extends ZoomPanel {
    /**
     * Set by updateCursor and read by mousePressed, so a press acts on the mode computed for that
     * same point just before.
     */
    private int mode;
    /**
     * Compared only with 10 and 9 in updateCursor; any other value leaves the mode chosen from the
     * hit in place.
     */
    private int toolType = 1;
    private Handle activeHandle = null;
    /**
     * Replaced on each paintOverlay call, so hit tests use the painter of the most recent draw;
     * before the first paint it is the Painter built with null.
     */
    private Painter renderer = new Painter(null);
    private DesignModel model;
    private Diagram diagram;

    public EditorCanvas(Diagram diagram, DesignModel model, boolean grayed) {
        super(false, true);
        this.model = model;
        this.diagram = diagram;
    }

    // modes: 2 point, 5 arrow, 6 copy, 9 segment, 10 vertex, 15 move
    private void updateCursor(Point2D p, int modifiers) {
        // Arrow is the fallback when there is no diagram or nothing is hit.
        this.mode = 5;

        if (this.diagram != null) {
            Handle hit = this.diagram.hitTest(renderer, p);
            if (hit != null) {
                // Ctrl over a vertex gives copy, a vertex without Ctrl gives move, and any other
                // handle gives point.
                if ((modifiers & InputEvent.CTRL_MASK) != 0 && hit instanceof VertexHandle) {
                    this.mode = 6;
                } else if (hit instanceof VertexHandle) {
                    this.mode = 15;
                } else {
                    this.mode = 2;
                }

                // The tool type can override the mode chosen above. Example: with toolType 10 and
                // the pointer on a vertex, mode 15 becomes 10; on a segment the mode stays 2.
                switch (this.toolType) {
                case 10:
                    if (hit instanceof VertexHandle) {
                        this.mode = 10;
                    }
                    break;
                case 9:
                    if (hit instanceof SegmentHandle) {
                        this.mode = 9;
                    }
                    break;
                default:
                    break;
                }
            }
        }

        switch (this.mode) {
        case 2:
            this.canvas.setCursor(Designer.POINT_CURSOR);
            break;
        case 15:
            this.canvas.setCursor(Designer.MOVE_CURSOR);
            break;
        case 10:
            this.canvas.setCursor(Designer.VERTEX_CURSOR);
            break;
        case 9:
            this.canvas.setCursor(Designer.SEGMENT_CURSOR);
            break;
        case 6:
            this.canvas.setCursor(Designer.COPY_CURSOR);
            break;
        case 4:
            this.canvas.setCursor(Designer.ROTATE_CURSOR);
            break;
        case 5:
            this.canvas.setCursor(Designer.ARROW_CURSOR);
            break;
        default:
            this.canvas.setCursor(Cursor.getDefaultCursor());
            break;
        }
    }

    public final void setToolType(int toolType) {
        this.toolType = toolType;
    }

    public final void setDiagram(Diagram linkedDiagram) {
        this.diagram = linkedDiagram;
        // Repaints at once so the new diagram, or an empty canvas, shows.
        this.repaintAll();
    }

    @Override
    public final void paintOverlay(Painter g) {
        if (g != null) {
            // The display state draws first, so the diagram is drawn on top of it.
            this.displayState.render(g);

            if (diagram != null) {
                diagram.draw(g, true);
            }

            this.renderer = g;
        }
    }

    @Override
    public final void paintUnderlay(Painter g) {
        // Fills the whole canvas white before the overlay draws.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        g.drawRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    }

    @Override
    public final Dimension getPreferredSize() {
        return new Dimension(200, 100);
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        if (activeHandle != null) {
            // A Ctrl-drag of a vertex (the case updateCursor shows as copy) goes through
            // diagram.moveVertex; other handles move themselves. In both cases the pointer is
            // converted from screen to world to model coordinates first.
            if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0 && activeHandle instanceof VertexHandle) {
                diagram.moveVertex((VertexHandle)activeHandle, displayState.toModel(screenToWorld(e.getX(), e.getY())));
            } else {
                activeHandle.moveTo(displayState.toModel(screenToWorld(e.getX(), e.getY())));
            }

            // The diagram is refreshed before the repaint so the drawing shows the moved handle;
            // then the model's listeners are told of the change.
            diagram.refresh();
            this.repaintAll();
            model.notifyChanged();
        } else {
            super.mouseDragged(e);
        }
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        Point2D w = screenToWorld(e.getX(), e.getY());
        // The cursor is updated from the world position before ZoomPanel handles the move.
        this.updateCursor(w, e.getModifiers());
        super.mouseMoved(e);
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        if (diagram != null) {
            Point2D w = screenToWorld(e.getX(), e.getY());

            // The mode is recomputed for this exact point before the switch below reads it.
            this.updateCursor(w, e.getModifiers());
            // The handle hit here stays in activeHandle and is what mouseDragged moves.
            this.activeHandle = diagram.hitTest(renderer, w);

            if (activeHandle != null) {
                switch (this.mode) {
                case 1:
                    activeHandle.setActive(true);
                    this.repaintAll();
                    if (e.isPopupTrigger()) {
                        e.getX();
                        e.getY();
                    }
                    return;
                case 10:
                    if (activeHandle instanceof VertexHandle) {
                        diagram.removeVertex((VertexHandle)activeHandle);
                        model.notifyChanged();
                        this.repaintAll();
                    }
                    return;
                case 9:
                    if (activeHandle instanceof SegmentHandle) {
                        // The segment action happens on the press itself, at the world point w.
                        diagram.dragSegment((SegmentHandle)activeHandle, w);
                        model.notifyChanged();
                        this.repaintAll();
                    }
                    return;
                // In modes 2, 5, 6 and 15, a hit handle only becomes activeHandle for dragging. The
                // press is not passed on.
                default:
                    return;
                }
            }
        }

        // Reached when there is no diagram or no handle is hit; ZoomPanel handles the press.
        super.mousePressed(e);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        // activeHandle is deactivated and cleared, so a later drag moves no handle it was not
        // pressed on.
        if (this.activeHandle != null) {
            this.activeHandle.setActive(false);
        }

        if (this.activeHandle != null && e.isPopupTrigger()) {
            e.getX();
            e.getY();
        }
        this.activeHandle = null;

        Point2D w = screenToWorld(e.getX(), e.getY());

        // The cursor is recomputed after the handle is cleared, so it matches what is under the
        // pointer now.
        this.updateCursor(w, e.getModifiers());
        super.mouseReleased(e);
    }
}
