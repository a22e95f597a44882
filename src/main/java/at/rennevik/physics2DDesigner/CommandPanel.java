/*
 * Runs a simulation of the shown world from three buttons: Step and each timer tick go through
 * execute, the Run toggle starts or stops the timer in toggle, and Reset calls reset. The panel
 * keeps two worlds, the design it took and the running copy. execute makes the copy when needed;
 * reset puts the design back and forgets the copy, so the next step copies the design afresh.
 */
package at.rennevik.physics2DDesigner;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.Timer;

/**
 * Runs the world being designed: the canvas shows a copy of it, which the engine steps, and
 * reset shows the design again, as it was. Step takes one step, Run steps on until it is pressed
 * again.
 */
public final class CommandPanel extends CollapsiblePanel {

    /**
     * The time between two steps of a run, about the time one step simulates.
     */
    private static final int STEP_MILLIS = 50;

    private Designer designer;
    private JToggleButton runButton = new JToggleButton("Run");
    private Timer timer = new Timer(STEP_MILLIS, new CommandActionListener(this));
    /**
     * The world the canvas showed when the run began, and the copy it shows in its place.
     */
    private DesignWorld design;
    private DesignWorld run;

    public CommandPanel(CollapsiblePanelContainer parent, Designer designer) {
        super(parent, SideBar.NORMAL_COLOR, SideBar.HOVER_COLOR);
        this.designer = designer;
        titleLabel.setText("Run");
        contentPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JButton step = new JButton("Step");
        JButton reset = new JButton("Reset run");
        step.addActionListener(new CommandActionListener(this));
        runButton.addActionListener(new ToggleActionListener(this));
        reset.addActionListener(new ResetActionListener(this));
        contentPanel.add(step);
        contentPanel.add(runButton);
        contentPanel.add(reset);
    }

    /**
     * Takes one step of the run, first starting it from a copy of the world the canvas shows if
     * the canvas does not show the run.
     */
    static void execute(CommandPanel panel) {
        DesignCanvas canvas = panel.parent.getContext();
        // If the canvas was given another world since the last step, or no run has been stepped
        // yet, a new run is copied from the shown world. This way stepping never touches the
        // design itself.
        if (panel.run == null || canvas.getModel() != panel.run) {
            panel.design = canvas.getModel();
            panel.run = new DesignWorld(panel.design);
            panel.showWorld(panel.run);
        }
        panel.run.solve();
        // The copy is notified after solving so that whatever watches it sees the stepped state.
        panel.run.notifyChanged();
    }

    /**
     * Ends the run: the canvas shows the design again, unless it has been given another world
     * since.
     */
    static void reset(CommandPanel panel) {
        // The timer stops first so that no tick after the reset can start a new run from the shown
        // world.
        panel.timer.stop();
        panel.runButton.setSelected(false);
        // Only a canvas that still shows the run is switched back; a canvas given another world
        // keeps that world.
        if (panel.run != null && panel.parent.getContext().getModel() == panel.run) {
            panel.showWorld(panel.design);
        }
        panel.run = null;
    }

    /**
     * Runs or pauses as the Run button shows; the state the listener passes is not read.
     */
    static void toggle(CommandPanel panel, ToggleState state) {
        if (panel.runButton.isSelected()) {
            panel.timer.start();
        } else {
            panel.timer.stop();
        }
    }

    /*
     * Puts a world on the canvas, and the tool on it again (a new model drops the shape tool 4
     * places).
     */
    private void showWorld(DesignWorld world) {
        parent.getContext().setModel(world);
        designer.action1300();
    }
}
