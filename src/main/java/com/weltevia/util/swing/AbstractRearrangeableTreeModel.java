package com.weltevia.util.swing;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Rearranges the nodes of a wrapped tree model; subclasses remove and insert the nodes on it.
 * Every move takes a run of adjacent siblings. It is done in steps, each one removeNodes on the old
 * parent followed by insertNodes on the new one, so a subclass can carry state from a removal to
 * its insertion; during a step findNewPath tells where a path of the moved nodes goes.
 * Listeners and all reads go to the wrapped model.
 */
public abstract class AbstractRearrangeableTreeModel implements RearrangeableTreeModel {

    /**
     * What promote does with the siblings that follow the promoted nodes.
     */
    public enum PromotionBehavior {
        /** They stay under the old parent; the promoted nodes follow that parent. */
        SIBLINGS_STAY,
        /** They become children of the last promoted node, so the order of the outline is kept. */
        SIBLINGS_BECOME_CHILDREN
    }

    private final TreeModel model;

    private PromotionBehavior promotionBehavior = PromotionBehavior.SIBLINGS_STAY;

    private final Map oldToNewPaths = new LinkedHashMap();

    /**
     * Maps the old path of each node moved in the current step to its new path; it is cleared as
     * each step starts.
     */
    private final Map stepPaths = new HashMap();

    public AbstractRearrangeableTreeModel(final TreeModel model) {
        this.model = model;
    }

    public TreeModel getModel() {
        return model;
    }

    public final PromotionBehavior getPromotionBehavior() {
        return promotionBehavior;
    }

    public final void setPromotionBehavior(final PromotionBehavior promotionBehavior) {
        this.promotionBehavior = promotionBehavior;
    }

    /**
     * The paths given to the last move, each mapped to the path of the same node after it.
     */
    public final Map getOldToNewPaths() {
        return oldToNewPaths;
    }

    /**
     * Maps a path of a node moved in the current step, or of one of its descendants, to its path
     * after the step; any other path is returned as it is.
     */
    public final TreePath findNewPath(final TreePath oldPath) {
        for (Iterator i = stepPaths.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            final TreePath movedPath = (TreePath) entry.getKey();
            // isDescendant is also true for the path itself. For example, with a moved from r/p/a
            // to r/a, r/p/a/x becomes r/a/x.
            if (movedPath.isDescendant(oldPath)) {
                TreePath newPath = (TreePath) entry.getValue();
                for (int j = movedPath.getPathCount(); j < oldPath.getPathCount(); j++) {
                    newPath = newPath.pathByAddingChild(oldPath.getPathComponent(j));
                }
                return newPath;
            }
        }
        return oldPath;
    }

    /**
     * Inserts the nodes, in collection order, under the last component of parentPath from
     * initialIndex on.
     */
    protected abstract void insertNodes(TreePath parentPath, Collection nodes, int initialIndex);

    /**
     * Removes the children, a map from their index to the node, from the last component of
     * parentPath.
     */
    protected abstract void removeNodes(TreePath parentPath, Map children);

    //
    // RearrangeableTreeModel implementation
    //

    public final boolean canPromote(final List paths) {
        // Children of the root have no grandparent to go to.
        return run(paths) != null
               && ((TreePath) paths.get(0)).getParentPath().getParentPath() != null;
    }

    public final boolean canDemote(final List paths) {
        final int[] run = run(paths);
        // A sibling before the run must exist to become the new parent.
        return run != null && run[0] > 0;
    }

    public final boolean canMoveUp(final List paths) {
        final int[] run = run(paths);
        // A sibling before the run must exist to move behind it.
        return run != null && run[0] > 0;
    }

    public final boolean canMoveDown(final List paths) {
        final int[] run = run(paths);
        // A sibling after the run must exist.
        return run != null
               && run[1] < getChildCount(((TreePath) paths.get(0)).getParentPath().getLastPathComponent()) - 1;
    }

    /**
     * The nodes become children of their grandparent, right after their old parent.
     */
    public final void promote(final List paths) throws IllegalNodeMoveException {
        check(canPromote(paths), "promote", paths);
        final int[] run = run(paths);
        final TreePath parentPath = ((TreePath) paths.get(0)).getParentPath();
        final Object parent = parentPath.getLastPathComponent();
        final int childCount = getChildCount(parent);
        // Done first, while the indices after the run still hold. With children a, b, c and d and
        // b promoted, c and d go under b, then b follows the parent.
        if (promotionBehavior == PromotionBehavior.SIBLINGS_BECOME_CHILDREN && run[1] < childCount - 1) {
            final Object last = getChild(parent, run[1]);
            move(parentPath, run[1] + 1, childCount - 1, parentPath.pathByAddingChild(last),
                 getChildCount(last));
        }
        final TreePath grandParentPath = parentPath.getParentPath();
        // Removing from the parent leaves the parent's index in the grandparent unchanged.
        move(parentPath, run[0], run[1], grandParentPath,
             getIndexOfChild(grandParentPath.getLastPathComponent(), parent) + 1);
        // Only the promoted nodes are recorded, not the siblings moved in the first step.
        oldToNewPaths.putAll(stepPaths);
    }

