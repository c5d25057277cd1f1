/*
 * Abstract base for a peer thread. run starts a local listener on localport, connects to the
 * central server and sends it that port as one text line, then reads host:port lines and sends
 * each listed peer a serialized welcome message on a short-lived socket. Known peers are kept in
 * connections, keyed by peer id, and ids of messages already seen are kept in messageIds for
 * duplicate detection. sendPeerMessage looks up the receiver in that map and opens one socket per
 * message. Subclasses supply message handling and broadcasting, and startNetworkThread launches
 * the periodic contact thread.
 */
package de.elbevia.p2p;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class PeerImpl extends Thread implements Peer {
	private static final long serialVersionUID = 7221429247948881925L;
	/**
	 * localport starts at 5433 and is the port run reports to the server and the one the listener
	 * binds, so setPeerPort or setLocalport must be called before start for a new value to take
	 * effect.
	 */
	protected int peerid, serverport, localport = 5433;
	protected String serverip;
	protected Map<Integer, PeerConnection> connections;
	protected Set<Integer> messageIds;
	protected PeerP2PServer p2pserver;
	protected PeerP2PNetworkThread networkthread;
	protected Logger logger;

	public PeerImpl(String serverip, int serverport) {
		init(serverip, serverport, new Random().nextInt());
		
	}

	public PeerImpl(String serverip, int serverport, int id) {
		init(serverip, serverport, id);
	}

	private void initLogger() {
		this.logger = Logger.getLogger(this.getClass());
		logger.debug("initializing peerimpl");
	}

	private void init(String serverip, int serverport, int peerid) {
		this.initLogger();
		this.serverip = serverip;
		this.serverport = serverport;
		this.peerid = peerid;
		connections = new HashMap<Integer, PeerConnection>();
		messageIds = new HashSet<Integer>();
		// The thread name carries the id; for example, id 42 gives PeerImpl-42.
		this.setName("PeerImpl-" + this.peerid);
	}
	
	public int getServerPort(){
		return serverport;
	}
	
	public String getServerIP(){
		return serverip;	
	}

	public int getPeerID() {
		return peerid;
	}
	
	public void setLocalport(int port){
		localport = port;
	}

	public boolean equals(Peer peer) {
		if (this.getPeerID() == peer.getPeerID())
			return true;
		else
			return false;
	}

	/**
	 * Any failure to reach the server or to set up its streams becomes the unchecked
	 * P2PCannotConnectException, which ends this thread and goes to its uncaught exception
	 * handler. The listener started just before is not stopped here.
	 */
	public void run() throws P2PCannotConnectException {
		logger.info("peerimpl thread start to work");
		logger.debug("starting p2pserverimpl...");
		this.p2pserver = new PeerP2PServerImpl(this);
		p2pserver.start();
		logger.debug("connecting to server...");
		Socket socket = null;
        try {
        	socket = new Socket(serverip, serverport);
        } catch (IOException e) {
			logger.error("throwing exception because peer cannot connect to server", e);
        	throw new P2PCannotConnectException(e);
        }
        PrintWriter writer;
		try {
			logger.debug("sending own port to server");
			writer = new PrintWriter(socket.getOutputStream());
			// The server receives the listening port as a decimal text line, such as 5433, not the
			// local port of this socket.
			writer.println(this.localport);
			writer.flush();
		} catch (IOException e) {
			logger.error("problem while sending own port to server", e);
			throw new P2PCannotConnectException(e);
		}
		InputStreamReader inputstreamreader;
		BufferedReader bufferedreader;
		try {
			logger.debug("receiving new ip:port pairs from server");
			inputstreamreader = new InputStreamReader(socket.getInputStream());
			bufferedreader = new BufferedReader(inputstreamreader);
		} catch (IOException e) {
			logger.error("error when creating inputstream from server", e);
			throw new P2PCannotConnectException(e);
		}
		String tempip;
		String[] ipandport;
		String ip;
		int port;
		Socket otherSocket;
		// A single welcome message is built once and sent to every listed peer, so all receivers
		// see the same message id, and its sender port tells them where this peer listens.
		WelcomeMessageImpl welcomeMessage = new WelcomeMessageImpl(peerid);
		welcomeMessage.setSenderPort(this.localport);
		logger.debug("Send welcome message with sending port: " + welcomeMessage.getSenderPort());
		try {
			// The loop runs until the server closes its side, at which point readLine returns
			// null.
			while ((tempip = bufferedreader.readLine()) != null) {				
				try {
					// Each line is split at the colon into host and port; for example, hostA:6000
					// gives host hostA and port 6000.
					ipandport = tempip.split(":");
					ip = ipandport[0];
					port = String2int(ipandport[1]);
				
					logger.debug("received new ip:port pair: " + ip + ':' + port);
					otherSocket = new Socket(ip, port);
					ObjectOutputStream outputstream = new ObjectOutputStream(otherSocket.getOutputStream());
					outputstream.writeObject(welcomeMessage);
					outputstream.flush();
					outputstream.close();
					otherSocket.close();
				} catch (IOException e) {
					logger.error("IOException when sending welcomemessages", e);
				}
			}		
		} catch (IOException e) {
			logger.error("IOException when reading ip:port-pairs from server", e);
		} 
		try {
			bufferedreader.close();
			socket.close();
			writer.close();
		} catch (IOException e) {
			logger.error("problems when closing reader, writer, socket", e);
		}
		logger.debug("leaving run()-method; shutting down thread.");
	}
	
    public void startNetworkThread(){
    	logger.info("Starting networkthread now");
    	this.networkthread = new PeerP2PNetworkThreadImpl(this);
    	networkthread.start();    	
    }
    
    public void stopNetworkThread() throws PeerException{
    	// Calling stop before startNetworkThread only logs a warning and returns.
    	if(this.networkthread == null){
    		logger.warn("No networkthread to stop");
    		return;
    	}
    	try {
			networkthread.interrupt();
    	} catch (NullPointerException e){
    		logger.warn("tried to stop not initialized network-thread");
    		throw new PeerException(e);
    	}
    }
	
	public abstract void handlePeerMessage(P2PMessage message) throws FileTransferException;
    
    public abstract void addBroadCastMessage(BroadCastMessage message);
	
	/* (non-Javadoc)
	 * @see elbevia.p2p.Peer#store(elbevia.p2p.PeerConnection)
	 */
	public synchronized boolean store(PeerConnection conn) {
		logger.debug("Storing PeerConnection " + conn);
		// Refusing this peer's own id keeps it out of its own connection list, so the contact
		// thread does not dial this peer itself.
		if(conn.getPeerId() == this.peerid){
			logger.debug("Don't store PeerConnection " + conn + " because it's me");
			return false;
		}
		// Keying by peer id means a later connection with the same id replaces the earlier one,
		// for example a peer that rejoins on a new port.
		connections.put(new Integer(conn.getPeerId()), conn);
		logger.debug("Successfully stored PeerConnection " + conn);
		return true;
	}
	
	/* (non-Javadoc)
	 * @see elbevia.p2p.Peer#getConnections()
	 */
	public synchronized Collection<PeerConnection> getConnections() {
		// Returns the map's live value view, not a copy, so a caller that may remove entries while
		// iterating must copy it first, as PeerP2PNetworkThreadImpl does.
		return connections.values();
	}
	
	public PeerConnection getConnection (int peerid) {
	    if (this.connections.containsKey(new Integer(peerid))) 
	        return this.connections.get(new Integer(peerid));
	    else 
	        return null;
	}
	
	/* (non-Javadoc)
	 * @see elbevia.p2p.Peer#remove(elbevia.p2p.PeerConnection)
	 */
	public synchronized void remove(PeerConnection conn) {
		if(conn == null) return;
		// connections are keyed by peer id
		connections.remove(Integer.valueOf(conn.getPeerId()));	
	}
	
	/**
	 * Together with hasReceived, this gives duplicate detection by message id; ids are only ever
	 * added to the set.
	 */
	public synchronized void addMessage(P2PMessage message) {
		int i = message.getId();
		messageIds.add(new Integer(i));
	}
	
	public boolean hasReceived(P2PMessage message) {
		int i = message.getId();
		return messageIds.contains(new Integer(i));
	}
	
	public static int String2int(String string) {
		// Integer.valueOf throws NumberFormatException for non-numeric text such as abc.
		return Integer.valueOf(string).intValue();
		
	}
	
	public void setPeerPort(int port) {
		this.localport = port;
	}
	
	public int getPeerPort (){
		return this.localport;
	}
	
	/**
	 * An unknown receiver raises PeerException, while a network failure only returns false, so
	 * callers need to handle both outcomes.
	 */
	public boolean sendPeerMessage(PeerMessage pm) throws PeerException {
	    int rid = pm.getReceiverID();
	    PeerConnection conn = this.getConnection(rid);
	    if (conn == null){
	    	logger.warn("Wanted to send a message so someone not known");
	    	throw new PeerException("Cannot send message, incorrect list of connections: " + this.getConnections());
	    }
	    String ip = conn.getIP();
	    int port = conn.getPort();
	    Socket socket;
	    ObjectOutputStream writer;
	    try{
	    	logger.debug("Trying to send PeerMessage to "+ip+":"+port);
	    	socket = new Socket(ip, port);
	    	writer = new ObjectOutputStream(socket.getOutputStream());
	    	writer.writeObject(pm);
	    	writer.flush();
	    	socket.close();
	    	writer.close();
	    }
	    catch (IOException e) {
	    	logger.error("could not send PeerMessage to "+ip+":"+port, e);
	    	return false;
	    }
	    logger.debug("PeerMessage successfully sent to "+ip+":"+port);
        return true;
	}
	
	public void shutdown () throws PeerException {
		// a peer that never ran has no server to stop
		if (this.p2pserver != null) this.p2pserver.interrupt();
	}
}
