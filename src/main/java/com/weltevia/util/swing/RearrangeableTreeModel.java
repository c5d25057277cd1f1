package com.weltevia.util.swing;

import java.util.List;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes can be moved: promoted one level up, demoted under the sibling before
 * them, or moved up and down among their siblings. Each move takes the tree paths of a run of
 * adjacent siblings; the can* methods tell whether the move is allowed for them.
 */
public interface RearrangeableTreeModel extends TreeModel {

    /**
     * Thrown when a move is asked for nodes that cannot make it.
     */
    public static class IllegalNodeMoveException extends Exception {
        public IllegalNodeMoveException(final String message) {
            super(message);
        }
    }

    /**
     * The paths are a raw List of tree paths for one run of adjacent siblings.
     */
    public boolean canPromote(List paths);

    public boolean canDemote(List paths);

    public boolean canMoveUp(List paths);

    public boolean canMoveDown(List paths);

    /**
     * Each move throws IllegalNodeMoveException for paths that its matching can* method refuses,
     * so callers ask that method first.
     */
    public void promote(List paths) throws IllegalNodeMoveException;

    public void demote(List paths) throws IllegalNodeMoveException;

    public void moveUp(List paths) throws IllegalNodeMoveException;

    public void moveDown(List paths) throws IllegalNodeMoveException;
}
