/*
 * Base class for every message. It holds the sender id, the port the sender listens on, and a
 * random id drawn at construction, which PeerImpl uses to spot messages it has already seen.
 */
package de.elbevia.p2p;

import java.util.Random;

/**
 * The P2PMessageImpl which implements the basic message functions.
 */
public class P2PMessageImpl implements P2PMessage {
    private static final long serialVersionUID = -525076147267744307L;
    /**
     * senderPort stays 0 until setSenderPort is called; id is serialized with the message, so
     * every copy of one message shares it.
     */
    protected int senderPort, id = new Random().nextInt();

    protected int senderID;
    
    public P2PMessageImpl(int senderID){
        this.senderID = senderID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elbevia/p2p/P2PMessage#setSenderPort(int)
     */
    public boolean setSenderPort(int port) {
        senderPort = port;
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * elbevia/p2p/P2PMessage#getSenderID()
     */
    public int getSenderID (){
        return senderID;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * elbevia/p2p/P2PMessage#getSenderPort()
     */
    public int getSenderPort() {
        return senderPort;
    }

    public int getId() {
        return id;
    }
    
    /**
     * Formats id, sender and port; for example, id 7, sender 3 and port 5433 give
     * P2PMessageImpl[7,3:5433].
     */
    public String toString(){
    	StringBuilder sb = new StringBuilder();
    	sb.append("P2PMessageImpl[")
    	.append(id)
    	.append(",")
    	.append(senderID)
    	.append(":")
    	.append(senderPort)
    	.append("]");
    	return sb.toString();
    }
}
