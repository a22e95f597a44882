package at.rennevik.physics2DDesigner;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import at.rennevik.collision.util.Point2;

/**
 * Panel which allows manipulation and display of models.
 */
public final class DesignCanvas extends ZoomPanel implements Refreshable {

    private Callback callback;
    private DesignWorld model;
    /**
     * Interaction mode derived by updateCursor from tool, hover and modifiers; the mouse handlers
     * branch on it.
     */
    private int mode = 0;
    private int tool = 0;
    private Selection selection = new Selection();
    private Selection hover = new Selection();
    private ModelTreePanel selectionListener;
    private Point2 dragStart = null;
    private Color selectedColor = new Color(255, 200, 120, 120);
    private Color hoverColor = new Color(255, 200, 120, 80);
    private Color outlineColor = new Color(205, 250, 120, 80);
    private DesignShape pendingFactory;
    private DesignPolyline pendingPolyline;
    private DesignCurve pendingCurve;
    /**
     * Last painter passed to paintOverlay, reused for hit tests in the mouse handlers; null until
     * the first paint.
     */
    private Painter currentGraphics;

    /**
     * Constructor.
     * @param model initial model to be displayed
     * @param selectionListener listener to be informed about
     *     changes of the selection
     */
    public DesignCanvas(DesignWorld model,
            ModelTreePanel selectionListener) {
        super(true, true);
        this.selectionListener = selectionListener;
        setModel(model);
        validate();
    }

    /* 
     * Draws some geometric objects which are not selectable
     * (because they are not part of the model) onto the
     * canvas: pending polylines and curves which are about
     * to be committed to the model after additional input,
     * and the rectangle of an area selection.
     */
    private void drawOverlay(Point2 p1) {
        // Each preview repaints the model first, then draws straight onto the canvas graphics so
        // it appears above the model.
        if (pendingPolyline != null) {
            repaintAll();
            Graphics2D g = (Graphics2D) canvas.getGraphics();
            applyTransform(g);
            pendingPolyline.paintPreview(new Painter(g), p1);
            g.dispose();
        }
        if (pendingCurve != null) {
            repaintAll();
            Graphics2D g = (Graphics2D) canvas.getGraphics();
            applyTransform(g);
            pendingCurve.paintPreview(new Painter(g), p1);
            g.dispose();
        }
        if (dragStart != null) {
            repaintAll();
            Graphics2D g = (Graphics2D) canvas.getGraphics();
            applyTransform(g);
            // Normalises the rectangle so dragging up or left still yields a positive width and
            // height.
            new Painter(g).drawSelectionRect(Math.min(dragStart.x,
                    p1.x),
                    Math.min(dragStart.y, p1.y),
                    Math.abs(p1.x - dragStart.x),
                    Math.abs(p1.y - dragStart.y));
            g.dispose();
        }
    }

