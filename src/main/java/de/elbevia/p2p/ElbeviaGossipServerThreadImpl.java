/*
 * Runs an endless background loop that sends this peer's profile to each currently connected peer,
 * then sleeps for a growing interval before the next round. Each round builds one QueryMessageImpl
 * per connection. The message carries the profile from the database and has the application's
 * neighbour as its first hop. It is flagged as gossip and sent through the peer. The database and
 * peer are taken from the application once, in the constructor, and the loop ends only when the
 * thread is interrupted.
 */
package de.elbevia.p2p;

import de.elbevia.main.ApplicationImpl;
import de.elbevia.text.Database;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ElbeviaGossipServerThreadImpl extends Thread
{
    protected ApplicationImpl application;
    protected Database database;
    protected Peer peer;
    protected ArrayList gossipids;
    protected Logger logger;

    public ElbeviaGossipServerThreadImpl(ApplicationImpl application)
    {
        super("GossipingServerThread");
        logger = Logger.getLogger(this.getClass());
        this.application = application;
        this.database = this.application.getDatabase();
        this.peer = this.application.getPeer();

    }

    @Override
    public void run()
    {
        List<PeerConnection> pcs;
        QueryMessageImpl qm;
        int counter = 1;
        while (true)
        {
            Boolean result = false;
            // Copies the connections so each round works on a snapshot; connections the peer adds
            // or drops during a round are seen only in the next round.
            pcs = new LinkedList<PeerConnection>(peer.getConnections());
            logger.debug("become acquainted with other peers - send gossiping messages...");
            logger.debug("my profile for gossiping: " + database.getMyProfile().toString());
            logger.debug("my connections for gossiping: " + peer.getConnections());

            for (PeerConnection pc : pcs)
            {
                // Tested per connection, but the profile decides the whole round: an empty profile
                // ends it before any message is sent, and with no connections nothing is tested.
                if (database.getMyProfile().size() == 0)
                {
                    logger.debug("Profile is empty, don't send any gossip messages");
                    break;
                }
                qm = new QueryMessageImpl(peer.getPeerID(), pc.getPeerId());
                qm.setSenderPort(peer.getPeerPort());
                qm.addHop(application.getNeighbour());
                qm.setDescription(database.getMyProfile());
                qm.setGossippingMessage(true);
                try
                {
                    result = peer.sendPeerMessage(qm);
                }
                catch (PeerException e)
                {
                    logger.error("Could not send gossipping message", e);
                }
                if (result == false)
                {
                    logger.debug("Gossipping was NOT successful, receiver: " + qm.getReceiverID());
                }
                else
                {
                    logger.debug("Gossipping was successful, receiver: " + qm.getReceiverID());
                }
            }



            // The flag is checked only between rounds, so an interrupt that arrives while sending
            // still lets the current round finish.
            if (this.isInterrupted())
            {
                logger.debug("thread is interrupted by interrupted flag. returning from mainloop");
                return;
            }
            try
            {
                logger.debug("Gossipping is going to sleep for " + (counter * 30) + " seconds");
                // The pause grows by 30 seconds per round: 30 s after the first round, 60 s after
                // the second, 90 s after the third.
                sleep(counter * 30000);
                counter++;
            }
            catch (InterruptedException e)
            {
                logger.debug("thread is interrupted by exception during sleep. returning from mainloop");
                return;
            }

        }
    }

}
