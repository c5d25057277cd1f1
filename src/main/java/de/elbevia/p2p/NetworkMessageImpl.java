/*
 * Peer message carrying only sender and receiver ids; PeerP2PNetworkThreadImpl sends one to each
 * known peer on every round.
 */
package de.elbevia.p2p;

import org.apache.log4j.Logger;

public class NetworkMessageImpl extends PeerMessageImpl implements
        NetworkMessage {

    private static final long serialVersionUID = -8610204499512469152L;

    private static final Logger logger = Logger
            .getLogger(NetworkMessageImpl.class);

    public NetworkMessageImpl(int senderID, int receiverID) {
        super(senderID, receiverID);
        logger.debug("initializing networkmessage, sender: " + senderID
                + ", receiver: " + receiverID);
    }

}
