/*
 * Marker object whose only behaviour is a fixed text form; equals is not overridden, so only the
 * same instance equals it.
 */
package com.weltevia.util;

class EmptyMarker {
  public final String toString() {
    return "<Empty>";
  }
}
