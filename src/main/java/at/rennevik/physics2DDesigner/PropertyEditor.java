/*
 * Lets the side bar attach an image file to the body selected on the canvas, or detach it. Enter
 * in the file field and a set check box both go through applyChanges. It reads the file with
 * ImageIO, stores the result in the world's ElementImages and records the change. A cleared box
 * stores null instead. Every path ends in SideBar.update, which calls update here; update sets the
 * box from the model under the loading flag, so the box's own item event is not taken as a user
 * change.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * The image of the selected body, kept in the world's ElementImages: Enter in the file field reads
 * the image from that file; the check box shows whether the body has an image, and clearing it
 * takes the image away. The vertex editor shows the image under the body's outline.
 */
public final class PropertyEditor extends CollapsiblePanel {

    private JTextField fileField = new JTextField(12);
    private JCheckBox imageBox = new JCheckBox("Image");
    /**
     * True while the check box shows the model, which is not to be applied back.
     */
    private boolean loading = false;

    public PropertyEditor(CollapsiblePanelContainer parent) {
        super(parent, SideBar.NORMAL_COLOR, SideBar.HOVER_COLOR);
        titleLabel.setText("Image");
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(fileField, BorderLayout.CENTER);
        contentPanel.add(imageBox, BorderLayout.EAST);
        fileField.addActionListener(new PropertyActionListener(this));
        imageBox.addItemListener(new PropertyItemListener(this));
    }

    /**
     * Reads the image file into the selected body's slot, one undo step; a file that cannot be read
     * as an image leaves the slot as it was.
     */
    static void applyChanges(PropertyEditor editor) {
        Context2 body = editor.getBody();
        if (body != null) {
            try {
                // ImageIO.read gives null when no installed reader knows the format, and throws
                // IOException when the file cannot be read; both cases skip the store and the
                // recorded change.
                BufferedImage image = ImageIO.read(new File(editor.fileField.getText()));
                if (image != null) {
                    editor.getImages().setImage(image, body.getShape());
                    editor.parent.getContext().modelChanged();
                }
            } catch (IOException ex) {
                // no image in that file
            }
        }
        ((SideBar) editor.parent).update();
    }

    /**
     * The check box: set reads the file, cleared takes the image away.
     */
    static void applyItemChange(PropertyEditor editor) {
        Context2 body = editor.getBody();
        if (editor.loading || body == null) {
            return;
        }
        if (editor.imageBox.isSelected()) {
            // A file that yields no image leaves the body without one, so the SideBar update that
            // follows sets the box back to cleared.
            applyChanges(editor);
        } else {
            editor.getImages().setImage(null, body.getShape());
            editor.parent.getContext().modelChanged();
            ((SideBar) editor.parent).update();
        }
    }

    private Context2 getBody() {
        DesignElement selected = parent.getContext().getSelectedObject();
        return selected instanceof Context2 ? (Context2) selected : null;
    }

    private ElementImages getImages() {
        return (ElementImages) parent.getContext().getModel().getShapes();
    }

    /**
     * Shows whether the selected body has an image.
     */
    void update() {
        Context2 body = getBody();
        // Without the flag, setSelected would fire the item listener, and applyItemChange would
        // read the file or clear the image again, recording an undo step for a mere display.
        loading = true;
        imageBox.setEnabled(body != null);
        // With no body selected the box is both disabled and cleared.
        imageBox.setSelected(body != null && getImages().getImage(body) != null);
        loading = false;
    }
}
