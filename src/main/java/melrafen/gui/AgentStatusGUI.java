/*
 * Builds a read-only Swing panel that shows an agent's status next to the layout of its simulated
 * networks. The constructor does all the work: it fills a "Status for" panel with one key/value
 * row per status entry, then a "Details" panel with one row per class B network, each followed by
 * rows for its class C networks. Both panels are stacked in a GridBagLayout, status on top and
 * details below taking the spare space. Later calls only read back the status object held by the
 * panel.
 */
package melrafen.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import melrafen.core.AgentStatus;
import melrafen.settings.SimulationAgentSettings;
import melrafen.util.Address;

/**
 * Acts as an user interface to visualize the status of a P2P agent
 * in a readable way.
 * The agent status is made available by a {@link AgentStatus} object
 * 
 */
public class AgentStatusGUI extends JPanel {
	private static final long serialVersionUID = 4687485785826129238L;

	/**
	 * AgentStatus visualized by the GUI
	 */
	private AgentStatus status = new AgentStatus ();
	/**
	 * Panel to show general status information
	 */
	private JPanel statusPanel;
	/**
	 * Details panel
	 */
	private JPanel detailsPanel;
	/**
	 * List of status field labels
	 */
	private Vector statusLabels;
	/**
	 * List of status field values
	 */
	private Vector statusValues;
	
