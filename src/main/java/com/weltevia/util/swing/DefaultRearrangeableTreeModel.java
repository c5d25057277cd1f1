/*
 * Adapts a DefaultTreeModel to the rearrangeable-tree base class: it inserts and removes nodes
 * through the wrapped model's insertNodeInto and removeNodeFromParent, so each change fires the
 * standard tree model events. The rest is a Swing demo with a JTree over a root-only model, radio
 * buttons that choose the promotion behavior, and Insert, Remove, Promote, Demote, Move Up and
 * Move Down buttons. A selection listener, also re-run on every model event, enables each move
 * button from the model's can* checks. The demo subclass records expanded paths in removeNodes and
 * reads them back in insertNodes, so a removal must come before each insertion.
 */
package com.weltevia.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

public class DefaultRearrangeableTreeModel extends AbstractRearrangeableTreeModel {

    static final Logger logger = Logger.getLogger(DefaultRearrangeableTreeModel.class);

    public DefaultRearrangeableTreeModel(final DefaultTreeModel model) {
        super(model);
    }

    /**
     * The constructor only accepts a DefaultTreeModel, and this cast relies on that.
     */
    public final DefaultTreeModel getModel() {
        return (DefaultTreeModel) super.getModel();
    }

    /**
     * Inserts the nodes in iteration order under the parent path's last component. Each node goes
     * one index after the one before it, so three nodes with initialIndex 2 land at 2, 3 and 4 and
     * keep their order. Each node fires its own insert event, and an empty collection inserts
     * nothing. Any element that is not a MutableTreeNode fails with ClassCastException.
     */
    protected void insertNodes(final TreePath parentPath, final Collection nodes,
                               final int initialIndex) {

        // Build a normal array.
        int[] indices = new int[nodes.size()];
        MutableTreeNode[] treeNodes = new MutableTreeNode[indices.length];
        int counter = 0;
        for (Object node : nodes) {
            // The index grows by one for each node because every earlier insert has already taken
            // the slot just before it.
            indices[counter] = initialIndex + counter;
            treeNodes[counter] = (MutableTreeNode) node;
            getModel().insertNodeInto(treeNodes[counter],
                                      (MutableTreeNode) parentPath.getLastPathComponent(),
                                      indices[counter]);
            counter++;
        }
    }

    /**
     * Detaches each map value from whatever parent it currently has. The map's keys are not read,
     * and each removal fires its own nodes-removed event.
     */
    protected void removeNodes(final TreePath parentPath, final Map children) {
        for (Object o : children.values()) {
            getModel().removeNodeFromParent((MutableTreeNode) o);
        }
    }

