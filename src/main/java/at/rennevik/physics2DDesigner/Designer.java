/*
 * Builds one window around a live DesignWorld that the canvas, tree and side bar all edit in
 * place, and keeps an undo history of deep copies beside it. Each change comes in through fire,
 * which pushes a copy. Undo and redo take a recorded copy, copy it again and hand that copy to the
 * canvas, tree and side bar. The tool bar buttons and drop-down items call selectTool or
 * selectShape, which set the canvas tool and remember what the drop-down shows. The modified and
 * saved flags decide whether confirmExit asks before quitting.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The designer's main window: the world canvas with its rulers, the model tree beside it and a
 * tool bar with the tools, the shape palette and the actions. It keeps the undo history of the
 * world being designed: every change the canvas reports is stored as a deep copy.
 * <p>
 * Actions: 600 undo, 700 redo, 800 zoom in, 900 zoom out, 1100 zoom 1:1, 1200 save, 1300 the
 * drop-down's button (takes its tool again), 1400 the rulers check box.
 */
public final class Designer implements DesignerView, Callback {

    /**
     * Cursors of DesignCanvas, by interaction mode.
     */
    static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    static final Cursor rotateCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    static final Cursor createCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    static final Cursor selectCursor = Cursor.getDefaultCursor();
    static final Cursor connectCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    static final Cursor deleteCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    static final Cursor linkCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
    static final Cursor scaleCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
    /**
     * Cursors of EditorCanvas, by interaction mode.
     */
    static final Cursor POINT_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    /**
     * EditorCanvas reuses the DesignCanvas cursors where they match, so both canvases show the
     * same cursor for moving and rotating.
     */
    static final Cursor MOVE_CURSOR = moveCursor;
    static final Cursor VERTEX_CURSOR = deleteCursor;
    static final Cursor SEGMENT_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    static final Cursor COPY_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    static final Cursor ROTATE_CURSOR = rotateCursor;
    static final Cursor ARROW_CURSOR = selectCursor;

    /**
     * DesignCanvas's tools other than 4, with their names and icons; tool 4 places bodies from
     * the shape palette.
     */
    private static final int[] TOOLS = {1, 7, 12, 8, 13, 18, 19, 11, 10};
    private static final String[] TOOL_NAMES = {"Select", "Joint", "Link", "Curve", "Motor",
        "Emitter", "Rotation box", "Insert point", "Delete"};
    private static final String[] TOOL_ICONS = {"tool-select", "tool-joint", "tool-link",
        "tool-curve", "tool-motor", "tool-emitter", "tool-rotation", "tool-insert",
        "tool-delete"};
    /**
     * Read by the same index as the shapes array.
     */
    private static final String[] SHAPE_NAMES = {"Box", "Circle", "Triangle"};
    private static final String[] SHAPE_ICONS = {"shape-box", "shape-circle", "shape-triangle"};
    /**
     * Zooming out passes 1 / 1.25 = 0.8, the inverse of the zoom-in step.
     */
    private static final double ZOOM_STEP = 1.25;

    JFrame frame;
    DesignCanvas canvas;
    ModelTreePanel tree;
    DropDownButton toolButton;
    JPopupMenu toolMenu;
    SideBar sideBar;
    private DesignWorld world;
    private JButton undoButton;
    private JButton redoButton;
    private JCheckBox rulersBox;
    private UndoHistory history = new UndoHistory(10);
    private DesignShape[] shapes = {DesignShape.createBox(40, 40), DesignShape.createCircle(20),
        DesignShape.createTriangle(25)};
    /**
     * The palette shape tool 4 places.
     */
    private DesignShape shape = shapes[0];
    private ImageIcon toolIcon;
    private String toolLabel;
    /**
     * Whether the world has changed since the start or its last save, and whether it has been
     * saved.
     */
    private boolean modified = false;
    private boolean saved = false;

