package com.weltevia.util.swing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * The class represents the state of a tree.
 *
 */
public class TreeState implements Serializable {
    /** logger */
    private final static Logger logger = Logger.getLogger(TreeState.class);
    
    /** The anchor selection path */
    private TreePath mAnchorSelectionPath;

    TreePath getAnchorSelectionPath() {
        return mAnchorSelectionPath;
    }

    void setAnchorSelectionPath(TreePath pAnchorSelectionPath) {
        mAnchorSelectionPath = pAnchorSelectionPath;
    }
    
    /** The lead selection path */
    private TreePath mLeadSelectionPath;

    TreePath getLeadSelectionPath() {
        return mLeadSelectionPath;
    }
    
    void setLeadSelectionPath(TreePath pLeadSelectionPath) {
        mLeadSelectionPath = pLeadSelectionPath;
    }
    
    /** The lead selection row */
    private int mLeadSelectionRow;

    int getLeadSelectionRow() {
        return mLeadSelectionRow;
    }
    
    void setLeadSelectionRow(int pLeadSelectionRow) {
        mLeadSelectionRow = pLeadSelectionRow;
    }
    
    /** The selection paths */
    private TreePath[] mSelectionPaths;
    
    TreePath[] getSelectionPaths() {
        return mSelectionPaths;
    }
    
    void setSelectionPaths(TreePath[] paths) {
        mSelectionPaths = paths;
    }
    
    /** The expanded paths */
    private TreePath[] mExpandedPaths;
    
    TreePath[] getExpandedPaths() {
        return mExpandedPaths;
    }
    
    void setExpandedPaths(TreePath[] paths) {
        mExpandedPaths = paths;
    }
    
    /**
     * Constructor.
     * @param tree The tree
     */
    public TreeState(JTree tree) {
        // anchor selection
        setAnchorSelectionPath(tree.getAnchorSelectionPath());

        // lead selection path
        setLeadSelectionPath(tree.getLeadSelectionPath());

        // lead selection row
        setLeadSelectionRow(tree.getLeadSelectionRow());

        // selection paths
        setSelectionPaths(tree.getSelectionPaths());

        // the tree returns null when nothing is selected
        if (getSelectionPaths() == null) {
            // Normalised to an empty array so restoreState can read its length directly.
            setSelectionPaths(new TreePath[0]);
        }
        
        // expanded paths
        List paths = new ArrayList();
        // Captures only expanded descendants of the current root, so the state depends on the
        // model at capture time.
        Enumeration enmr = tree.getExpandedDescendants(new TreePath(tree
                .getModel().getRoot()));
        // null when the root itself is collapsed
        if (enmr != null) {
            while (enmr.hasMoreElements()) {
                paths.add(enmr.nextElement());
            }
        }
        // Always a non-null array, possibly empty, so restoreState can loop without a null check.
        setExpandedPaths((TreePath[])paths.toArray(new TreePath[0]));
    }
    
    /**
     * Restore the current tree state.
     * @param tree The tree
     * @return <code>true</code> if the restore was successfull, else <code>false</code>
     */
    public boolean restoreState(JTree tree) {
        if (logger.isDebugEnabled()) {
            logger.debug("Restoring tree state...");
        }
        boolean ok = true;

        // Expanded paths.
        // We need to expand the paths first and 
        // the selection paths later or the selections won't be successful.
        for (int i = 0; i < getExpandedPaths().length; i++) {
            tree.expandPath(getExpandedPaths()[i]);
        }

        TreePath path;

        // lead selection path
        path = getLeadSelectionPath();
        if(isValid(path, tree)) {
            tree.setLeadSelectionPath(path);
        } else {
            ok = false;
        }

        // anchor selection
        path = getAnchorSelectionPath();
        if(isValid(path, tree)) {
            tree.setAnchorSelectionPath(path);
        } else {
            ok = false;
        }

        // selection paths
        Set paths = new HashSet();
        for (int i = 0; i < getSelectionPaths().length; i++) {
            if(isValid(getSelectionPaths()[i], tree)) {
                paths.add(getSelectionPaths()[i]);
            }
        }
        
        if(paths.size() == 0) {
            // Fallback when no saved selection survives: clamp the saved lead row to the last
            // visible row, e.g. row 12 with 8 rows selects row 7. A lead row of -1 or an empty
            // tree gives a null path and an empty selection.
            path = tree.getPathForRow(Math.min(getLeadSelectionRow(), tree.getRowCount() -1));
            if(path != null) {
                paths.add(path);
            }
            
            // Still reported as a failure even when the fallback row was selected.
            ok = false;
        }
        // Done last so the selection replaces any set by the lead and anchor calls above; the
        // HashSet drops duplicate paths.
        tree.setSelectionPaths((TreePath[])paths.toArray(new TreePath[0]));
        
        return ok;
    }

    /**
     * Checks whether a given path is valid for the tree's current model.
     * This avoids exceptions in case a path contains an invalid model object.
     * @param path The path to check
     * @param tree The tree
     * @return true, if the path is null, empty or valid, else false
     */
    private boolean isValid(TreePath path, JTree tree) {
        // A null or empty path counts as valid, so a state captured with no lead or anchor
        // restores without setting ok to false.
        if (path != null && path.getPath().length != 0) {
            Object[] objs = path.getPath();
            TreeModel model = tree.getModel();
            Object parent = model.getRoot();
    
            // check whether first object is actually the root
            if (objs[0] != parent) {
                return false;
            }
            // check whether all the following elements are valid children
            for (int i = 1; i < objs.length; i++) {
                // getIndexOfChild returns -1 when the object is not a child of parent, so any link
                // broken since the state was captured rejects the whole path.
                if (model.getIndexOfChild(parent, objs[i]) == -1) {
                    return false;
                }
                parent = objs[i];
            }
        }
        return true;
    }  
}
