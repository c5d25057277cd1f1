package com.weltevia.util.swing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

public class ToolBarToggleButton extends JToggleButton
{
    public ToolBarToggleButton(final Action action)
    {
        super(action);
        // Shares the zero margin of ToolBarButton so both kinds are equally tight.
        setMargin(ToolBarButton.MARGIN);
    }

    public ToolBarToggleButton(final String text, final Icon icon)
    {
        super(text, icon);
        setMargin(ToolBarButton.MARGIN);
    }

    // The text is shown as a tool tip instead of on the button.
    @Override
    public final void setText(final String text)
    {
        // Text from the constructors and from the action also arrives here, so none shows on the
        // button.
        setToolTipText(text);
    }
}