    /**
     * Builds the window around an empty world; it is shown by setVisible on frame.
     */
    Designer() {
        world = new DesignWorld();
        tree = new ModelTreePanel(world);
        canvas = new DesignCanvas(world, tree);
        tree.setContext(canvas);
        canvas.setCallback(this);
        // The history starts from a copy because the canvas goes on editing world itself;
        // recording world directly would let later edits change the first state.
        history.reset(new DesignWorld(world));

        frame = new JFrame("Designer");
        // The frame does nothing on close by itself, so closing is handled only by the listener
        // added next.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new ExitOnCloseListener(this, frame));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, canvas, tree);
        // A resize weight of 1 gives all extra width to the canvas, and the tree keeps its width.
        split.setResizeWeight(1);
        frame.getContentPane().add(createToolBar(), BorderLayout.NORTH);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        // sideBar must exist before any undo or redo, since showWorld hands it the new world.
        frame.getContentPane().add(sideBar = new SideBar(this, world), BorderLayout.EAST);
        frame.setSize(1100, 750);
        frame.setLocationRelativeTo(null);

        // These calls need toolButton, the undo buttons and canvas, all made by this point, so
        // they must stay after createToolBar.
        selectTool(TOOLS[0], icon(TOOL_ICONS[0]), TOOL_NAMES[0]);
        updateHistoryButtons();
    }

    public static void main(String[] args) {
        // The window is built and shown on the Swing event thread.
        SwingUtilities.invokeLater(() -> new Designer().frame.setVisible(true));
    }

    private static ImageIcon icon(String name) {
        return new ImageIcon(Designer.class.getResource(name + ".png"));
    }

    /*
     * The tool bar: the drop-down with every tool, a button for each tool and palette shape, and
     * the actions.
     */
    private JToolBar createToolBar() {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        toolButton = new DropDownButton(new JToggleButton(icon(TOOL_ICONS[0])),
                SwingConstants.SOUTH);
        toolButton.addActionListener(new DesignerAction1300Listener(this));
        toolMenu = new JPopupMenu();
        toolButton.setPopupMenu(toolMenu);
        bar.add(toolButton);
        bar.addSeparator();
        // The shape buttons go right after Select (tool 1), so both the bar and the menu read
        // Select, Box, Circle, Triangle, Joint, and so on.
        for (int i = 0; i < TOOLS.length; i++) {
            ImageIcon icon = icon(TOOL_ICONS[i]);
            addTool(bar, icon, TOOL_NAMES[i],
                    new ToolButtonListener(this, TOOLS[i], icon, TOOL_NAMES[i]));
            if (TOOLS[i] == 1) {
                for (int j = 0; j < shapes.length; j++) {
                    ImageIcon shapeIcon = icon(SHAPE_ICONS[j]);
                    addTool(bar, shapeIcon, SHAPE_NAMES[j],
                            new ShapeButtonListener(this, shapes[j], shapeIcon, SHAPE_NAMES[j]));
                }
            }
        }
        bar.addSeparator();
        undoButton = addAction(bar, "Undo", KeyEvent.VK_U);
        undoButton.addActionListener(new DesignerAction600Listener(this));
        redoButton = addAction(bar, "Redo", KeyEvent.VK_R);
        redoButton.addActionListener(new DesignerAction700Listener(this));
        bar.addSeparator();
        addAction(bar, "Zoom in", KeyEvent.VK_I)
                .addActionListener(new DesignerAction800Listener(this));
        addAction(bar, "Zoom out", KeyEvent.VK_O)
                .addActionListener(new DesignerAction900Listener(this));
        addAction(bar, "1:1", KeyEvent.VK_1)
                .addActionListener(new DesignerAction1100Listener(this));
        bar.addSeparator();
        addAction(bar, "Save", KeyEvent.VK_S)
                .addActionListener(new DesignerAction1200Listener(this));
        bar.addSeparator();
        rulersBox = new JCheckBox("Rulers", true);
        rulersBox.setMnemonic(KeyEvent.VK_L);
        rulersBox.addActionListener(new DesignerAction1400Listener(this));
        rulersBox.addChangeListener(new DesignerChangeListener(this));
        bar.add(rulersBox);
        return bar;
    }

    /*
     * Adds a tool to the tool bar and to the drop-down's menu, both served by one listener.
     */
    private void addTool(JToolBar bar, ImageIcon icon, String name, ActionListener listener) {
        JButton button = new JButton(icon);
        button.setToolTipText(name);
        button.addActionListener(listener);
        bar.add(button);
        toolMenu.add(new JMenuItem(name, icon)).addActionListener(listener);
    }

    private static JButton addAction(JToolBar bar, String name, int mnemonic) {
        JButton button = new JButton(name);
        button.setMnemonic(mnemonic);
        bar.add(button);
        return button;
    }

    /**
     * Sets a tool on the canvas and shows it on the drop-down; tool 4 places the palette shape.
     */
    void selectTool(int index, ImageIcon icon, String label) {
        // The icon and label are kept so that action1300 can select this tool again; the drop-down
        // gives back only its index.
        toolIcon = icon;
        toolLabel = label;
        toolButton.setItem(index, icon, label);
        canvas.setTool(index);
        if (index == 4) {
            canvas.setPendingFactory(shape);
        }
    }

