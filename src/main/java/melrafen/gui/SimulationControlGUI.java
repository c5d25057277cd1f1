/*
 * Swing window for steering a SimulationControlAgent: a tree of the configured networks and peers,
 * a detail pane, start/pause and reset buttons, a log and an agents table. Construction builds the
 * components and registers the frame with the agent; start() then blocks until the agent reports
 * READY and unlocks the controls. Selecting a tree node sends a status request and locks the tree
 * until the agent answers through peerStatusCallback or agentStatusCallback, which fill the right
 * pane and unlock it again. The buttons drive run, pause and reset, and resetDoneCallback rebuilds
 * the whole window from scratch.
 */
package melrafen.gui;

import jade.core.AID;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreeSelectionModel;

import melrafen.core.AgentStatus;
import melrafen.core.AgentStatusList;
import melrafen.core.PeerStatus;
import melrafen.core.PeerStatusList;
import melrafen.core.RuntimeSettings;
import melrafen.core.SimulationControlAgent;
import melrafen.core.StatusRequest;
import melrafen.interfaces.ISimulationGUI;
import melrafen.settings.SimulationSettings;
import melrafen.settings.SimulationSettingsManager;
import melrafen.util.Address;

public class SimulationControlGUI
    extends JFrame
    implements ISimulationGUI, TreeSelectionListener, ActionListener
{

    public SimulationControlGUI(SimulationControlAgent sca)
    {
        // Log output goes to standard output until the text area exists, which is why this starts
        // false.
        logEnabled = false;
        currentTreeSelection = null;
        settings = SimulationSettingsManager.getSimulationSettingsInstance();
        // Must be set before initGUI, because the agents table model reads the agent count and
        // status list from it while being built.
        this.sca = sca;
        // True means the start button starts or continues the run; false means it pauses.
        toggleStartStop = true;
        initGUI();
        log("GUI started up ...\n");
    }

    private void initGUI()
    {
        try
        {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Caps the window at 1024x768 but shrinks it to a smaller screen; e.g. 1920x1080 gives
            // 1024x768 centred at (448, 156), while 800x600 gives 800x600 at (0, 0).
            mySize = new Dimension(screenSize.width >= 1024 ? 1024 : screenSize.width, screenSize.height >= 768 ? 768 : screenSize.height);
            setLocation(new Point((screenSize.width - mySize.width) / 2, (screenSize.height - mySize.height) / 2));
            setSize(mySize);
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            setTitle("P2P-Simulation Control GUI");
            getContentPane().setLayout(new BorderLayout());
            menuBar = new JMenuBar();
            setJMenuBar(menuBar);
            fileMenu = new JMenu();
            fileMenu.setText("File");
            menuBar.add(fileMenu);
            fileExit = new JMenuItem();
            fileExit.setText("Exit");
            fileExit.addActionListener(this);
            fileMenu.add(fileExit);
            centerPanel = new JPanel(new BorderLayout());
            centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Simulation Details"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            centerPanel.setBackground(Color.WHITE);
            splitPane = new JSplitPane();
            splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            leftScrollPane = new JScrollPane();
            splitPane.add(leftScrollPane, "left");
            leftScrollPane.setPreferredSize(new Dimension(350, 244));
            // The last Address argument grows 8, 16, 24, 32 down the tree, one step per filled
            // field, so the root uses 0 with every field 0.
            root = new AddressTreeNode(new Address(0, 0, 0, 0, 0), "Root Node");
            buildTreeFromSettings(root);
            jSimulationTree = new JTree(root);
            jSimulationTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            jSimulationTree.addTreeSelectionListener(this);
            // Hiding the root makes the class A networks the visible top level.
            jSimulationTree.setRootVisible(false);
            leftScrollPane.setViewportView(jSimulationTree);
            // Stays disabled until start() sees the agent READY, so no status request can be sent
            // before that.
            jSimulationTree.setEnabled(false);
            rightScrollPane = new JScrollPane();
            splitPane.add(rightScrollPane, "right");
            centerPanel.add(splitPane);
            getContentPane().add(centerPanel, "Center");
            southPanel = new JPanel();
            southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.LINE_AXIS));
            southWestPanel = new JPanel();
            southWestPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Simulation Control"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            southWestPanel.setBackground(Color.WHITE);
            southWestPanel.setLayout(new BoxLayout(southWestPanel, BoxLayout.PAGE_AXIS));
            controlPanel = new JPanel();
            controlPanel.setLayout(new GridBagLayout());
            controlPanel.setBackground(Color.WHITE);
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.VERTICAL;
            startButton = new JButton("Start");
            startButton.addActionListener(this);
            // Start sits in column 0, spacers in columns 1 and 5, and reset in column 6, with a
            // spacer after it in column 7.
            c.gridx = 0;
            c.gridy = 0;
            controlPanel.add(startButton, c);
            c.gridx++;
            controlPanel.add(Box.createRigidArea(new Dimension(10, 0)), c);
            c.gridx++;
            c.gridx += 3;
            controlPanel.add(Box.createRigidArea(new Dimension(10, 0)), c);
            c.gridx++;
            resetButton = new JButton("Reset");
            resetButton.addActionListener(this);
            controlPanel.add(resetButton, c);
            c.gridx++;
            controlPanel.add(Box.createRigidArea(new Dimension(10, 0)), c);
            c.gridx++;
            c.weightx = 0.5D;
            c.fill = GridBagConstraints.BOTH;
            c.gridwidth = 3;
            c.weightx = 0.0D;
            c.fill = GridBagConstraints.VERTICAL;
            c.gridwidth = 1;
            c.gridx += 3;
            // Both buttons stay off until start() or resetDoneCallback enables them.
            startButton.setEnabled(false);
            resetButton.setEnabled(false);
            southWestPanel.add(controlPanel);
            southWestPanel.add(Box.createRigidArea(new Dimension(0, 10)));
            messages = new JTextArea(5, 30);
            messages.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            messages.setEditable(false);
            logScrollPane = new JScrollPane(messages);
            logScrollPane.setBackground(Color.WHITE);
            logScrollPane.setBorder(BorderFactory.createTitledBorder("Log"));
            southWestPanel.add(logScrollPane);
            southPanel.add(southWestPanel);
            agentsTableModel = new AgentsTableModel();
            agentsTable = new JTable(agentsTableModel);
            agentsTable.setBackground(Color.WHITE);
            agentsTable.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            agentsTable.setPreferredScrollableViewportSize(new Dimension(500, 100));
            agentsScrollPane = new JScrollPane(agentsTable);
            agentsScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Agents"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            agentsScrollPane.setBackground(Color.WHITE);
            southPanel.add(agentsScrollPane);
            southPanel.setBackground(Color.WHITE);
            getContentPane().add(southPanel, "South");
            runtimeSettings = new RuntimeSettings();
            setVisible(true);
            // Only now does log write into the text area instead of standard output.
            logEnabled = true;
            // Registering last means the agent only calls back into a fully built frame.
            sca.setGUI(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void start()
    {
        // Blocks the calling thread, polling every 500 ms; an interrupt does not end the wait.
        log("Waiting for simulation agents to appear ...\n");
        // Poll until the control agent reports status 0 (all agents online)
        do
        {
            if(sca.getCurrentStatus() == SimulationControlAgent.READY)
                break;
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException e) { }
        } while(true);
        // Reset stays off because there is nothing to reset before a run has started.
        jSimulationTree.setEnabled(true);
        startButton.setEnabled(true);
        resetButton.setEnabled(false);
        log("All agents online, ready to simulate.\n");
    }

    public String getAgentsLabelText()
    {
        return new String("... to be deleted ...");
    }

    public boolean logEnabled()
    {
        return logEnabled;
    }

    /**
     * Messages carry their own line breaks; neither branch adds one.
     */
    public void log(String msg)
    {
        if(logEnabled)
        {
            messages.append(msg);
            // Moving the scroll bar to its maximum keeps the newest line in view.
            logScrollPane.getVerticalScrollBar().setValue(logScrollPane.getVerticalScrollBar().getMaximum());
        } else
        {
            System.out.print(msg);
        }
    }

    /**
     * Builds four levels under top: each simulation agent of each container adds one class A node,
     * which gets its class B networks, their class C networks and finally one leaf per peer.
     * Containers add no node of their own, so two agents with the same class A subnet give two
     * separate nodes. Each level repeats the subnet IDs of its ancestors, so a peer with host 5 in
     * networks 1, 2 and 3 gets Address(1, 2, 3, 5, 32).
     */
    private void buildTreeFromSettings(AddressTreeNode top)
    {
        if(settings != null)
        {
            for(int i = 0; i < SimulationSettingsManager.getSimulationSettingsInstance().getContainerCount(); i++)
            {
                for(int j = 0; j < SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentCount(); j++)
                {
                    Address a = new Address(SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getSubnetID(), 0, 0, 0, 8);
                    AddressTreeNode aNode = new AddressTreeNode(a, "Class A network");
                    aNode.setAllowsChildren(true);
                    top.add(aNode);
                    for(int k = 0; k < SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkCount(); k++)
                    {
                        Address b = new Address(SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getSubnetID(), SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkSettingsAt(k).getSubnetID(), 0, 0, 16);
                        AddressTreeNode bNode = new AddressTreeNode(b, "Class B network");
                        bNode.setAllowsChildren(true);
                        aNode.add(bNode);
                        for(int l = 0; l < SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkSettingsAt(k).getClassCNetworkCount(); l++)
                        {
                            Address c = new Address(SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getSubnetID(), SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkSettingsAt(k).getSubnetID(), SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkSettingsAt(k).getClassCNetworkSettingsAt(l).getSubnetID(), 0, 24);
                            AddressTreeNode cNode = new AddressTreeNode(c, "Class C network");
                            cNode.setAllowsChildren(true);
                            bNode.add(cNode);
                            for(int m = 0; m < SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkSettingsAt(k).getClassCNetworkSettingsAt(l).getPeerCount(); m++)
                            {
                                Address p = new Address(SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getSubnetID(), SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkSettingsAt(k).getSubnetID(), SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkSettingsAt(k).getClassCNetworkSettingsAt(l).getSubnetID(), SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkSettingsAt(k).getClassCNetworkSettingsAt(l).getPeerAt(m).getHostID(), 32);
                                // Peer leaves are labelled with the peer's runtime class rather
                                // than a fixed text.
                                AddressTreeNode pNode = new AddressTreeNode(p, SimulationSettingsManager.getSimulationSettingsInstance().getContainerAt(i).getSimulationAgentAt(j).getClassANetwork().getClassBNetworkSettingsAt(k).getClassCNetworkSettingsAt(l).getPeerAt(m).getRuntimeClass());
                                // Only peers forbid children, so isLeaf tells peers apart from
                                // networks in valueChanged.
                                pNode.setAllowsChildren(false);
                                cNode.add(pNode);
                            }

                        }

                    }

                }

            }

        } else
        {
            // Runs during construction while logging is still off, so this message reaches
            // standard output.
            log("Simulation Settings not initialised! Please restart!");
        }
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        boolean rereadStatus = true;
        AddressTreeNode node = (AddressTreeNode)jSimulationTree.getLastSelectedPathComponent();
        if(node == null)
        {
            log("Invalid selection");
            return;
        }
        // The previous selection is compared before being overwritten below.
        if(currentTreeSelection != null && !node.isLeaf() && !currentTreeSelection.isLeaf())
        {
            Address a = node.getAddress();
            log(a.toString() + "\n");
            // Masking keeps only the first address field, the class A network.
            Address b = currentTreeSelection.getAddress().maskWith(8);
            log(b.toString() + "\n");
            if(a.isInNetOf(b))
                rereadStatus = false;
        }
        currentTreeSelection = node;
        if(node.isLeaf())
        {
            if(sca.requestStatus(new StatusRequest(node.getAddress())))
                jSimulationTree.setEnabled(false);
        } else
        if(rereadStatus && sca.requestStatus(new StatusRequest()))
            jSimulationTree.setEnabled(false);
    }

    public void setSCA(SimulationControlAgent sca)
    {
        this.sca = sca;
    }

    public void peerStatusCallback(PeerStatusList peerStatusList)
    {
        if(currentTreeSelection != null)
        {
            Address a = currentTreeSelection.getAddress();
            // The list is looked up by the address of the currently selected leaf.
            PeerStatus s = peerStatusList.getStatusValue(a);
            PeerStatusGUI sg = new PeerStatusGUI(s, false);
            rightScrollPane.setViewportView(sg);
            // Re-enables the tree that valueChanged disabled when the request was accepted.
            jSimulationTree.setEnabled(true);
        }
    }

    public void agentStatusCallback(AgentStatusList agentStatusList)
    {
        if(currentTreeSelection != null)
        {
            Address a = currentTreeSelection.getAddress();
            // The first field of the selected address is the class A subnet, which maps to the
            // agent that simulates it.
            short address[] = a.getSplittedAddress();
            String agentName = SimulationSettingsManager.getSimulationSettingsInstance().getAgentNameForSubnet(address[0]);
            AgentStatusGUI sg = new AgentStatusGUI(agentStatusList.getStatusValue(agentName), SimulationSettingsManager.getSimulationSettingsInstance().getAgentByName(agentName), false);
            rightScrollPane.setViewportView(sg);
            jSimulationTree.setEnabled(true);
        }
        // The table is refreshed even when no tree node is selected.
        agentsTableModel.update(agentStatusList);
    }

    /**
     * Each of the three checks is independent, so one event is matched against the start button,
     * the exit item and the reset button in turn.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == startButton)
        {
            if(toggleStartStop)
            {
                // The run is only started when showGUI returns true; on a failed start the button
                // keeps its label and state.
                if(runtimeSettings.showGUI(this))
                    if(sca.runSimulation(runtimeSettings))
                    {
                        startButton.setText("Pause");
                        resetButton.setEnabled(false);
                        toggleStartStop = false;
                    } else
                    {
                        JOptionPane.showMessageDialog(this, "Cannot start/continue the simulation now. Probably there is a dump in progress. Please wait until the dump is finished.", "PLease wait", JOptionPane.ERROR_MESSAGE);
                    }
            } else
            if(sca.setPause(true))
            {
                startButton.setText("Continue");
                resetButton.setEnabled(true);
                toggleStartStop = true;
            } else
            {
                log("Cannot pause the agent.\n");
            }
        }
        if(e.getSource() == fileExit)
            sca.exit();
        // The start button stays off until resetDoneCallback rebuilds the window and enables it
        // again.
        if(e.getSource() == resetButton && sca.reset())
        {
            startButton.setEnabled(false);
            log("Resetting\n");
        }
    }

    /**
     * Puts the controls into the same state as after a pause, so the button offers to continue and
     * reset becomes possible.
     */
    public void finalStepReachedCallback()
    {
        startButton.setText("Continue");
        resetButton.setEnabled(true);
        toggleStartStop = true;
    }

    /**
     * Throws away all content and the selection and rebuilds it with initGUI, which resets the
     * tree, the table and the runtime settings. The controls are then enabled straight away,
     * because the agent is already online.
     */
    public void resetDoneCallback()
    {
        // Clearing the content pane keeps initGUI from adding a second set of panels on top of the
        // old ones.
        getContentPane().removeAll();
        setMenuBar(null);
        runtimeSettings = new RuntimeSettings();
        toggleStartStop = true;
        currentTreeSelection = null;
        initGUI();
        // initGUI leaves these disabled; the lines below switch them on at once.
        jSimulationTree.setEnabled(true);
        startButton.setEnabled(true);
        resetButton.setEnabled(false);
        log("Reset done\n");
    }

    public static void main(String args[])
    {
        // Builds the frame without a control agent.
        SimulationControlGUI inst = new SimulationControlGUI(null);
        inst.setVisible(true);
    }

    /**
     * Read-only table of agent statuses with columns Name, AID, state, subnet and delay; its rows
     * and their order are fixed when it is built, while update only swaps the status list the
     * cells read from.
     */
    private class AgentsTableModel extends AbstractTableModel
    {

        public String getColumnName(int col)
        {
            return columnNames[col].toString();
        }

        public int getRowCount()
        {
            return agentCount;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        /**
         * Name and AID columns are served directly; the others look the column name up in the
         * agent's status, and a missing value shows as an empty cell.
         */
        public Object getValueAt(int row, int col)
        {
            // Rows past the agent count come back empty.
            if(row >= agentCount)
                return "";
            if(columnNames[col].compareTo("Name") == 0)
                return agentNames[row];
            if(columnNames[col].compareTo("AID") == 0)
            {
                AID aid = agents.getStatusValue(agentNames[row]).getAID();
                return aid == null ? "" : aid.toString();
            } else
            {
                AgentStatus status = agents.getStatusValue(agentNames[row]);
                String s = status.getStatusValue(columnNames[col]);
                if(s == null)
                    s = "";
                return s;
            }
        }

        /**
         * A null list keeps the previous one, but the table is still told to redraw.
         */
        public void update(AgentStatusList statusList)
        {
            if(statusList != null)
                agents = statusList;
            fireTableDataChanged();
        }

        public boolean isCellEditable(int row, int col)
        {
            return false;
        }

        private static final long serialVersionUID = -339664554706557460L;
        private AgentStatusList agents;
        private String columnNames[] = {
            "Name", "AID", "state", "subnet", "delay"
        };
        private String agentNames[];
        private int agentCount;

        /**
         * The name array is sized by getAgentCount and filled in key order, so the status list
         * must not hold more keys than that count; with fewer keys the trailing names stay null.
         */
        public AgentsTableModel()
        {
            agentCount = sca.getAgentCount();
            agents = sca.getAgentStatusList();
            agentNames = new String[agentCount];
            int count = 0;
            for(Iterator i = agents.keys(); i.hasNext();)
            {
                String agentName = (String)i.next();
                agentNames[count++] = agentName;
            }

        }
    }


    private static final long serialVersionUID = 6689183293213299382L;
    private JMenuBar menuBar;
    private JMenu fileMenu;
    private JMenuItem fileExit;
    private JPanel centerPanel;
    private JSplitPane splitPane;
    private JScrollPane leftScrollPane;
    private JScrollPane rightScrollPane;
    private JTree jSimulationTree;
    private AddressTreeNode root;
    private JPanel southPanel;
    private JPanel southWestPanel;
    private JPanel controlPanel;
    private JButton startButton;
    private JButton resetButton;
    private JScrollPane logScrollPane;
    private JTextArea messages;
    private JScrollPane agentsScrollPane;
    private JTable agentsTable;
    private SimulationControlAgent sca;
    private RuntimeSettings runtimeSettings;
    /**
     * Only checked for null; the tree is built from a fresh settings lookup each time.
     */
    private SimulationSettings settings;
    private boolean logEnabled;
    private AgentsTableModel agentsTableModel;
    /**
     * The node whose status the right pane shows; both status callbacks read it.
     */
    private AddressTreeNode currentTreeSelection;
    private boolean toggleStartStop;
    private Dimension screenSize;
    private Dimension mySize;



}
