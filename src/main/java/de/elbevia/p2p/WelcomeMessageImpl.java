/*
 * Welcome message built from a sender id alone; receivers read its sender id and sender port to
 * store a connection.
 */
package de.elbevia.p2p;

import org.apache.log4j.Logger;

public class WelcomeMessageImpl extends P2PMessageImpl implements WelcomeMessage
{
    private static final Logger logger = Logger.getLogger(WelcomeMessageImpl.class);
    private static final long serialVersionUID = 7453646683819824693L;

    public WelcomeMessageImpl(int senderID)
    {
        super(senderID);
        logger.debug("creating welcomemessage, sender: " + senderID);
    }

}
