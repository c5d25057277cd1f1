/*
 * Adds a receiver id, a creation time and an optional socket to the base message. It is the parent
 * of the download and network messages, which PeerImpl.sendPeerMessage routes by receiver id.
 */
package de.elbevia.p2p;

import java.net.Socket;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class PeerMessageImpl extends P2PMessageImpl implements PeerMessage {

    private static final long serialVersionUID = -8181869486178713229L;
    protected int receiverID;
    /**
     * The socket is transient, so a deserialized message carries no socket and getSocket returns
     * null until setSocket is called.
     */
    protected transient Socket socket;
    protected Date creationDate;

    private static final Logger logger = Logger.getLogger(PeerMessageImpl.class);
    
    public PeerMessageImpl(int senderID, int receiverID) {
        super(senderID);
        this.receiverID = receiverID;
        // A Date stores an instant, so the zone given to the Calendar does not change the stored
        // value, which is the current time when the message is built.
        TimeZone tz = TimeZone.getTimeZone("Europe/Berlin");
        Calendar c = Calendar.getInstance(tz);
        this.creationDate = c.getTime();
        logger.debug("initializing peermessage, sender: " + senderID + ", receiver: " + receiverID);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elbevia.p2p.PeerMessage#getSocket()
     */
    public Socket getSocket() {
        return this.socket;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elbevia.p2p.PeerMessage#setSocket(java.net.Socket)
     */
    public boolean setSocket(Socket s) {
        this.socket = s;
        return true;
    }
    
    public Date getCreationDate (){
    	return this.creationDate;
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * elbevia.p2p.PeerMessage#getReceiverID()
     */
    public int getReceiverID() {
        return this.receiverID;
    }

}
