/*
 * Every ten seconds, sends a NetworkMessageImpl to each peer the owner knows, using one new socket
 * per peer. A refused connection removes that peer from the owner's list, while other IO errors
 * leave it in place. An interrupt during the sleep ends the thread.
 */
package de.elbevia.p2p;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class PeerP2PNetworkThreadImpl extends Thread implements PeerP2PNetworkThread {
    protected Peer peer;
    protected Logger logger;
    public PeerP2PNetworkThreadImpl(Peer peer){
    	super("PeerP2p2NetworkThreadImpl");
        this.peer = peer;
        this.logger = Logger.getLogger(this.getClass());
    }
    
    public void run(){
        List<PeerConnection> pc;
        Socket socket;
        int port, id;
        String ip;
        do{
        	// Iterating over a copy of the live view lets peer.remove change the underlying map
        	// during the loop without disturbing the iteration.
        	pc = new LinkedList<PeerConnection>(peer.getConnections());
        	for (PeerConnection c : pc){
        		try{
        			ip = c.getIP();
        			port = c.getPort();
        			id = c.getPeerId();
        			socket = new Socket(ip,port);
        			NetworkMessageImpl nm = new NetworkMessageImpl(peer.getPeerID(), id);
        			ObjectOutputStream objOutStream = new ObjectOutputStream(socket.getOutputStream());
        			objOutStream.writeObject(nm);
        			objOutStream.flush();
        			socket.close();

                    objOutStream.close();
        		}catch (ConnectException e){
    				logger.info("could not connect to peer", e);
    				peer.remove(c);
        		}catch (IOException e){
        			logger.error("ioexception while connectiong to a peer", e);
        		}
        	}
            try {
                sleep(10000);
            } catch (InterruptedException e) {
                // leave the main loop and end the thread
                break;
            }
        }while (this.isInterrupted() != true);
    }
}
