/*
 * A modal dialog that shows internal frames by title in a single-selection list and returns the
 * one the user chooses. Callers fill the list through getList, then call chooseFrame. That call
 * blocks until OK, a double click or Cancel hides the dialog, and then returns the field that
 * okAction sets.
 */
package com.weltevia.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A modal dialog that lists internal frames by title and lets the user choose one.
 */
public class WindowListBox extends JDialog {

    private final JList list = new JList();

    /**
     * Set only by okAction; null after Cancel or after the window is closed.
     */
    private JInternalFrame chosen;

    private final Action okAction = new AbstractAction("OK") {
        public final void actionPerformed(final ActionEvent e) {
            // getSelectedValue is null when nothing is selected, so OK without a selection yields
            // null.
            chosen = (JInternalFrame) list.getSelectedValue();
            setVisible(false);
        }
    };

    private final Action cancelAction = new AbstractAction("Cancel") {
        public final void actionPerformed(final ActionEvent e) {
            setVisible(false);
        }
    };

    public WindowListBox(final Frame owner) {
        super(owner, "Window", true);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each list entry must be a JInternalFrame; the renderer shows its title instead of its
        // toString.
        list.setCellRenderer(new DefaultListCellRenderer() {
            public final Component getListCellRendererComponent(final JList list, final Object value,
                                                                final int index, final boolean isSelected,
                                                                final boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, ((JInternalFrame) value).getTitle(), index,
                                                          isSelected, cellHasFocus);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(final MouseEvent e) {
                // A double click acts as OK only when a row is selected; okAction does not use the
                // event argument.
                if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                    okAction.actionPerformed(null);
                }
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(new BtnPanel(new Action[] { okAction, cancelAction }), BorderLayout.SOUTH);
        setSize(300, 250);
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the dialog and waits for the choice.
     *
     * @return the chosen frame, or null when none was chosen.
     */
    public final JInternalFrame chooseFrame() {
        // Resetting here keeps a choice from an earlier call from being returned.
        chosen = null;
        list.clearSelection();
        // Because the dialog is modal, this call returns only after the dialog is hidden.
        setVisible(true);
        return chosen;
    }

    /**
     * @return the list the dialog shows.
     */
    public final JList getList() {
        return list;
    }
}
