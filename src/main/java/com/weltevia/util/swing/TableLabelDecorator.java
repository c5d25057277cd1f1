/*
 * Places a component in the center of a BorderLayout panel, with one label above it and another to
 * its left, as captions for the two axes of a table. The main method shows this with a
 * five-by-five division table whose rows are dividends and whose columns are divisors, so the cell
 * in row 3 under header "4" holds 3 / 4 = 0.75.
 */
package com.weltevia.util.swing;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class TableLabelDecorator extends JPanel
{
    private final JComponent component;
    private final JLabel xLabel;

    public final JComponent getComponent()
    {
        return component;
    }

    public final JLabel getXLabel()
    {
        return xLabel;
    }

    private final JLabel yLabel;

    public final JLabel getYLabel()
    {
        return yLabel;
    }

    public TableLabelDecorator(final JComponent component1, final String xLabel1, final String yLabel1)
    {
        // The top label is centered over the component, while the side label keeps JLabel's
        // default alignment.
        this(component1, new JLabel(xLabel1, SwingConstants.CENTER), new JLabel(yLabel1));
    }

    public TableLabelDecorator(final JComponent component1, final JLabel xLabel1, final JLabel yLabel1)
    {
        super(new BorderLayout());
        component = component1;
        xLabel = xLabel1;
        yLabel = yLabel1;
        // These strings are the values of BorderLayout.CENTER, NORTH and WEST.
        add(getComponent(), "Center");
        add(getXLabel(), "North");
        add(getYLabel(), "West");
    }

    public static final void main(final String[] args)
    {
        // The first column holds each row's Integer dividend under an empty header, so it acts as
        // a row header; the other cells are the dividend divided by the column's divisor.
        final JTable table = new JTable(new Number[][]
                {
                        {
                                Integer.valueOf(1), Double.valueOf(1.0D), Double.valueOf(0.5D), Double.valueOf(0.33333333333333331D), Double.valueOf(0.25D), Double.valueOf(0.20000000000000001D)
                        },
                        {
                                Integer.valueOf(2), Double.valueOf(2D), Double.valueOf(1.0D), Double.valueOf(0.66666666666666663D), Double.valueOf(0.5D), Double.valueOf(0.40000000000000002D)
                        },
                        {
                                Integer.valueOf(3), Double.valueOf(3D), Double.valueOf(1.5D), Double.valueOf(1.0D), Double.valueOf(0.75D), Double.valueOf(0.59999999999999998D)
                        },
                        {
                                Integer.valueOf(4), Double.valueOf(4D), Double.valueOf(2D), Double.valueOf(1.3333333333333333D), Double.valueOf(1.0D), Double.valueOf(0.80000000000000004D)
                        },
                        {
                                Integer.valueOf(5), Double.valueOf(5D), Double.valueOf(2.5D), Double.valueOf(1.6666666666666667D), Double.valueOf(1.25D), Double.valueOf(1.0D)
                        }
                }
                , new String[]
                {
                        "", "1", "2", "3", "4", "5"
                }
        );
        // The scroll pane is what makes JTable show its column header with the divisors.
        final TableLabelDecorator decorator = new TableLabelDecorator(new JScrollPane(table), "Divisor", "Dividend");
        final JFrame frame = new JFrame("Test of " + decorator.getClass().getName());
        frame.add(decorator);
        // Closing the demo window ends the JVM.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
