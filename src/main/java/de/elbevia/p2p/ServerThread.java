package de.elbevia.p2p;

/**
 * This Class acts as the Server component
 * 
 */
public interface ServerThread extends Runnable
{
    
    /**
     * Starts sending the address list on a thread of its own.
     */
    public void start();

}