    /* 
     * Computes the interaction mode for the given mouse
     * position and the current tool, passes it on to the
     * selection and hover state and updates the cursor icon.
     */
    private void updateCursor(Point2 p1, int modifiers) {
        // Calculate mode:
        DesignElement hovered = hover.getPrimary();
        // Default is plain selection; CTRL with tool 1 asks for area selection.
        mode = 5;
        if (tool == 1) {
            if ((modifiers & MouseEvent.CTRL_MASK) != 0) {
                mode = 1;
            }
        }
        // Over empty space only tool 4 changes the mode. Over an element its own hover mode wins,
        // and a negative result means area selection.
        if (hovered == null) {
            if (tool == 4) {
                mode = tool;
            }
        } else {
            int result = hovered.getHoverMode(currentGraphics, p1);
            if (result < 0) {
                mode = 1;
            } else {
                mode = result;
            }
        }
        // Tools override the mode only where they apply; elsewhere the hover mode from above
        // stays.
        switch (tool) {
            case 7:
                // Only allow polyline drawing on an object or while a polyline is pending
                if (hovered != null || pendingPolyline != null) {
                    mode = tool;
                }
                break;
            case 8:
                // Only allow curve drawing on an object or while a curve is pending
                if (hovered != null || pendingCurve != null) {
                    mode = tool;
                }
                break;
            case 10:
                if (hovered != null) {
                    mode = tool;
                }
                break;
            case 11:
                if (((mode == -1 || mode == 5) || (hovered instanceof EditablePath
                        && (mode == 2)))) {
                    // Only allow insertion of points
                    // on free space or on paths
                    mode = tool;
                }
                break;
            case 12:
                if (hovered != null || pendingPolyline != null) {
                    mode = tool;
                }
                break;
            case 13:
                if (hovered != null) {
                    // Only allowed on bodies
                    if (hovered instanceof Context2) {
                        mode = tool;
                    }
                }
                break;
            case 18:
            case 19:
                mode = tool;
                break;
        }

        // Update selection and hover:
        selection.setMode(mode);
        hover.setMode(mode);

        // Change cursor
        switch (mode) {
            case 2:
                canvas.setCursor(Designer.moveCursor);
                break;
            case 3:
                canvas.setCursor(Designer.rotateCursor);
                break;
            case 4:
            case 11:
            case 13:
            case 18:
            case 19:
                canvas.setCursor(Designer.createCursor);
                break;
            case 5:
                canvas.setCursor(Designer.selectCursor);
                break;
            case 7:
            case 8:
                canvas.setCursor(Designer.connectCursor);
                break;
            case 10:
                canvas.setCursor(Designer.deleteCursor);
                break;
            case 12:
                canvas.setCursor(Designer.linkCursor);
                break;
            case 16:
                canvas.setCursor(Designer.resizeCursor);
                break;
            case 17:
                canvas.setCursor(Designer.scaleCursor);
                break;
            default:
                canvas.setCursor(Cursor.getDefaultCursor());
                break;
        }
    }

    /* 
     * Informs the selectionlistener about the current
     * selection.
     */
    private void fireSelection() {
        DesignElement selected = selection.getPrimary();
        if (selectionListener != null) {
            selectionListener.selectItem(selected);
        }
    }

    /* 
     * Informs the callback that the model has been modified.
     */
    private void fireChanged() {
        if (callback != null) {
            callback.fire();
        }
    }

    /**
     * Switches to a different tool mode.
     * @param tool type of Toolbar mode to be used
     */
    public final void setTool(int tool) {
        this.tool = tool;
        // Pending work survives only while its tool stays active: the factory for tool 4, the
        // polyline for 7 and 12, the curve for 8.
        if (tool != 4) {
            pendingFactory = null;
        }
        if (tool != 7 && tool != 12) {
            pendingPolyline = null;
        }
        if (tool != 8) {
            pendingCurve = null;
        }
        repaint();
    }

    /**
     * Sets the selection to the given object.
     * @param node object to be selected
     */
    public final void setSelectedObject(DesignElement node) {
        selection.select(node);
        repaint();
    }

    /**
     * Sets a factory for newly created Contours after the next
     * mouse click on the canvas.
     */
    public final void setPendingFactory(
            DesignShape factory) {
        pendingFactory = factory;
    }

    /**
     * Sets a new model to be displayed.
     * @param model model to be displayed
     */
    public final void setModel(DesignWorld model) {
        if (this.model != null) {
            this.model.removeListener(this);
        }
        this.model = model;
        // The canvas repaints through refreshOnUpdate and refreshOnChange once it is a listener.
        model.addListener(this);
        pendingFactory = null;
        // Fresh selection and hover objects keep elements of the previous model from being painted
        // or dragged.
        selection = new Selection();
        hover = new Selection();
        repaintAll();
    }

