/*
 * Peer that passes each incoming peer message to the application by trying it against the
 * download-request, download-answer, query and query-answer types in turn. For a query, it also
 * records the sender as a connection, both on the message and in the peer, before the application
 * sees it.
 */
package de.elbevia.p2p;

import de.elbevia.main.Application;

import java.net.Socket;

public class ElbeviaPeerImpl extends PeerImpl implements Peer
{
    protected Application application;

    public ElbeviaPeerImpl(String serverip, int serverport, Application application)
    {
        super(serverip, serverport);
        this.application = application;
    }

    public ElbeviaPeerImpl(String serverip, int serverport, int peerid, Application application)
    {
        super(serverip, serverport, peerid);
        this.application = application;
    }

    @Override
    public void handlePeerMessage(P2PMessage pm) throws FileTransferException 
    {

        // Locking on the application means messages handled through this method reach it one at a
        // time, even when several receiving threads call in.
        synchronized (application)
        {
            try
            {
                DownloadRequestMessageImpl dr = (DownloadRequestMessageImpl) pm;
                this.application.downloadRequestReceived(dr);
            }
            catch (ClassCastException e)
            {
            }

            try
            {
                DownloadAnswerMessageImpl da = (DownloadAnswerMessageImpl) pm;
                this.application.downloadAnswerReceived(da);
            }
            catch (ClassCastException e)
            {
            }

            try
            {
                QueryMessageImpl q = (QueryMessageImpl) pm;
                Socket s = q.getSocket();
                String ip = s.getRemoteSocketAddress().toString().split(":")[0].replace("/", "");
                int port = q.getSenderPort();

                PeerConnection pc = new PeerConnectionImpl(q.getSenderID(), ip, port);
                
                q.addConnection(pc);
                this.store(pc);

                this.application.queryReceived(q);
            }
            catch (ClassCastException e)
            {
            }

            // Unlike the blocks above, this catch takes any Exception, not only a failed cast, so
            // an error thrown by answerReceived also ends here.
            try
            {
                QueryAnswerMessageImpl qa = (QueryAnswerMessageImpl) pm;
                this.application.answerReceived(qa);
            }
            catch (Exception e)
            {
            }
        }
    }
    
    @Override
    public void addBroadCastMessage(BroadCastMessage broadcastmsg)
    {
        throw new RuntimeException("not implemented yet");
    }
}
