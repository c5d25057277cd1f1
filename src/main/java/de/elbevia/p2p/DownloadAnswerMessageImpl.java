/*
 * Reply from one peer to another about the document named by docID, with a status saying that file
 * data follows, that the file moved, or that an error occurred.
 */
package de.elbevia.p2p;

import de.elbevia.text.docs.DocumentID;

import org.apache.log4j.Logger;

public class DownloadAnswerMessageImpl extends PeerMessageImpl {

    private static final long serialVersionUID = 1344078087417505473L;

    public static enum STATUS {
        FILESTREAMFOLLOWS, FILEMOVED, ERROR;
        /**
         * BLOCKSIZE is a single constant, 4096, on the enum type, not a value held per status.
         */
        public static final int BLOCKSIZE = 4096;
        
    }

    private static final Logger logger = Logger.getLogger(DownloadAnswerMessageImpl.class);

    public STATUS status;

    /**
     * The constructor does not set payload, so it stays null until it is assigned.
     */
    public String payload;

    public DocumentID docID;

    public DownloadAnswerMessageImpl(int senderID, int receiverID, DocumentID docID,
            STATUS status) {
        super(senderID, receiverID);
        this.status = status;
        this.docID = docID;
        logger.debug("Downloadanswermessage initialized, sender: " + senderID + ", receiver: " + receiverID);
    }
}
