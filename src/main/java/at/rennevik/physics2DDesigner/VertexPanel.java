/*
 * Keeps an EditorCanvas on the shape of the body selected on the main canvas. update builds a new
 * Diagram only when that body changes, and it refreshes the image every time, offset by minus half
 * its size. The toolbar's buttons pass their tool number to the editor. Edits reach the world
 * through SideBar, which sets shapeChanged; the release listener here turns that flag into a
 * single modelChanged.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The vertex editor: the shape of the selected body in an EditorCanvas, over the body's image,
 * which takes no space until a body is selected. Its tools: Move drags a vertex (Ctrl-drag
 * copies it) or a segment, Delete takes a vertex away, Split puts a vertex into a segment; each
 * press, with the drag that follows it, is one undo step.
 */
final class VertexPanel extends CollapsiblePanel implements ActionListener {

    /**
     * Tool numbers for EditorCanvas.setToolType, matched to TOOL_NAMES by index.
     */
    private static final int[] TOOLS = {1, 10, 9};
    private static final String[] TOOL_NAMES = {"Move", "Delete", "Split"};

    EditorCanvas editor;
    private PlaceholderPanel placeholder;
    private Context2 body;

    VertexPanel(SideBar parent, DesignerView gui) {
        super(parent, SideBar.NORMAL_COLOR, SideBar.HOVER_COLOR);
        titleLabel.setText("Vertices");
        contentPanel.setLayout(new BorderLayout());
        JToolBar tools = new JToolBar();
        tools.setFloatable(false);
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < TOOLS.length; i++) {
            JToggleButton button = new JToggleButton(TOOL_NAMES[i], i == 0);
            // The tool number travels as the action command and is parsed back in actionPerformed.
            button.setActionCommand(String.valueOf(TOOLS[i]));
            button.addActionListener(this);
            group.add(button);
            tools.add(button);
        }
        contentPanel.add(tools, BorderLayout.NORTH);
        editor = new EditorCanvas(null, parent, false);
        placeholder = new PlaceholderPanel(gui, null);
        placeholder.setLayout(new BorderLayout());
        placeholder.add(editor);
        contentPanel.add(placeholder, BorderLayout.CENTER);
        editor.canvas.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (parent.shapeChanged) {
                    parent.shapeChanged = false;
                    // One recorded change per press and drag, however many edits
                    // SideBar.notifyChanged saw.
                    parent.getContext().modelChanged();
                }
            }
        });
    }

    /**
     * A tool button: the editor's tool.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        editor.setToolType(Integer.parseInt(e.getActionCommand()));
    }

    /**
     * Shows the shape and the image of the body selected on the canvas.
     */
    void update() {
        DesignCanvas canvas = parent.getContext();
        DesignElement selected = canvas.getSelectedObject();
        Context2 selectedBody = selected instanceof Context2 ? (Context2) selected : null;
        // For the same body the diagram is kept, so canvas clicks that leave the selection alone
        // do not reset the editor.
        if (selectedBody != body) {
            body = selectedBody;
            Diagram diagram = selectedBody == null ? null : new Diagram(selectedBody);
            placeholder.setDiagram(diagram);
            editor.setDiagram(diagram);
            // The placeholder's size depends on whether a diagram is shown, so the layout is
            // redone.
            contentPanel.revalidate();
        }
        BufferedImage image = body == null ? null
                : ((ElementImages) canvas.getModel().getShapes()).getImage(body);
        // Offsets of minus half the size centre the image: a 64 by 48 image is drawn from -32,
        // -24.
        editor.setImage(image, image == null ? 0 : -image.getWidth() / 2,
                image == null ? 0 : -image.getHeight() / 2);
        editor.repaintAll();
    }
}
