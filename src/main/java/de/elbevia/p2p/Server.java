/*
 * Contract for a server that is started by calling go.
 */
package de.elbevia.p2p;

public interface Server
{
    public void go();
}
