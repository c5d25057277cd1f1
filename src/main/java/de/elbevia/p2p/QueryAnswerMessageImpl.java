/*
 * Serializable answer to a query. It carries the id of the query it answers, the matching
 * documents, a list of neighbour hops and a flag marking it as gossip.
 */
package de.elbevia.p2p;

import de.elbevia.text.docs.Document;
import de.elbevia.text.neighbours.Neighbour;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;

import org.apache.log4j.Logger;

public class QueryAnswerMessageImpl extends PeerMessageImpl 
{
    private static final long serialVersionUID = 663039805862659922L;
    /**
     * Stays 0 until setAnsweringQueryId is called.
     */
    protected int answering;
    protected List<Document> docs;
    protected List<Neighbour> hops;
    protected boolean gossip = false;
    private static final Logger logger = Logger.getLogger(QueryAnswerMessageImpl.class);
    
    public QueryAnswerMessageImpl(int senderID, int receiverID)
    {
        super(senderID, receiverID);
        docs = new LinkedList<Document>();
        hops = new LinkedList<Neighbour>();
        logger.debug("creating query answer message, sender: " + senderID + ", receiver: " + receiverID);
    }

    public int getAnsweringQueryId()
    {
        return this.answering;
    }

    /**
     * Every setter and adder in this class returns true unconditionally.
     */
    public boolean setAnsweringQueryId(int id)
    {
        this.answering = id;
        return true;
    }

    public boolean addDoc(Document doc)
    {
        this.docs.add(doc);
        return true;
    }

    /**
     * Appends the documents in the set's sorted order, after any documents already added.
     */
    public boolean addDocs(SortedSet<Document> docs)
    {
        for (Document doc : docs)
        {
            this.addDoc(doc);
        }
        return true;
    }

    public List<Document> getDocs()
    {
        return this.docs;
    }

    public List<Neighbour> getHops()
    {
        return this.hops;
    }

    public boolean addHops(List<Neighbour> hops)
    {
        // Keeps the caller's list itself instead of appending to it, so the hops held so far are
        // replaced, and later changes to that list show up in this message.
        this.hops = hops;
        return true;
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
