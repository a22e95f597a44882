/*
 * Builds an accordion-style Swing panel: a header row holding a title label, above a content panel
 * that is shown only while the panel is expanded. A click on the title (through
 * HeaderMouseAdapter) or keyboard focus on the panel expands it and makes it the container's
 * selected item; CollapsiblePanelContainer.setSelectedItem then collapses whichever panel was
 * selected before. Hovering over the title switches the header between the two colours given at
 * construction. The reported maximum size shrinks to the header alone when collapsed, so the
 * container's vertical BoxLayout gives collapsed panels no extra height.
 */
package at.rennevik.physics2DDesigner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class CollapsiblePanel extends JPanel implements FocusListener, MouseListener {
    /**
     * Starts false, matching the content panel that the constructor hides; collapse and expand
     * keep the two in step.
     */
    private boolean expanded;
    protected CollapsiblePanelContainer parent = null;
    private Color normalColor;
    private Color hoverColor;
    protected JPanel headerPanel;
    protected JLabel titleLabel;
    protected JPanel contentPanel;

    public CollapsiblePanel(CollapsiblePanelContainer parent, Color normalColor, Color hoverColor) {
        this.parent = parent;
        setLayout(new BorderLayout());
        this.normalColor = normalColor;
        this.hoverColor = hoverColor;

        headerPanel = new JPanel(new BorderLayout());
        this.titleLabel = new JLabel("");
        this.titleLabel.addMouseListener(new HeaderMouseAdapter(this, this));
        headerPanel.add(titleLabel, BorderLayout.CENTER);
        add(headerPanel, BorderLayout.NORTH);

        this.contentPanel = new JPanel();
        add(BorderLayout.CENTER, contentPanel);
        this.contentPanel.setVisible(false);

        this.setHeaderBackground(this.normalColor);

        addFocusListener(this);
        // The title label now has two listeners: HeaderMouseAdapter handles clicks, and this
        // panel's own mouseEntered and mouseExited recolour the header.
        titleLabel.addMouseListener(this);
    }

    private void updateContentVisibility() {
        this.contentPanel.setVisible(this.expanded);
    }

    private void setHeaderBackground(Color clr) {
        headerPanel.setBackground(clr);
    }

    public final void collapse() {
        this.expanded = false;
        this.updateContentVisibility();
    }

    public final void expand() {
        this.expanded = true;
        this.updateContentVisibility();
    }

    @Override
    public void focusGained(FocusEvent e) {
        this.expand();
        if (parent != null) {
            parent.setSelectedItem(this);
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public Dimension getMaximumSize() {
        int ch = this.expanded ? this.contentPanel.getPreferredSize().height : 0;

        int hh = headerPanel.getPreferredSize().height;

        return new Dimension(400, ch + hh);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        this.setHeaderBackground(hoverColor);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        this.setHeaderBackground(normalColor);
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }
}
