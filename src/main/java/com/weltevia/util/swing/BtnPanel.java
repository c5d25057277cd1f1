package com.weltevia.util.swing;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A row of buttons, one for each action, in the order given.
 */
public class BtnPanel extends JPanel {

    public BtnPanel(final Action[] actions) {
        for (Action action : actions) {
            // Each button takes its text, icon and enabled state from its action and follows later
            // changes to them.
            add(new JButton(action));
        }
    }
}
