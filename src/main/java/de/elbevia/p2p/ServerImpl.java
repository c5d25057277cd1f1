/*
 * Runs a bootstrap server that remembers the address of each client that connects and hands that
 * client the list of addresses known before it arrived. Each accepted socket gets its own thread.
 * That thread reads the client's listening port as one text line and starts a ServerThreadImpl
 * with a snapshot of the list. It then adds the client at the front and cuts the list to the
 * configured size. Access to the shared list is guarded by locking on the list itself.
 */
package de.elbevia.p2p;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class ServerImpl implements Server
{
    private int port;
    private int ipDeliverCount;
    private List<String> ipList;
    private Logger logger;

    /**
     * Without arguments the server listens on 5433 and keeps 1000 addresses; one argument sets the
     * port, two set the port and the list size, and any further arguments are ignored.
     */
    public static void main(String[] args)
    {
        Server s;
        if (args.length == 0)
        {
            s = new ServerImpl(5433, 1000);
        }
        else if (args.length == 1)
        {
            s = new ServerImpl(String2int(args[0]), 1000);
        }
        else
        {
            s = new ServerImpl(String2int(args[0]), String2int(args[1]));
        }
        s.go();
    }

    public void go()
    {
        logger.debug("starting serverimpl mainloop and waiting for connections...");
        try
        {
            ServerSocket ss = new ServerSocket(port);
            // Runs until creating the server socket or accept throws an IOException; the loop then
            // ends and go returns.
            while (true)
            {
                final Socket cs = ss.accept();

                // each client's port line is read in a thread of its own, so a slow or broken client holds up no other
                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            String clientip = cs.getRemoteSocketAddress().toString().split(":")[0].replace("/", "");

                            InputStreamReader isReader = new InputStreamReader(cs.getInputStream());
                            BufferedReader reader = new BufferedReader(isReader);
                            String clientport = reader.readLine();
                            if (clientport == null)
                            {
                                throw new EOFException("client closed the connection before sending its port");
                            }

                            synchronized (ipList)
                            {
                                // The snapshot is taken before the new entry is added, so a
                                // first-time client does not receive its own address, and the copy
                                // lets the sending thread run without holding the lock.
                                ServerThread st = new ServerThreadImpl(cs, new LinkedList<String>(ipList));
                                st.start();

                                // only add the entry if it does not exist
                                String newEntry = clientip + ":" + clientport;
                                if (!ipList.contains(newEntry))
                                {
                                    ipList.add(0, newEntry);
                                    logger.info("adding new client address: " + newEntry);
                                }
                                // cut the size of the memory to speciefied size
                                while (ipList.size() > ipDeliverCount)
                                {
                                    // Removes from the tail, where the earliest-added entries sit:
                                    // with a limit of 3 and list [c, b, a], adding d gives [d, c,
                                    // b, a], and the loop removes a.
                                    ipList.remove(ipDeliverCount);
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            logger.error("error while getting ip:port from peer", e);
                        }
                    }
                }.start();
            }
        }
        catch (IOException e)
        {
            logger.error("error while accepting connections from peers", e);
        }
        logger.debug("end of serverimpl mainloop reached");

    }

    public ServerImpl(int port, int ipDeliverCount)
    {
        logger = Logger.getLogger(this.getClass());
        this.port = port;
        this.ipDeliverCount = ipDeliverCount;
        // The initial capacity only sizes the backing array; the trimming in go keeps the list at
        // or below ipDeliverCount entries.
        ipList = new ArrayList<String>(this.ipDeliverCount);
        logger = Logger.getLogger(this.getClass());
    }

    /*
     * hilfsfunktion
     */
    public static int String2int(String string)
    {
        // A non-numeric argument throws NumberFormatException here and ends main before go is
        // called.
        return Integer.valueOf(string);
    }
}