    /**
     * The nodes become the last children of the sibling before them.
     */
    public final void demote(final List paths) throws IllegalNodeMoveException {
        check(canDemote(paths), "demote", paths);
        final int[] run = run(paths);
        final TreePath parentPath = ((TreePath) paths.get(0)).getParentPath();
        final Object newParent = getChild(parentPath.getLastPathComponent(), run[0] - 1);
        // The run is appended after the new parent's existing children; the new parent's path is
        // unaffected because the run comes after it.
        move(parentPath, run[0], run[1], parentPath.pathByAddingChild(newParent), getChildCount(newParent));
        oldToNewPaths.putAll(stepPaths);
    }

    /**
     * The sibling before the nodes moves to after them; the nodes themselves stay in place.
     */
    public final void moveUp(final List paths) throws IllegalNodeMoveException {
        check(canMoveUp(paths), "move up", paths);
        final int[] run = run(paths);
        final TreePath parentPath = ((TreePath) paths.get(0)).getParentPath();
        // With children a, b, c, d and run b, c: a is removed, giving b, c, d, then inserted at 2,
        // giving b, c, a, d.
        move(parentPath, run[0] - 1, run[0] - 1, parentPath, run[1]);
        // Paths hold nodes, not indices, so the nodes' paths are unchanged.
        keepPaths(paths);
    }

    /**
     * The sibling after the nodes moves to before them; the nodes themselves stay in place.
     */
    public final void moveDown(final List paths) throws IllegalNodeMoveException {
        check(canMoveDown(paths), "move down", paths);
        final int[] run = run(paths);
        final TreePath parentPath = ((TreePath) paths.get(0)).getParentPath();
        // With children a, b, c, d and run a, b: c is removed, giving a, b, d, then inserted at 0,
        // giving c, a, b, d.
        move(parentPath, run[1] + 1, run[1] + 1, parentPath, run[0]);
        keepPaths(paths);
    }

    private void check(final boolean allowed, final String move, final List paths)
            throws IllegalNodeMoveException {
        if (!allowed) {
            throw new IllegalNodeMoveException("Cannot " + move + " " + paths);
        }
        // Cleared only once the move is allowed, so a refused move leaves the last record in
        // place.
        oldToNewPaths.clear();
    }

    private void keepPaths(final List paths) {
        for (Object path : paths) {
            oldToNewPaths.put(path, path);
        }
    }

    /**
     * One step: the children first to last of parentPath go, in order, under newParentPath from
     * newIndex on, newIndex counted after their removal.
     */
    private void move(final TreePath parentPath, final int first, final int last,
                      final TreePath newParentPath, final int newIndex) {
        // Sorted by index, so removeNodes sees ascending indices and insertNodes keeps the nodes'
        // order.
        final SortedMap children = new TreeMap();
        stepPaths.clear();
        // Children are read before removal, while the indices still name them.
        for (int i = first; i <= last; i++) {
            final Object child = getChild(parentPath.getLastPathComponent(), i);
            children.put(Integer.valueOf(i), child);
            stepPaths.put(parentPath.pathByAddingChild(child), newParentPath.pathByAddingChild(child));
        }
        removeNodes(parentPath, children);
        insertNodes(newParentPath, children.values(), newIndex);
    }

    /**
     * The indices of the first and last node of the paths, if they are adjacent children of one
     * parent; else null.
     */
    private int[] run(final List paths) {
        if (paths.isEmpty()) {
            return null;
        }
        final TreePath parentPath = ((TreePath) paths.get(0)).getParentPath();
        final TreeSet indices = new TreeSet();
        for (Object o : paths) {
            final TreePath path = (TreePath) o;
            // A root path has no parent, and every path must have the same parent as the first.
            if (parentPath == null || !parentPath.equals(path.getParentPath())) {
                return null;
            }
            final int index = getIndexOfChild(parentPath.getLastPathComponent(), path.getLastPathComponent());
            // Fails when the node is not a child of its parent in the model.
            if (index < 0) {
                return null;
            }
            indices.add(Integer.valueOf(index));
        }
        final int first = ((Integer) indices.first()).intValue();
        final int last = ((Integer) indices.last()).intValue();
        // The set drops duplicate paths. Indices 2, 3, 4 give [2, 4], while 2, 4 give null, since
        // 4 - 2 + 1 is not 2.
        return last - first + 1 == indices.size() ? new int[] { first, last } : null;
    }

    //
    // TreeModel implementation
    //

    public final Object getRoot() {
        return model.getRoot();
    }

    public final Object getChild(final Object parent, final int index) {
        return model.getChild(parent, index);
    }

    public final int getChildCount(final Object parent) {
        return model.getChildCount(parent);
    }

    public final boolean isLeaf(final Object node) {
        return model.isLeaf(node);
    }

    public final void valueForPathChanged(final TreePath path, final Object newValue) {
        model.valueForPathChanged(path, newValue);
    }

    public final int getIndexOfChild(final Object parent, final Object child) {
        return model.getIndexOfChild(parent, child);
    }

    public final void addTreeModelListener(final TreeModelListener listener) {
        model.addTreeModelListener(listener);
    }

    public final void removeTreeModelListener(final TreeModelListener listener) {
        model.removeTreeModelListener(listener);
    }
}
