/*
 * Marker type with no members of its own; receivers store its sender as a connection.
 */
package de.elbevia.p2p;

public interface WelcomeMessage extends P2PMessage
{

}
