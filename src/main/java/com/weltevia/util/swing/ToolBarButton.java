package com.weltevia.util.swing;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class ToolBarButton extends JButton
{
    public ToolBarButton(final Action action)
    {
        super(action);
        // Zero insets keep the button tight around its icon.
        setMargin(ToolBarButton.MARGIN);
    }

    public ToolBarButton(final String text, final Icon icon)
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


    final static Insets MARGIN = new Insets(0, 0, 0, 0);
}