	/**
	 * Class constructor. Creates
	 * a GUI panel to visualize a status
	 * 
	 * @param aStatus a status to be visualized
	 * @param settings settings describing the agent's networks
	 * @param editable flag to identify if the status is editable
	 */
	public AgentStatusGUI ( AgentStatus aStatus, SimulationAgentSettings settings, boolean editable ) {		
		
		// The field already holds an AgentStatus created at declaration, so the argument is passed
		// to its set method rather than assigned; the labels built below read from aStatus, not
		// from this field.
		status.set ( aStatus );
		
		setLayout ( new GridBagLayout () );
		GridBagConstraints mainPanelConstraints = new GridBagConstraints ();
				
		statusPanel = new JPanel ();
		statusPanel.setLayout ( new GridBagLayout () );
		statusPanel.setBackground ( Color.WHITE );
		// The title needs aStatus to have an AID, since its local name is read without a check.
		statusPanel.setBorder ( BorderFactory.createCompoundBorder (
								BorderFactory.createTitledBorder ( "Status for " + 
										aStatus.getAID().getLocalName() ),
								BorderFactory.createEmptyBorder ( 5, 5, 5, 5 ) ) );
		
		GridBagConstraints statusPanelConstraints = new GridBagConstraints ();
		
		statusPanelConstraints.gridx = 0;
		statusPanelConstraints.gridy = 0;
		statusPanelConstraints.gridwidth = 1;
		statusPanelConstraints.gridheight = 1;
		statusPanelConstraints.fill = GridBagConstraints.BOTH;				
		
		// The two vectors are filled in step, so index i in statusLabels and index i in
		// statusValues always belong to the same key; rows appear in the order the enumeration
		// returns the keys.
		statusLabels = new Vector ();
		statusValues = new Vector ();
		Enumeration keys = aStatus.keys();
		while ( keys.hasMoreElements() ) {
			String key = (String) keys.nextElement();
			//in this panel put also the key
			JLabel keyLabel = new JLabel ( key );
			statusLabels.add ( keyLabel );
			JLabel valueLabel = new JLabel ( aStatus.getStatusValue( key ) );
			statusValues.add ( valueLabel );
		}
		
		// Each pass lays out one row: the key at column 0 with weight 0.2 and its value at column
		// 1 with weight 0.8, then gridx returns to 0 and gridy moves down. With three keys the
		// rows are 0, 1 and 2; with no keys the panel stays empty apart from its border.
		for ( int i = 0; i < statusLabels.size(); i ++ ) {			
			statusPanelConstraints.weightx = 0.2;
			statusPanel.add ( (JLabel)statusLabels.elementAt( i ), statusPanelConstraints );
			statusPanelConstraints.gridx ++;
			statusPanelConstraints.weightx = 0.8;
			statusPanel.add ( (JLabel)statusValues.elementAt( i ), statusPanelConstraints );
			statusPanelConstraints.gridx = 0;
			statusPanelConstraints.gridy ++;
		}
		
		// The status panel sits in row 0 and fills only horizontally with no vertical weight, so
		// extra height goes to the details panel below.
		mainPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanelConstraints.weightx = 1.0;
		mainPanelConstraints.gridheight = 1;
		mainPanelConstraints.gridwidth = 1;
		mainPanelConstraints.gridx = 0;
		mainPanelConstraints.gridy = 0;
		add ( statusPanel, mainPanelConstraints );
		
		//details panel setup
		detailsPanel = new JPanel ();
		detailsPanel.setBorder ( BorderFactory.createCompoundBorder (
										BorderFactory.createTitledBorder ( "Details" ),
										BorderFactory.createEmptyBorder ( 5, 5, 5, 5 ) ) );
		detailsPanel.setBackground ( Color.WHITE );
		detailsPanel.setLayout ( new GridBagLayout () );
		GridBagConstraints detailsPanelConstraints = new GridBagConstraints ();
		detailsPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		detailsPanelConstraints.weightx = 1.0;
		detailsPanelConstraints.weighty = 0.0;
		detailsPanelConstraints.gridheight = 1;
		detailsPanelConstraints.gridwidth = 1;
		detailsPanelConstraints.gridx = 0;
		detailsPanelConstraints.gridy = 0;
		
		// detailsPanelConstraints.gridy is shared by both loops, so class B and class C rows form
		// one column in order. For two class B networks holding 3 and 1 class C networks, B0 takes
		// row 0, its C networks rows 1 to 3, B1 row 4, its C network row 5, and the filler added
		// after the loops lands on row 6.
		for ( int bnets = 0; bnets < settings.getClassANetwork().getClassBNetworkCount(); bnets ++ ) {
			//one entry per class B network, followed by its class C networks
			JPanel bNetentry = new JPanel ();
			bNetentry.setLayout ( new GridBagLayout () );
			bNetentry.setBackground ( Color.WHITE );			
			GridBagConstraints bNetEntryPanelConstraints = new GridBagConstraints ();			
			bNetEntryPanelConstraints.gridx = 0;
			bNetEntryPanelConstraints.gridy = 0;
			bNetEntryPanelConstraints.gridheight = 1;
			bNetEntryPanelConstraints.gridwidth = 1;
			bNetEntryPanelConstraints.weightx = 0.15;
			bNetEntryPanelConstraints.fill = GridBagConstraints.HORIZONTAL;			
			bNetentry.add ( new JLabel ( "Network address: " ), bNetEntryPanelConstraints );
			bNetEntryPanelConstraints.gridx = 1;
			bNetEntryPanelConstraints.weightx = 0.1;			
			// The class B address is built from the class A and class B subnet IDs, with the last
			// two parts set to 0 and a prefix of 16.
			bNetentry.add ( new JLabel ( (new Address ( settings.getClassANetwork().getSubnetID(),
															settings.getClassANetwork().getClassBNetworkSettingsAt ( bnets ).getSubnetID(),
															0, 0, 16 ) ).toString() ), bNetEntryPanelConstraints );
			bNetEntryPanelConstraints.gridx = 2;
			bNetEntryPanelConstraints.weightx = 0.25;
			bNetentry.add ( new JLabel ( "Number of subnets: " ), bNetEntryPanelConstraints );
			bNetEntryPanelConstraints.gridx = 3;			
			bNetEntryPanelConstraints.weightx = 0.5;
			// The count shown here is the same value that bounds the inner loop below, so the
			// number of indented rows under this entry matches it.
			bNetentry.add ( new JLabel ( new Integer ( settings.getClassANetwork().getClassBNetworkSettingsAt ( bnets ).getClassCNetworkCount() ).toString() ), bNetEntryPanelConstraints );
			
			detailsPanel.add ( bNetentry, detailsPanelConstraints );
			detailsPanelConstraints.gridy ++;
			for ( int cnets = 0; cnets < settings.getClassANetwork().getClassBNetworkSettingsAt ( bnets ).getClassCNetworkCount(); cnets ++ ) {
				JPanel entry = new JPanel ();
				entry.setLayout ( new GridBagLayout () );
				entry.setBackground ( Color.WHITE );
				GridBagConstraints entryPanelConstraints = new GridBagConstraints ();
				entryPanelConstraints.gridx = 0;
				entryPanelConstraints.gridy = 0;
				entryPanelConstraints.gridheight = 1;
				entryPanelConstraints.gridwidth = 1;
				entryPanelConstraints.weightx = 0.15;
				entryPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
				entry.add ( new JLabel ( "    Network address: " ), entryPanelConstraints );
				entryPanelConstraints.gridx = 1;
				entryPanelConstraints.weightx = 0.15;
				// The class C address uses the class A, B and C subnet IDs with the last part set
				// to 0 and a prefix of 24.
				entry.add ( new JLabel ( (new Address ( settings.getClassANetwork().getSubnetID(),
															  settings.getClassANetwork().getClassBNetworkSettingsAt ( bnets ).getSubnetID(),
															  settings.getClassANetwork().getClassBNetworkSettingsAt ( bnets ).getClassCNetworkSettingsAt ( cnets ).getSubnetID(),
															  0, 24 ) ).toString() ), entryPanelConstraints );
				entryPanelConstraints.gridx = 2;
				entryPanelConstraints.weightx = 0.1;
				entry.add ( new JLabel ( "Delay: " ), entryPanelConstraints );
				entryPanelConstraints.gridx = 3;
				entryPanelConstraints.weightx = 0.2;
				entry.add ( new JLabel ( new Integer ( settings.getClassANetwork().getClassBNetworkSettingsAt ( bnets ).getClassCNetworkSettingsAt ( cnets ).getDelay() ).toString() ), entryPanelConstraints );
				entryPanelConstraints.gridx = 4;
				entryPanelConstraints.weightx = 0.1;
				entry.add ( new JLabel ( "Number of peers: " ), entryPanelConstraints );
				entryPanelConstraints.gridx = 5;
				entryPanelConstraints.weightx = 0.3;
				entry.add ( new JLabel ( new Integer ( settings.getClassANetwork().getClassBNetworkSettingsAt ( bnets ).getClassCNetworkSettingsAt ( cnets ).getPeerCount() ).toString() ), entryPanelConstraints );
										
				detailsPanel.add ( entry, detailsPanelConstraints );
				detailsPanelConstraints.gridy ++;
			}
		}
		
		// gridy already points one row past the last entry, and weighty 1.0 gives this empty
		// filler all spare vertical space, which keeps the network rows packed at the top.
		detailsPanelConstraints.gridx = 0;		
		detailsPanelConstraints.weighty = 1.0;
		detailsPanel.add ( Box.createRigidArea ( new Dimension ( 10, 0 ) ), detailsPanelConstraints );
		
		// The details panel goes in row 1 and fills both ways with weighty 1.0, so it grows with
		// the window while the status panel keeps its height.
		mainPanelConstraints.fill = GridBagConstraints.BOTH;
		mainPanelConstraints.weightx = 1.0;
		mainPanelConstraints.weighty = 1.0;
		mainPanelConstraints.gridheight = 1;
		mainPanelConstraints.gridwidth = 1;
		mainPanelConstraints.gridx = 0;
		mainPanelConstraints.gridy = 1;
		add ( detailsPanel, mainPanelConstraints );
	}
	
	/**
	 * Returns the status object held by this panel since construction; nothing in this class
	 * changes it afterwards.
	 */
	public AgentStatus getAgentStatus () {
		return status;
	}
}
