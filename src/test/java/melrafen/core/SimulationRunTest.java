/*
 * Runs the simulation end to end on a live JADE platform, started once for the whole class with
 * the shipped settings rewritten to a free port. All tests share one control agent and one
 * callback recorder. Every action therefore snapshots a callback counter or clears a field first,
 * then polls until the agent's reply shows up and its status is READY again. Several tests also
 * drive the Swing settings dialog and control window, finding components by type through a
 * recursive search.
 */
package melrafen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import melrafen.gui.SimulationControlGUI;
import melrafen.interfaces.ISimulationGUI;
import melrafen.settings.SimulationSettingsManager;
import melrafen.util.Address;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main container with the SCA and a container with the two agents of simsettings.xml, in this
 * JVM on a free port. Peers send along the ring 1.1.1.1 -> 2.1.1.1 -> 2.1.1.2 -> 1.1.2.1 -> 1.1.1.2
 * -> 1.1.1.1, each step one message to their neighbour.
 */
public class SimulationRunTest {

    /**
     * The class-wide temporary folder holds the rewritten settings and the dump files, and is
     * removed after the last test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records what the agent reports. The fields are volatile because agent threads write them
     * while the test thread polls them, and the counters are only compared against a value read
     * before the action.
     */
    static class Gui implements ISimulationGUI {
        volatile PeerStatusList peers;
        volatile AgentStatusList agents;
        volatile int finals, resets;
        public void peerStatusCallback(PeerStatusList l) { peers = l; }
        public void agentStatusCallback(AgentStatusList l) { agents = l; }
        public void finalStepReachedCallback() { finals++; }
        public void resetDoneCallback() { resets++; }
        public void setSCA(SimulationControlAgent sca) { }
        public boolean logEnabled() { return false; }
        public void log(String line) { System.out.print(line); }
    }

    static Gui gui = new Gui();
    static SimulationControlAgent sca;

    @BeforeClass
    public static void startJade() throws Exception {
        // Binding to port 0 lets the system pick a free port. The socket is closed at once so the
        // platform can bind that port itself.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        String xml = new String(Files.readAllBytes(new File("simsettings.xml").toPath()), "UTF-8");
        File settings = tmp.newFile("simsettings.xml");
        // Only the exact text "<Port>1099</Port>" is replaced, so the copy differs from the
        // shipped file in the port alone.
        Files.write(settings.toPath(), xml.replace("<Port>1099</Port>", "<Port>" + port + "</Port>").getBytes("UTF-8"));
        assertTrue(SimulationSettingsManager.initialize(settings.getPath()));
        JadeInstanceManager.startMainContainerAndSCA();
        sca = JadeInstanceManager.getSimulationControlAgentInstance();
        // The recorder is registered before the agent container starts, so the agent's first
        // status callbacks already reach it. The test then waits for READY before any test runs.
        sca.setGUI(gui);
        JadeInstanceManager.startContainer();
        waitFor(() -> sca.getCurrentStatus() == SimulationControlAgent.READY);
    }

    @AfterClass
    public static void stopJade() {
        // Stops the whole platform and deletes the two files it leaves in the working directory.
        jade.core.Runtime.instance().shutDown();
        new File("APDescription.txt").delete();
        new File("MTPs-Main-Container.txt").delete();
    }