    /* 
     * Draws model and selection onto the canvas.
     */
    @Override
    public final void paintOverlay(Painter g) {
        // Painted from bottom to top: display state, model, selected items, primary highlight,
        // hover highlight, then highlighted bodies on top.
        displayState.paint(g);
        model.paint(g, false);
        for (int i = 0; i < selection.getItems().size(); i++) {
            ((DesignElement) selection.getItems().get(i)).paint(g,
                    selectedColor, outlineColor, true);
        }
        if (selection.getPrimary() != null) {
            selection.getPrimary().paintHighlight(g, selectedColor,
                    outlineColor);
        }
        if (hover.getPrimary() != null) {
            hover.getPrimary().paintHighlight(g, hoverColor,
                    outlineColor);
        }
        // Assumes body info i belongs to body i of the model.
        for (int i = 0; i < model.getBodyInfoCount(); i++) {
            BodyInfo info = model.getBodyInfo(i);
            if (info.isHighlighted()) {
                model.getBody(
                        i).paint(g,
                        info.getColor(), null, true);
            }
        }
        // Kept so hit tests in the mouse handlers use the same painter as the last paint.
        currentGraphics = g;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Shows a change an editor of the model tree has made, and informs the callback of it.
     */
    public final void modelChanged() {
        model.notifyChanged();
        fireChanged();
    }

    public final DesignWorld getModel() {
        return model;
    }

    /**
     * Paints the (unscaled) background of the Panel.
     * @param g graphics context to be used for drawing operations
     */
    @Override
    public final void paintUnderlay(Painter g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, canvas.getWidth(),
                canvas.getHeight());
        g.drawRect(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    @Override
    public final void refreshOnUpdate() {
        // getGraphics is null while the component is not displayable, so no repaint is attempted
        // then.
        if (this.getGraphics() != null) {
            repaintAll();
        }
    }

    /* 
     * Prepares the model and repaints when the panel is shown.
     * @param e event which reported the panel being shown
     */
    @Override
    public final void componentShown(ComponentEvent e) {
        model.prepareDisplay();
        super.componentShown(e);
        repaint();
    }

    @Override
    public final void refreshOnChange() {
        if (this.getGraphics() != null) {
            repaintAll();
        }
    }

    /**
     * Returns the selected object (if any has been selected).
     * @return selected object
     */
    public final DesignElement getSelectedObject() {
        return selection.getPrimary();
    }

    /* 
     * Handles the mouse events of this panel (must be
     * forwarded by ZoomPanel).
     */
    @Override
    public final void mouseClicked(MouseEvent e) {
        // Mode decides the action; it was set by the last updateCursor call during mouse movement.
        DesignElement selected = hover.getPrimary();
        if (mode == 4 && pendingFactory
                != null) {
            Point2 p1 = screenToModel(e.getX(),
                    e.getY());
            // New bodies are placed at the snapped position; p1 is only used to reselect.
            Point2 p2 = displayState.snap(p1);
            Context2 body = new Context2(p2.x,
                    p2.y, pendingFactory, true);
            model.addBody(body);
            model.selectArea(currentGraphics,
                    p1, dragStart, selection, null);
            fireSelection();
            fireChanged();
            repaintAll();
        } else if (mode == 18) {
            Point2 p1 = screenToModel(e.getX(),
                    e.getY());
            Point2 p2 = displayState.snap(p1);
            DesignElement target = hover.getPrimary();
            int x = p2.x;
            int y = p2.y;
            // Cursor is on Contour?
            Context2 body;
            // Over a body the emitter position is moved onto that body and the emitter is tied to
            // it; elsewhere it has no body.
            if (target instanceof Context2) {
                body = (Context2) target;
                Point2 p3 = body.snapPoint(new Point2(x, y));
                x = p3.x;
                y = p3.y;
            } else {
                body = null;
            }
            DesignEmitter em = new DesignEmitter(500,
                    x, y, body);
            model.addEmitter(em);
            model.selectArea(currentGraphics,
                    p1, dragStart, selection, null);
            fireSelection();
            fireChanged();
            repaintAll();
        } else if (mode == 19) {
            Point2 p1 = screenToModel(e.getX(),
                    e.getY());
            displayState.snap(p1);
            // The box spans 1024 * 40 = 40960 model units (10 pixels) each side of the unsnapped
            // click point.
            RotationConstraint rot = new RotationConstraint(null,
                    null, p1.x - 1024 * 40, p1.y - 1024 * 40, p1.x + 1024 * 40, p1.y + 1024 * 40);
            model.addRotationConstraint(rot);
            model.selectArea(currentGraphics,
                    p1, dragStart, selection, null);
            fireSelection();
            fireChanged();
            repaintAll();
        } else if (mode == 11) {
            // points are inserted in mousePressed
        } else if ((mode == 7
                || mode == 12)
                && (selected instanceof
                Context2 || pendingPolyline
                != null)) {
            Point2 p1 = screenToModel(e.getX(),
                    e.getY());

            Context2 other = null;
            if (pendingPolyline == null) {
                // A second body under the first click connects the two bodies at once with one
                // snapped point.
                other = model.findBody(currentGraphics,
                        p1, p1, hover.getPrimary(), null);
                if (other != null) {
                    // Create connecting line between two Contours
                    DesignPolyline pl = new DesignPolyline(mode == 12);
                    pl.setStartBody((Context2) hover.getPrimary());
                    pl.setEndBody(other);
                    pl.addPoint(displayState.snap(p1));
                    pl.applyDefaults(model.getJointDefaults());
                    model.addConstraint(pl);
                    fireChanged();
                    repaintAll();
                } else {
                    pendingPolyline = new DesignPolyline(mode == 12);
                    pendingPolyline.setStartBody((Context2) hover.getPrimary());
                }
            } else {
                // Clicks not on a body other than the start body leave the pending polyline
                // unchanged.
                if (pendingPolyline.hasEndBody() == false) {
                    // Cursor is on Contour?
                    other = model.findBody(currentGraphics,
                            p1, p1,
                            pendingPolyline.getStartBody(), null);
                    // end point inserted: add it
                    if (other != null) {
                        pendingPolyline.setEndBody(other);
                    }
                } else {
                    pendingPolyline.addPoint(displayState.snap(p1));
                    model.addConstraint(pendingPolyline);
                    fireChanged();
                    repaint();

                    // Cleared only after committing, so updateCursor sees that no polyline is
                    // pending any more.
                    pendingPolyline = null;
                    updateCursor(p1,
                            e.getModifiers());
                }
            }
        } else if (mode == 8
                && selected instanceof Context2) {

            Point2 p1 = screenToModel(e.getX(),
                    e.getY());

            if (pendingCurve == null) {
                pendingCurve = new DesignCurve();
                pendingCurve.setStart((Context2) hover.getPrimary(),
                        displayState.snap(p1));
            } else {
                if (pendingCurve.isComplete() == false) {
                    // Cursor is on Contour?
                    Context2 other = model.findBody(currentGraphics,
                            p1, p1,
                            pendingCurve.getStartBody(), null);
                    if (other != null) {
                        // Create contour from curve
                        pendingCurve.setEnd(other,
                                displayState.snap(p1));
                        pendingCurve.finish();
                        model.addConstraint(pendingCurve);
                        selection.select(pendingCurve);
                        fireSelection();
                        fireChanged();
                        repaintAll();

                        pendingCurve = null;
                        updateCursor(p1,
                                e.getModifiers());
                    }
                }
            }
        } else if (mode == 10
                && selected != null) {
            // Paths lose only the point under the cursor; other elements are removed whole.
            if (hover.getPrimary() instanceof EditablePath) {
                ((EditablePath) hover.getPrimary()).removePointAt(
                        currentGraphics,
                        screenToModel(e.getX(), e.getY()));
                fireChanged();
            } else {
                model.removeElement(hover.getPrimary());
                fireChanged();
                Point2 p2 = screenToModel(e.getX(),
                        e.getY());
                model.selectArea(currentGraphics,
                        p2, dragStart, selection, null);
                fireSelection();
            }
            // Hover is cleared because the hovered element may have just been removed.
            hover.select(null);
            repaintAll();
            Point2 p2 = screenToModel(e.getX(),
                    e.getY());
            updateCursor(p2,
                    e.getModifiers());
        } else if (mode == 13) {
            if (hover.getPrimary() != null && hover.getPrimary()
                    instanceof Context2) {
                Context2 body = (Context2) hover.getPrimary();
                DesignMotor motor = new DesignMotor(body,
                        0x01000000, 1024 * 400);
                model.addConstraint(motor);
                fireChanged();
                selection.select(motor);
                fireSelection();
                repaintAll();
            }
        } else if (mode == 14) {
            // Append a point to the active path
            EditablePath pl = model.getActivePath();
            Point2 p = screenToModel(e.getX(),
                    e.getY());
            pl.appendPoint(p);
            fireChanged();
            repaintAll();
        }
        // Runs for every mode, including ones that did nothing.
        super.mouseClicked(e);
    }

    @Override
    public final void mouseDragged(MouseEvent e) {
        boolean dragging = false;
        // Dragging selected elements takes priority over area selection and returns early,
        // skipping the overlay.
        if (selection.getItems().size() > 0 && dragStart ==
                null) {
            Point2 p = screenToModel(e.getX(),
                    e.getY());
            for (int i = 0; i < selection.getItems().size();
                    i++) {
                DesignElement selected = (DesignElement) selection.getItems().get(
                        i);
                if (selected.isDragging()) {
                    selected.dragTo(
                            displayState.snap(p));
                    dragging = true;
                }
            }
            if (dragging) {
                repaintAll();
                return;
            }
        }
        // Control not dragged? Select area
        if (dragStart != null) {
            // Select items in given area
            selection.setReplaceMode(false);
            selection.setFilter(1);
            Point2 p = screenToModel(e.getX(),
                    e.getY());
            model.selectArea(currentGraphics,
                    p, dragStart, selection, null);
            repaintAll();
        }
        super.mouseDragged(e);
        Point2 p = screenToModel(e.getX(), e.getY());
        drawOverlay(p);
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        // Simulate "drag" while inserting points
        if (mode == 11) {
            // In insert mode, moving drags the point inserted by mousePressed.
            mouseDragged(e);
        }
        Point2 p1 = screenToModel(e.getX(), e.getY());
        DesignElement oldHover = hover.getPrimary();

        // reset hover status:
        model.selectArea(currentGraphics, p1, p1, this.hover, null);

        // Repaints only when the hover target changed, keeping plain motion cheap.
        if (oldHover != hover.getPrimary()) {
            repaintAll();
        }
        updateCursor(p1, e.getModifiers());
        drawOverlay(p1);
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        Point2 p = screenToModel(e.getX(),
                e.getY());

        if (mode == 11) {
            // Insert a point into the active path
            Point2 pressedPt = screenToModel(e.getX(),
                    e.getY());
            Point2 snappedPt = displayState.snap(pressedPt);
            // The inserted point and the drag target are separate Point2 objects built from the
            // same snapped position.
            Point2 point = new Point2(snappedPt);
            model.getActivePath().insertPoint(new Point2(snappedPt),
                    point, (short) 1);
            model.selectArea(currentGraphics, snappedPt,
                    dragStart, selection, null);
            model.getActivePath().beginPointDrag(snappedPt, point);
            fireSelection();
            updateCursor(pressedPt,
                    e.getModifiers());
            repaintAll();
            // Refreshes hover, cursor and preview right after the insertion.
            mouseMoved(e);
            super.mousePressed(e);
        } else {
            // Rebuild selection only if the cursor is not on
            // an object of a multiple selection:
            boolean reselect = true;
            // Pressing on a member of a multiple selection only moves the primary, so the whole
            // group can be dragged.
            if (selection.getItems().size() > 1) {
                Context2 body =
                        model.findBody(currentGraphics,
                        p, p, null, null);
                if (selection.contains(body)) {
                    selection.setPrimary(body);
                    reselect = false;
                }
            }
            if (reselect) {
                selection.setReplaceMode(true);
                model.selectArea(currentGraphics,
                        p, dragStart, selection, null);
            }
            if (selection.getPrimary() != null) {
                int order = selection.getPrimary().press(
                        currentGraphics, p,
                        displayState.snap(p));
                // A press order of 2 starts a drag on every selected item, not just the primary.
                if (order == 2) {
                    for (int j = 0; j < selection.getItems().size();
                            j++) {
                        ((DesignElement) selection.getItems().get(
                                j)).startDrag(order,
                                p, displayState.snap(p));
                    }
                }
            }
            fireSelection();
            // Start area selection if cursor free
            if (mode == 1) {
                // Area selection keeps dragStart until release and skips the superclass press
                // handling.
                dragStart = new Point2(p);
            } else {
                updateCursor(p, e.getModifiers());
                repaintAll();
                super.mousePressed(e);
            }
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        // Update dragged positions
        if (selection.getItems().size() > 0) {
            boolean changed = false;
            for (int i = 0; i < selection.getItems().size();
                    i++) {
                // The non-short-circuit |= ensures endDrag runs on every item even after one
                // reported a change.
                changed |= ((DesignElement) selection.getItems().get(
                        i)).endDrag();
            }
            if (changed) {
                fireChanged();
            }
            updateCursor(screenToModel(
                    e.getX(), e.getY()),
                    e.getModifiers());
        }
        // release area selection:
        dragStart = null;
        // A multiple selection keeps additive mode so the next press can pick a member without
        // losing the group.
        if (selection.getItems().size() < 2) {
            selection.setReplaceMode(true);
        }
        selection.setFilter(31);
        repaintAll();
        super.mouseReleased(e);
    }
}
