package melrafen.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import melrafen.core.PeerStatus;

/**
 * This class acts as a user interface to represent the status 
 * of a single peer
 * 
 *
 */
public class PeerStatusGUI extends JPanel {
	private PeerStatus status;
	private static final long serialVersionUID = 8154052118471136127L;
	
	/**
	 * Class constructor. Creates a panel to show informations about a peer status
	 * 
	 * @param pStatus PeerStatus object to be visualized
	 */
	public PeerStatusGUI ( PeerStatus pStatus, boolean editable ) {
		// The caller's object is kept by reference and not copied, unlike AgentStatusGUI.
		status = pStatus;
				
		setBorder ( BorderFactory.createCompoundBorder ( BorderFactory.createTitledBorder ( "Peer status details" ),
					BorderFactory.createEmptyBorder ( 5, 5, 5, 5 )	) 	);
		setBackground ( Color.WHITE );
		setLayout ( new GridBagLayout () );
		GridBagConstraints c = new GridBagConstraints ();
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.BOTH;
		
		//show stats for each key
		Enumeration keys = pStatus.keys();
		// Each key becomes one row, with the key in column 0 (weight 0.1) and its value in column
		// 1 (weight 0.9).
		while ( keys.hasMoreElements() ) {
			String key = (String) keys.nextElement();
			JLabel keyLabel = new JLabel ( key );
			JLabel valueLabel = new JLabel ( pStatus.getStatusValue( key ) );
			c.weightx = 0.1;
			add ( keyLabel, c );
			c.gridx ++;
			c.weightx = 0.9;
			add ( valueLabel, c );
			c.gridy ++;
			c.gridx = 0;
		}
		// The final filler row takes all spare vertical space, so the key rows stay at the top
		// even when there are no keys.
		c.weighty = 1.0;
		add ( Box.createRigidArea ( new Dimension ( 10, 0 ) ), c );
	}
}
