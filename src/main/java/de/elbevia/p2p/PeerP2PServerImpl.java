/*
 * Accepts incoming connections on the peer's port and hands each socket, together with the peer,
 * to a new PeerP2PServerThreadImpl, so messages are parsed off the accept loop. interrupt is
 * overridden to close the server socket rather than set the thread flag; the blocked accept then
 * throws SocketException, which ends run.
 */
package de.elbevia.p2p;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;

public class PeerP2PServerImpl extends Thread implements PeerP2PServer {
    private ServerSocket ss;
    protected Logger logger;
    protected Peer peer;
    
    @Override
    public void run() {
        try{
	        ss = new ServerSocket(peer.getPeerPort());
	        while ((!this.isInterrupted()) && (!ss.isClosed())){
	        	logger.debug("Start server for listening to incoming messages, using port " + peer.getPeerPort());
	           	Socket s = ss.accept();
	            logger.debug("New PeerP2PServerThreadImpl started to parse incoming message");
	            PeerP2PServerThread st = new PeerP2PServerThreadImpl(s, peer);
	            st.start();
	        }
        }catch (SocketException e){
        	logger.warn("socket closed: " + ss + ", terminating " + this);
        }catch (IOException e){
        	logger.error("ioexception when listening for new messages", e);
        }finally{
        	// This calls the overridden interrupt, which closes the socket if it is still open.
        	this.interrupt();
        	try {
        		if (this.ss != null)
        			this.ss.close();
        	} catch (IOException e){
        		logger.warn("IOException when closing serversocket");
        	}
        }
    }
    
    public PeerP2PServerImpl(Peer peer){
    	super("PeerP2PServerImpl");
        this.peer = peer;
        this.logger = Logger.getLogger(this.getClass());
    }
    
    /**
     * When called before run has created the socket, this only logs and returns, so a later run
     * still binds and listens.
     */
    public void interrupt(){
    	if (ss == null){
    		logger.warn("serversocket is null");
    		return;
    	}
        try {
            if (!ss.isClosed())
                ss.close();
        } catch (IOException e) {
            logger.error("error when closing socket from peerp2pserverimpl", e);
        }
    }
}
