/*
 * Message carrying a time-to-live counter that is set by its creator and read back through getTTL.
 */
package de.elbevia.p2p;

import org.apache.log4j.Logger;

public class BroadCastMessageImpl extends P2PMessageImpl implements
        BroadCastMessage {
    private static final long serialVersionUID = 2787754945831571259L;
    protected int ttl;
    private static final Logger logger = Logger
            .getLogger(BroadCastMessageImpl.class);

    public BroadCastMessageImpl(int senderID, int ttl) {
        super(senderID);
        this.ttl = ttl;
        logger.debug("Broadcastmessage initialized, sender: " + senderID
                + ", ttl: " + ttl);
    }

    /**
     * Each call lowers ttl by one, for example from 3 to 2, and no lower bound is applied.
     */
    public void decreaseTTL() {
        ttl--;
    }

    public int getTTL() {
        return ttl;
    }
}
