/*
 * Serializable query passed between peers. It holds a description to match, a random query id, a
 * TTL, the neighbours added as hops, the connections recorded by receiving peers and a gossip
 * flag. The gossip thread fills it with the local profile, and the receiving peer appends the
 * sender's connection before passing it to the application.
 */
package de.elbevia.p2p;

import de.elbevia.text.description.Description;
import de.elbevia.text.neighbours.Neighbour;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

public class QueryMessageImpl extends PeerMessageImpl 
{
    private static final long serialVersionUID = 3058141872413673420L;

    protected Description desc;
    protected int queryId;
    protected List<Neighbour> hops;
    protected List<PeerConnection> conns;
    protected int ttl;
    private boolean gossip = false;
    private static final Logger logger = Logger.getLogger(QueryMessageImpl.class);

    public QueryMessageImpl(int senderID, int receiverID)
    {
        super(senderID, receiverID);
        // The id is drawn from the full int range, negatives included, each time a message is
        // built.
        queryId = new Random().nextInt();
        hops = new LinkedList<Neighbour>();
        conns = new LinkedList<PeerConnection>();
        // -1 stands for a TTL that was never set; setTTL overwrites it with any value, unchecked.
        ttl = -1;
        logger.debug("creating query message, sender: " + senderID + ", receiver: " + receiverID);
    }

    public boolean setTTL(int ttl)
    {
        this.ttl = ttl;
        return true;
    }

    /**
     * Sender and receiver ids given to the constructor can be overwritten afterwards through these
     * setters.
     */
    public boolean setSenderID(int senderID)
    {
        this.senderID = senderID;
        return true;
    }

    public boolean setReceiverID(int receiverID)
    {
        this.receiverID = receiverID;
        return true;
    }

    public int getTTL()
    {
        return this.ttl;
    }

    public boolean addHop(Neighbour neighbour)
    {
        hops.add(neighbour);
        return true;
    }

    public List<Neighbour> getHops()
    {
        return this.hops;
    }

    public boolean addConnection(PeerConnection connection)
    {
        conns.add(connection);
        return true;
    }

    public List<PeerConnection> getConnections()
    {
        return this.conns;
    }

    public boolean setDescription(Description desc)
    {
        this.desc = desc;
        return true;
    }

    public Description getDescription()
    {
        return this.desc;
    }
    
    public boolean setGossippingMessage(boolean flag)
    {
        this.gossip = flag;
        return true;
    }
    
    public boolean isGossippingMessage()
    {
        return this.gossip;
    }

}
