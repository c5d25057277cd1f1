/*
 * Sends one client the list of known addresses, one "ip:port" entry per line, then closes the
 * connection. It works on the copy handed over by ServerImpl, so it needs no lock on the shared
 * list.
 */
package de.elbevia.p2p;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

import org.apache.log4j.Logger;

public class ServerThreadImpl extends Thread implements ServerThread
{
    private Socket clientSocket;
    private List<String> ips;
    protected Logger logger;

    public ServerThreadImpl(Socket socket, List<String> ips)
    {
        super("ServerThreadImpl-to-" + socket.getInetAddress());
        logger = Logger.getLogger(this.getClass());
        logger.debug("initializing serverthread on socket " + socket);
        clientSocket = socket;
        this.ips = ips;
        logger = Logger.getLogger(this.getClass());
    }

    @Override
    public void run()
    {

        try
        {
            PrintWriter w = new PrintWriter(clientSocket.getOutputStream());

            for (String ipEntry : ips)
            {
                w.println(ipEntry);
                logger.debug("serverthreadimpl now sends ip " + ipEntry);
            }
            // PrintWriter buffers, so nothing reaches the client before this flush; an empty list
            // sends no lines, and the client only sees the connection close.
            w.flush();

            clientSocket.close();
            w.close();
        }
        catch (IOException e)
        {
            logger.error("exception caught while sending the iplist to host " + clientSocket.getInetAddress() + " - terminating thread", e);
        }
        logger.debug("all data sent; terminating succesful");
    }

}