    /**
     * Makes a palette shape the one tool 4 places, and selects tool 4.
     */
    void selectShape(DesignShape shape, ImageIcon icon, String label) {
        // The shape is set before selectTool so that selectTool hands over the new shape, not the
        // old one.
        this.shape = shape;
        selectTool(4, icon, label);
    }

    /**
     * Records a change the canvas, the tree or the side bar made: a deep copy of the world goes
     * into the undo history, and the tree shows the world again.
     */
    @Override
    public void fire() {
        // A copy is pushed, not world, because the canvas keeps editing world.
        history.push(new DesignWorld(world));
        modified = true;
        tree.setModel(world);
        updateHistoryButtons();
    }

    /*
     * Shows a world from the undo history. The canvas and tree get a copy of it, so the history
     * keeps the state it recorded.
     */
    private void showWorld(DesignWorld recorded) {
        world = new DesignWorld(recorded);
        // The canvas, tree and side bar must all be switched; otherwise one of them would keep
        // editing the old world while the others show the new one.
        canvas.setModel(world);
        tree.setModel(world);
        sideBar.setModel(world);
        // With tool 4 active, the palette shape is handed to the canvas again after its model has
        // changed.
        if (toolButton.getIndex() == 4) {
            canvas.setPendingFactory(shape);
        }
        // Any undo or redo counts as a change, even one back to the saved state, so confirmExit
        // asks again afterwards.
        modified = true;
        updateHistoryButtons();
    }

    private void updateHistoryButtons() {
        undoButton.setEnabled(history.canUndo());
        redoButton.setEnabled(history.canRedo());
    }

    /**
     * Asks whether to quit, unless the world has been saved with no change since.
     * @return true if the user said yes, or was not asked
     */
    boolean confirmExit() {
        // Only a world saved with no change since quits without asking. A fresh, unchanged world
        // still asks with the plain message, and a changed world gets the warning.
        if (saved && !modified) {
            return true;
        }
        String message = modified ? "The world has changed. Quit the designer?"
                : "Quit the designer?";
        return JOptionPane.showConfirmDialog(frame, message, "Designer",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Undo.
     */
    void action600() {
        DesignWorld recorded = history.undo();
        // undo gives null when there is nothing to undo, and the world is then left as it is.
        if (recorded != null) {
            showWorld(recorded);
        }
    }

    /**
     * Redo.
     */
    void action700() {
        DesignWorld recorded = history.redo();
        if (recorded != null) {
            showWorld(recorded);
        }
    }

    /**
     * Zoom in about the centre.
     */
    void action800() {
        canvas.zoomCentered(ZOOM_STEP);
    }

    /**
     * Zoom out about the centre.
     */
    void action900() {
        canvas.zoomCentered(1 / ZOOM_STEP);
    }

    /**
     * Zoom 1:1 with the origin in the centre.
     */
    void action1100() {
        canvas.setZoom(1);
    }

    /**
     * Save: writes the world to a world file the user chooses; a file that cannot be written is
     * reported in a message.
     */
    void action1200() {
        JFileChooser chooser = new JFileChooser();
        // A cancelled dialog writes nothing and leaves modified and saved as they were.
        if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // try-with-resources closes df whether or not write throws. A file that cannot be opened
        // throws FileNotFoundException, which is an IOException, and is reported the same way.
        try (DataWriter df = new DataWriter(new BufferedOutputStream(
                new FileOutputStream(chooser.getSelectedFile())))) {
            world.write(df);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(frame, "Error while writing file!\n" + ex.getMessage(),
                    "Designer", JOptionPane.ERROR_MESSAGE);
            // Returning here keeps modified and saved unchanged after a failed write.
            return;
        }
        modified = false;
        saved = true;
    }

    /**
     * The drop-down's button: takes the tool it shows again.
     */
    void action1300() {
        // Re-selects the tool with the kept icon and label; for tool 4 this also hands the palette
        // shape over again.
        selectTool(toolButton.getIndex(), toolIcon, toolLabel);
    }

    /**
     * The rulers check box, which fires both action and change events: shows or hides the rulers.
     */
    void action1400() {
        // Reads the box's state instead of toggling, so the action event and change event of one
        // click set the same value twice.
        canvas.setRulersVisible(rulersBox.isSelected());
    }
}
