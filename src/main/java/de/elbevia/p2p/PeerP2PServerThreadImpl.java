/*
 * Handles one inbound peer connection. It reads a single serialized message from the socket and
 * drops it if the peer has already seen it or sent it itself. Otherwise it dispatches the message
 * by type to peer-message, network-message, welcome-message or broadcast handling. Deserialization
 * goes through a stream that resolves only classes from the accepted package prefixes. The first
 * type block that matches handles the message and returns, and the socket is closed whenever run
 * ends.
 */
package de.elbevia.p2p;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class PeerP2PServerThreadImpl extends Thread implements PeerP2PServerThread
{
    protected Socket socket;
    protected Peer peer;
    protected Logger logger;

    /**
     * Prefixes a class name must start with to be deserialized; the trailing dot keeps a package
     * such as java.utilx from matching java.util.
     */
    private static final String[] ACCEPTED_PACKAGES = { "de.elbevia.", "java.lang.", "java.util." };

    public PeerP2PServerThreadImpl(Socket socket, Peer peer)
    {
        super("PeerP2PServerThreadImpl for " + peer.getPeerID());
        logger = Logger.getLogger(this.getClass());
        this.socket = socket;
        this.peer = peer;
    }
    
    /**
     * Thread.run declares no checked exceptions, so PeerException has to be unchecked; when it is
     * raised here, it ends the thread after the finally block has closed the socket.
     */
    @Override
    public void run() throws PeerException
    {
        try
        {
            ObjectInputStream reader;
            P2PMessage message = null;

            try
            {
                reader = new ObjectInputStream(socket.getInputStream())
                {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                    {
                        // Each class descriptor read from the stream passes this check before the
                        // class is loaded. A rejected name makes readObject fail with
                        // InvalidClassException, which is an IOException and is logged by the
                        // handler below.
                        if (!isAcceptedClass(desc.getName()))
                        {
                            throw new InvalidClassException(desc.getName(), "class not accepted in p2p messages");
                        }
                        return super.resolveClass(desc);
                    }
                };
            }
            catch (IOException e)
            {
                logger.error("error when creating inputstream from incoming socket", e);
                throw new PeerException(e);
            }
            try
            {
                // The cast to P2PMessageImpl is not covered by the catches of this try, so any
                // other accepted object leaves run with a ClassCastException, after the socket is
                // closed.
                message = (P2PMessageImpl) reader.readObject();
                logger.info("message received: " + message  + ", type: " + message.getClass().getName());
                /**
                 * check if message already there and return immediately if yes
                 */
                if (peer.hasReceived(message))
                {
                    logger.debug("peer already knows the message " + message);
                    return;
                }
                /**
                 * check if message comes from myself, skip these
                 */
                if (peer.getPeerID() == message.getSenderID())
                {
                    logger.debug("received a message from myself, skip this");
                    return;
                }
            }
            catch (ClassNotFoundException e)
            {
                logger.error("Problems with reading from socket", e);
            }
            catch (IOException e)
            {
                logger.error("problems with sending gossip-message", e);
            }
            /**
             * 
             * test for incoming object type peermessage...
             * 
             */
            try{
                PeerMessage pm = (PeerMessage) message;
                // A peer message addressed to another peer is dropped without being handled or
                // recorded.
                if (peer.getPeerID() != pm.getReceiverID())
                {
                    return;
                }
                // Attaching the socket lets the handler read the sender's remote address, as the
                // query branch of the peer does; the socket is still closed in the finally block
                // when run returns.
                pm.setSocket(socket);
                try
                {
                    peer.handlePeerMessage(pm);
                }
                catch (FileTransferException e)
                {
                    logger.error("filetransfer of peermessage was not executed right", e);
                }
                // Recorded even when handling threw FileTransferException.
                peer.addMessage(pm);
                logger.debug("Received successfully a " + "PeerMessage");
                return;
            }
            catch (ClassCastException e)
            {
                logger.warn("ignoring exception", e);
            }
            /**
             * 
             * test for incoming object type networkmessage...
             * 
             * 
             */
            try
            {
                NetworkMessage nm = (NetworkMessage) message;
                if (peer.getPeerID() != nm.getReceiverID())
                {
                    return;
                }
                String ip = socket.getRemoteSocketAddress().toString().split(":")[0].replace("/", "");
                // in this message, there is no real port, so we use the default peer port
                int port = peer.getPeerPort();
                logger.debug("network message received from " + nm.getSenderID());
                PeerConnection c = new PeerConnectionImpl(nm.getSenderID(), ip, port);
                peer.store(c);
                peer.addMessage(nm);
                return;
            }
            catch (ClassCastException e)
            {
                logger.warn("ignoring exception", e);
            }
            /**
             * 
             * test for incoming object type welcomemessage...
             * 
             */
            try
            {
                // Unlike the two types above, no receiver check is made, and the sender's port is
                // taken from the message.
                WelcomeMessage wm = (WelcomeMessage) message;
                String ip = socket.getRemoteSocketAddress().toString().split(":")[0].replace("/", "");
                int port = wm.getSenderPort();
                logger.info("welcome message received from " + wm.getSenderID() + ", ip:port is" + ip + ":" + port);
                PeerConnection c = new PeerConnectionImpl(wm.getSenderID(), ip, port);
                peer.store(c);
                peer.addMessage(wm);
                return;
            }
            catch (ClassCastException e)
            {
                logger.debug("ignoring exception", e);
            }
            /**
             * 
             * test for incoming object type broadcastmessage...
             * 
             */
            try
            {
                BroadCastMessage bcm = (BroadCastMessage) message;
                // A TTL of zero stops forwarding; otherwise the count drops by one first. A
                // message arriving with TTL 2 is passed on with 1, the next peer passes it on with
                // 0, and the peer after that drops it.
                if (bcm.getTTL() == 0)
                {
                    return;
                }
                bcm.decreaseTTL();
                // Forwards to every current connection, each over a fresh socket; a failure on one
                // connection is logged and the loop goes on with the rest. The local socket
                // shadows the field, so the inbound socket is left untouched here.
                for (PeerConnection peerConnection : peer.getConnections())
                {
                    try
                    {
                        String ip = peerConnection.getIP();
                        int port = peerConnection.getPort();
                        Socket socket = new Socket(ip, port);
                        ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
                        oos.writeObject(bcm);
                        oos.flush();
                        socket.close();
                        oos.close();
                    }
                    catch (IOException e)
                    {
                        logger.error("caught an ioexception", e);
                    }
                }
                peer.addMessage(bcm);
                peer.addBroadCastMessage(bcm);
                return;
            }
            catch (ClassCastException e)
            {
                logger.debug("ignoring exception", e);
            }
 
            // Reached when none of the four type blocks returned.
            logger.warn("unknown object received! seen message is not a P2PMessage:" +  message);
        }
        finally
        {
            try
            {
                // Runs on every exit, including the early returns for duplicate, self-sent or
                // misaddressed messages.
                socket.close();
            }
            catch (IOException e)
            {
                logger.error("problems with closing the socket", e);
            }
        }
    }

    /**
     * Array names are unwrapped before the prefix test. "[[Ljava.lang.String;" loses both
     * brackets, then the L and the semicolon, leaving java.lang.String. A one-letter remainder, as
     * from "[I", is a primitive array and is accepted outright. Any other name is matched against
     * the prefixes as given.
     */
    private static boolean isAcceptedClass(String name)
    {
        String element = name;
        if (element.startsWith("["))
        {
            while (element.startsWith("["))
            {
                element = element.substring(1);
            }
            if (element.length() == 1)
            {
                return true;
            }
            if (element.startsWith("L") && element.endsWith(";"))
            {
                element = element.substring(1, element.length() - 1);
            }
        }
        for (String prefix : ACCEPTED_PACKAGES)
        {
            if (element.startsWith(prefix))
            {
                return true;
            }
        }
        return false;
    }

    /*
     * hilfsfunktion
     */
    public static int String2int(String string)
    {
        // Integer.valueOf throws NumberFormatException for text that is not a decimal int, such as
        // "12a"; the Integer is unboxed to int.
        return Integer.valueOf(string);
    }

}
