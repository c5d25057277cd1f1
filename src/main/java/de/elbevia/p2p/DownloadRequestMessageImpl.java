/*
 * Peer message from a sender to a receiver asking for the document named by docID, which is final
 * and fixed at construction.
 */
package de.elbevia.p2p;

import de.elbevia.text.docs.DocumentID;

import org.apache.log4j.Logger;

public class DownloadRequestMessageImpl extends PeerMessageImpl {
    
    private static final long serialVersionUID = -833306868311814767L;
    private static final Logger logger = Logger.getLogger(DownloadRequestMessageImpl.class);
	public final DocumentID docID;
	
	public DownloadRequestMessageImpl(int senderID, int receiverID, DocumentID docID) {
		super(senderID, receiverID);
		this.docID = docID;
		logger.debug("downloadrequestmessage initialized, sender: " + senderID + ", receiver: " + receiverID);
	}

}