    /**
     * Sends log4j output to standard out and shows the demo panel in a frame that ends the program
     * when closed.
     */
    public static final void main(String[] args) {
        Logger.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout(), "System.out"));


        JFrame frame = new JFrame(DefaultRearrangeableTreeModel.class.getName() + " Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(buildPanel());
        frame.pack();
        frame.setVisible(true);
    }

    private static Component buildPanel() {
        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JTree tree = new JTree();

        // Test implementation
        final DefaultRearrangeableTreeModel model =
                new DefaultRearrangeableTreeModel(new DefaultTreeModel(new DefaultMutableTreeNode("Root"))) {
                    // Replaced with a new list on each removeNodes call. It holds paths from the
                    // nodes' old positions, and insertNodes reads them after the move.
                    private Collection pathsToExpand;


                    protected final void insertNodes(final TreePath parentPath,
                                                     final Collection nodes,
                                                     final int initialIndex) {

                        super.insertNodes(parentPath, nodes, initialIndex);

                        // Now expand the paths.
                        for (TreePath pathToExpand : (Collection<TreePath>) pathsToExpand) {
                            // Expanding a leaf has no visible effect, so for a leaf the parent of
                            // its new location is expanded instead. findNewPath translates each
                            // recorded old path to its new location.
                            tree.expandPath(tree.getModel().isLeaf(pathToExpand.getLastPathComponent()) ?
                                                    findNewPath(pathToExpand).getParentPath()
                                                    : findNewPath(pathToExpand));
                        }
                    }

                    // Expansion state has to be captured before super.removeNodes runs. Once the
                    // nodes leave the tree, isExpanded and getExpandedDescendants can no longer
                    // report them.
                    protected final void removeNodes(final TreePath parentPath, final Map children) {
                        pathsToExpand = new ArrayList();
                        for (Object o : children.values()) {
                            TreePath path = parentPath.pathByAddingChild(o);
                            if (tree.isExpanded(path)) {
                                // Capture all sub paths that may have been expanded.
                                Enumeration expandedPaths = tree.getExpandedDescendants(path);
                                while (expandedPaths.hasMoreElements()) {
                                    pathsToExpand.add(expandedPaths.nextElement());
                                }
                            }
                            else {
                                // Otherwise expand the parent node, if no children remain.
                                if (tree.getModel().getChildCount(path.getLastPathComponent()) == 0)
                                    pathsToExpand.add(path);
                            }
                        }
                        super.removeNodes(parentPath, children);
                    }
                };


        tree.setModel(model);
        // Hiding "Root" makes its children look like top-level nodes.
        tree.setRootVisible(false);
        mainPanel.add(new JScrollPane(tree), BorderLayout.CENTER);

        final ButtonGroup group = new ButtonGroup();

        JPanel btnPanel = new JPanel();

        // Adds one radio button per promotion behavior, all in one group so only one is selected
        // at a time. The button matching the model's current behavior starts selected.
        for (final AbstractRearrangeableTreeModel.PromotionBehavior behavior :
                AbstractRearrangeableTreeModel.PromotionBehavior.values()) {
            JRadioButton radio = new JRadioButton(new AbstractAction(
                    behavior.toString()) {
                public final void actionPerformed(final ActionEvent e) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Setting promotion behavior: " + behavior);
                    }
                    model.setPromotionBehavior(behavior);
                }
            });

            group.add(radio);
            btnPanel.add(radio);

            if (model.getPromotionBehavior() == behavior) {
                radio.setSelected(true);
            }
        }

        mainPanel.add(btnPanel, BorderLayout.NORTH);

        final Action insertAction = new AbstractAction("Insert") {
            // Counts up across clicks, so inserted nodes are named "Node 1", "Node 2" and so on in
            // order.
            private int nodeCount = 1;

            public final void actionPerformed(final ActionEvent e) {
                TreePath[] paths = tree.getSelectionPaths();
                // With nothing selected, the new node goes under the hidden root and appears at
                // the top level.
                if (paths == null || paths.length == 0) {
                    paths = new TreePath[] { new TreePath(model.getRoot()) };
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("Insert: " + Arrays.asList(paths));
                }

                for (TreePath parent : paths) {
                    MutableTreeNode node = (MutableTreeNode) parent.getLastPathComponent();
                    // Passing the parent's child count as the index appends the new node after its
                    // existing siblings.
                    model.getModel().insertNodeInto(new DefaultMutableTreeNode("Node " + nodeCount++), node,
                                                    node.getChildCount());

                    // Expand the new node's parent.
                    tree.expandPath(parent);
                }
            }
        };

        final Action removeAction = new AbstractAction("Remove") {
            public final void actionPerformed(final ActionEvent e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Remove: " + Arrays.asList(tree.getSelectionPaths()));
                }

                TreePath[] paths = tree.getSelectionPaths();
                if (paths == null || paths.length == 0) {
                    // Nothing selected.
                    if (logger.isDebugEnabled()) {
                        logger.debug("Nothing selected");
                    }
                }
                else {
                    for (TreePath path : paths) {
                        // Removes directly through the DefaultTreeModel rather than through the
                        // rearrangeable removeNodes, so no expansion state is recorded.
                        model.getModel().removeNodeFromParent((MutableTreeNode) path.getLastPathComponent());
                    }
                }
            }
        };

        final Action promoteAction = new AbstractAction("Promote") {
            public final void actionPerformed(final ActionEvent e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Promote: " + Arrays.asList(tree.getSelectionPaths()));
                }

                try {
                    // After a successful promote, the nodes' new paths are added to the selection
                    // so the moved nodes stay highlighted.
                    model.promote(Arrays.asList(tree.getSelectionPaths()));
                    tree.addSelectionPaths((TreePath[]) model.getOldToNewPaths().values().toArray(new TreePath[0]));
                }
                catch (RearrangeableTreeModel.IllegalNodeMoveException e1) {
                    logger.error(e1);
                }
            }
        };

        final Action demoteAction = new AbstractAction("Demote") {
            public final void actionPerformed(final ActionEvent e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Demote: " + Arrays.asList(tree.getSelectionPaths()));
                }

                try {
                    // Like promote, the nodes' new paths from getOldToNewPaths are re-added to the
                    // selection afterwards.
                    model.demote(Arrays.asList(tree.getSelectionPaths()));
                    tree.addSelectionPaths((TreePath[]) model.getOldToNewPaths().values().toArray(new TreePath[0]));
                }
                catch (RearrangeableTreeModel.IllegalNodeMoveException e1) {
                    logger.error(e1);
                }
            }
        };

        final Action moveUpAction = new AbstractAction("Move Up") {
            public final void actionPerformed(final ActionEvent e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Move Up: " + Arrays.asList(tree.getSelectionPaths()));
                }

                try {
                    // Unlike promote and demote, this action does not re-add the moved nodes to
                    // the selection.
                    model.moveUp(Arrays.asList(tree.getSelectionPaths()));
                }
                catch (RearrangeableTreeModel.IllegalNodeMoveException e1) {
                    logger.error(e1);
                }
            }
        };

        final Action moveDownAction = new AbstractAction("Move Down") {
            public final void actionPerformed(final ActionEvent e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Move Down: " + Arrays.asList(tree.getSelectionPaths()));
                }

                try {
                    model.moveDown(Arrays.asList(tree.getSelectionPaths()));
                }
                catch (RearrangeableTreeModel.IllegalNodeMoveException e1) {
                    logger.error(e1);
                }
            }
        };

        // Recomputes which buttons are enabled from the current selection alone. The event
        // argument is ignored, so the listener can also be called with null.
        final TreeSelectionListener listener = new TreeSelectionListener() {
            public final void valueChanged(final TreeSelectionEvent e) {
                removeAction.setEnabled(tree.getSelectionCount() > 0);
                // JTree returns null rather than an empty array when nothing is selected, so an
                // empty array is used in that case to keep the can* checks off null.
                List paths = Arrays.asList(tree.getSelectionPaths() == null ?
                                                   new TreePath[0] : tree.getSelectionPaths());

                promoteAction.setEnabled(model.canPromote(paths));
                demoteAction.setEnabled(model.canDemote(paths));
                moveUpAction.setEnabled(model.canMoveUp(paths));
                moveDownAction.setEnabled(model.canMoveDown(paths));
            }
        };

        tree.addTreeSelectionListener(listener);

        // Inserts, removals and moves can change whether an action is allowed even when the
        // selection stays the same, so every model event re-runs the selection listener.
        model.addTreeModelListener(new TreeModelListener() {
            public final void treeNodesChanged(final TreeModelEvent e) {
                valueChanged();
            }

            public final void treeNodesInserted(final TreeModelEvent e) {
                valueChanged();
            }

            public final void treeNodesRemoved(final TreeModelEvent e) {
                valueChanged();
            }

            public final void treeStructureChanged(final TreeModelEvent e) {
                valueChanged();
            }

            private void valueChanged() {
                listener.valueChanged(null);
            }
        });


        // Sets the enabled states once before any event arrives; with nothing selected, Remove
        // starts disabled.
        listener.valueChanged(null);


        // Buttons.
        mainPanel.add(new BtnPanel(new Action[] { insertAction,
                removeAction,
                promoteAction,
                demoteAction,
                moveUpAction,
                moveDownAction }), BorderLayout.SOUTH);

        return mainPanel;
    }

    /**
     * Builds the demo panel; used by the example applet.
     *
     * @return the demo panel.
     */
    static final Component demoPanel() {
        return buildPanel();
    }

    /**
     * Hosts the same demo panel inside an applet's content pane.
     */
    public static class ExampleApplet extends JApplet {
        public final void init() {
            getContentPane().add(demoPanel());
        }
    }
}