    /**
     * Checks the condition every 20 ms and fails with "timed out" once 30 seconds have passed.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void reset() throws InterruptedException {
        int resets = gui.resets;
        // reset is retried until the agent accepts it. Completion is then taken as a reset
        // callback beyond the snapshot plus READY status.
        waitFor(() -> sca.reset());
        waitFor(() -> gui.resets > resets && sca.getCurrentStatus() == SimulationControlAgent.READY);
    }

    static void run(RuntimeSettings r) throws InterruptedException {
        int finals = gui.finals;
        // Unlike reset, the agent must accept the run at once. The run counts as finished when a
        // new final-step callback has arrived and the status is READY.
        assertTrue(sca.runSimulation(r));
        waitFor(() -> gui.finals > finals && sca.getCurrentStatus() == SimulationControlAgent.READY);
    }

    static PeerStatusList peerStatus(String address) throws InterruptedException {
        // Clearing the field first ensures that a reply from an earlier request is not taken as
        // the answer to this one.
        gui.peers = null;
        assertTrue(sca.requestStatus(new StatusRequest(new Address(address))));
        waitFor(() -> gui.peers != null);
        return gui.peers;
    }

    static String value(String peer, String key) throws InterruptedException {
        return peerStatus(peer).getStatusValue(new Address(peer)).getStatusValue(key);
    }

    /**
     * Collects matches depth-first, each parent before its children, in component order. The tests
     * depend on this order, for example when taking the second spinner.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    @Test
    public void messageReachesAPeerOfTheOtherAgentAfterItsDelay() throws Exception {
        reset();
        // 1.1.1.1 -> 2.1.1.1: one step, class A delays 1 + 1, class B 1.1 delay 1
        RuntimeSettings r = new RuntimeSettings(0, 5, false, 1, "", "");
        run(r);
        assertEquals("1", value("2.1.1.1", "messages received"));
        assertEquals("from 1.1.1.1/32, sent at step 0, received at step 4", value("2.1.1.1", "last message"));
        // The second run follows without a reset, so the received count rises from 1 to 5 rather
        // than starting over.
        r.setFinalSimulationStep(9);
        run(r);
        assertEquals("5", value("2.1.1.1", "messages received"));
        // 2.1.1.2 -> 1.1.2.1: one step, A 1 + 1, B 1.1 delay 1 and C 1.1.2 delay 1 at the recipient
        assertEquals("4", value("1.1.2.1", "messages received"));
        assertEquals("from 2.1.1.2/32, sent at step 3, received at step 8", value("1.1.2.1", "last message"));
        // 1.1.2.1 -> 1.1.1.2 leaves C 1.1.2 (delay 1); 1.1.1.2 -> 1.1.1.1 stays in its C network
        assertEquals("7", value("1.1.1.2", "messages received"));
        assertEquals("8", value("1.1.1.1", "messages received"));
        assertEquals("9", value("1.1.1.1", "messages sent"));
    }

    @Test
    public void answersAgentAndPeerStatusRequests() throws Exception {
        gui.agents = null;
        // A request without an address asks for agent status, answered through
        // agentStatusCallback.
        assertTrue(sca.requestStatus(new StatusRequest()));
        waitFor(() -> gui.agents != null);
        AgentStatus a = gui.agents.getStatusValue("Agent-2");
        assertEquals("Agent-2", a.getAID().getLocalName());
        assertEquals("ready", a.getStatusValue("state"));
        assertEquals("2", a.getStatusValue("subnet"));
        assertEquals("1", a.getStatusValue("delay"));

        PeerStatusList l = peerStatus("1.1.1.0/24");
        assertEquals("peer-1", l.getStatusValue(new Address("1.1.1.1")).getStatusValue("peer id"));
        assertEquals("[1.1.1.1/32]", l.getStatusValue(new Address("1.1.1.2")).getStatusValue("neighbours"));
        assertNull(l.getStatusValue(new Address("1.1.2.1")));
    }

    @Test
    public void dumpsThePeerStatusAtTheEnd() throws Exception {
        reset();
        File dump = new File(tmp.getRoot(), "final.txt");
        // For the final dump, the step number is padded to 19 digits and placed before the
        // extension, so step 2 with "final.txt" becomes final0000000000000000002.txt.
        run(new RuntimeSettings(0, 2, true, RuntimeSettings.DUMP_AT_END, "", dump.getPath()));
        File written = new File(tmp.getRoot(), "final0000000000000000002.txt");
        // The test waits for content because the file may still be empty when the final-step
        // callback arrives.
        waitFor(() -> written.length() > 0);
        List<String> lines = Files.readAllLines(written.toPath());
        // There is one line per peer (five in the shipped settings), each tab-separated and
        // starting with the address and peer id.
        assertEquals(5, lines.size());
        assertEquals("1.1.1.1/32\tpeer-1\t2\t1", lines.get(0));
        assertEquals("2.1.1.2/32\tpeer-5\t2\t1", lines.get(4));
    }

    @Test
    public void dumpPathKeepsTheInnerDots() {
        RuntimeSettings r = new RuntimeSettings(42, 50, true, 1, new File(tmp.getRoot(), "a.b.txt").getPath(), "");
        // Only the last dot splits off the extension, so a.b.txt at step 42 becomes a.b plus the
        // padded 42 plus .txt.
        assertEquals(new File(tmp.getRoot(), "a.b0000000000000000042.txt").getPath(), r.getCurrentDumpPath());
    }

    /** starts t, which shows a settings dialog, and finds that dialog */
    static JDialog showGUI(Thread t) throws InterruptedException {
        // showGUI blocks its thread until the dialog closes, so it runs on its own thread. The
        // dialog is found by its title among the showing windows, and the one-element array lets
        // the lambda hand it back.
        t.start();
        JDialog[] d = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Simulation settings".equals(((JDialog) w).getTitle()))
                    d[0] = (JDialog) w;
            return d[0] != null;
        });
        return d[0];
    }

    static void clickOk(JDialog d) {
        // Every button labelled OK is clicked.
        for (JButton b : find(d, JButton.class))
            if (b.getText().equals("OK"))
                b.doClick();
    }

    @Test
    public void aFinalDumpPathTypedWithoutEnterIsTakenByOk() throws Exception {
        String old = new File(tmp.getRoot(), "old.txt").getPath();
        String typed = new File(tmp.getRoot(), "typed.txt").getPath();
        RuntimeSettings r = new RuntimeSettings(0, 5, true, RuntimeSettings.DUMP_AT_END, "", old);
        Thread t = new Thread(() -> r.showGUI(null));
        JDialog d = showGUI(t);
        // The field is changed with setText and no Enter or focus change, and OK is pressed in the
        // same event-thread task. The new path can only reach the settings if OK reads the field's
        // text itself.
        SwingUtilities.invokeAndWait(() -> {
            for (JTextField f : find(d, JTextField.class))
                if (f.getText().equals(old))
                    f.setText(typed);
            clickOk(d);
        });
        // join waits at most 10 seconds. If the dialog did not close, the assertion below sees the
        // old path.
        t.join(10000);
        assertEquals(typed, r.getDumpFinalPath());
    }

    @Test
    public void periodicDumpSpinnerStopsAtOneStep() throws Exception {
        RuntimeSettings r = new RuntimeSettings(0, 5, true, 1, new File(tmp.getRoot(), "d.txt").getPath(), "");
        Thread t = new Thread(() -> r.showGUI(null));
        JDialog d = showGUI(t);
        SwingUtilities.invokeAndWait(() -> {
            // the down arrow of the "every N timesteps" spinner, then OK
            JSpinner every = find(d, JSpinner.class).get(1);
            Object down = every.getPreviousValue();
            if (down != null)
                every.setValue(down);
            clickOk(d);
        });
        t.join(10000);
        // Starting at 1, the down arrow must not go below 1. With a step of 1, a dump is due at
        // the current step.
        assertEquals(1, r.getDumpDelta());
        assertTrue(r.dumpNow());
    }

    @Test
    public void aNetworkSelectedAfterAResetShowsItsAgent() throws Exception {
        // The window takes over the agent's callbacks, so the finally block gives them back to the
        // recorder, which later tests poll.
        SimulationControlGUI w = new SimulationControlGUI(sca);
        try {
            find(w, JTree.class).get(0).setSelectionRow(0);
            // Selecting the tree's first row must put a view into the right pane of the first
            // split pane. The test polls because this need not happen at once.
            waitFor(() -> ((JScrollPane) find(w, JSplitPane.class).get(0).getRightComponent()).getViewport().getView() != null);
            // as the agent calls it when its reset is done: the window is built anew
            w.resetDoneCallback();
            find(w, JTree.class).get(0).setSelectionRow(0);
            waitFor(() -> ((JScrollPane) find(w, JSplitPane.class).get(0).getRightComponent()).getViewport().getView() != null);
        } finally {
            sca.setGUI(gui);
            w.dispose();
        }
    }

    @Test
    public void resetStartsTheSimulationAnew() throws Exception {
        run(new RuntimeSettings(0, 3, false, 1, "", ""));
        // After a run of 3 steps, the reset must clear the sent counter to 0 and the last message
        // to "none".
        reset();
        assertEquals("0", value("1.1.1.1", "messages sent"));
        assertEquals("none", value("1.1.1.1", "last message"));
        run(new RuntimeSettings(0, 2, false, 1, "", ""));
        // A fresh run of 2 steps shows the peer receiving again from its neighbour in the same
        // network one step after sending.
        assertEquals("from 1.1.1.2/32, sent at step 0, received at step 1", value("1.1.1.1", "last message"));
    }
}
