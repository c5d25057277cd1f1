/*
 * Tests WindowMenu, which lists the internal frames held in a list model, selects a frame when its
 * entry is clicked, and offers tile, cascade and a chooser dialog. Everything runs in a real,
 * visible JFrame whose content is a JDesktopPane, so a display is needed. internalFrame creates
 * each frame, adds it to the desktop and appends it to the list. items reads the numbered entries.
 * The timeout limits how long the test waits for the dialog.
 */
package com.weltevia.util.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class WindowMenuTest {

    private final JFrame frame = new JFrame();

    @After
    public void tearDown() {
        // The frame is disposed even when an assertion has failed.
        frame.dispose();
    }

    private static JInternalFrame internalFrame(JDesktopPane desktop, DefaultListModel windows, String title) {
        JInternalFrame f = new JInternalFrame(title, true, true, true, true);
        f.setBounds(10, 10, 100, 100);
        f.setVisible(true);
        desktop.add(f);
        windows.addElement(f);
        return f;
    }

    private static String items(WindowMenu menu) {
        StringBuilder s = new StringBuilder();
        // The loop reads from index 4 up to the item before the last one; index 4 is the first
        // window entry, as the click further down shows.
        for (int i = 4; i < menu.getItemCount() - 1; i++) {
            s.append(menu.getItem(i).getText()).append(',');
        }
        return s.toString();
    }

    @Test(timeout = 20000)
    public void listsChoosesAndArrangesFrames() throws Exception {
        JDesktopPane desktop = new JDesktopPane();
        frame.setContentPane(desktop);
        WindowMenu menu = new WindowMenu();
        frame.setJMenuBar(new JMenuBar());
        frame.getJMenuBar().add(menu);
        frame.setSize(400, 300);
        frame.setVisible(true);
        menu.setDesktop(desktop);
        DefaultListModel windows = new DefaultListModel();
        JInternalFrame b = internalFrame(desktop, windows, "B");
        // B was added before the list model was set and still appears, so existing elements are
        // read as well as later additions.
        menu.setWindowListModel(windows);
        JInternalFrame c = internalFrame(desktop, windows, "C");
        final JInternalFrame a = internalFrame(desktop, windows, "A");
        // Entries are numbered in list order, not title order.
        assertEquals("1 B,2 C,3 A,", items(menu));
        // A limit of 1 shows only the first entry. Raising it brings the others back.
        menu.setMaxLength(1);
        assertEquals("1 B,", items(menu));
        menu.setMaxLength(12);
        assertEquals("1 B,2 C,3 A,", items(menu));

        b.dispose();
        windows.removeElement(b);
        // Removing B from the list renumbers the entries that remain.
        assertEquals("1 C,2 A,", items(menu));
        menu.getItem(4).doClick();
        assertTrue(c.isSelected());

        // Tiles in the order of the titles.
        menu.getWindowTileVerticallyAction().actionPerformed(null);
        int w = desktop.getWidth(), h = desktop.getHeight();
        // Tiling follows title order, so A takes the left half and C the right. C gets w - w / 2
        // so odd widths are filled: for a width of 385 that is 192 and 193.
        assertEquals(new Rectangle(0, 0, w / 2, h), a.getBounds());
        assertEquals(new Rectangle(w / 2, 0, w - w / 2, h), c.getBounds());
        menu.getWindowTileHorizontallyAction().actionPerformed(null);
        // C, second by title, takes the lower half and again gets the remainder of the height.
        assertEquals(new Rectangle(0, h / 2, w, h - h / 2), c.getBounds());
        menu.getWindowCascadeAction().actionPerformed(null);
        // C is the second frame in the cascade, set one 24-pixel step in and reaching to the
        // desktop's edge.
        assertEquals(new Rectangle(24, 24, w - 24, h - 24), c.getBounds());

        // The dialog: choose the first window listed.
        final WindowMenu windowMenu = menu;
        // The action runs later on the event thread, so the test thread stays free to look for the
        // dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                windowMenu.getLaunchWindowDialogAction().actionPerformed(null);
            }
        });
        WindowListBox box = null;
        // Checks every 50 ms until a WindowListBox is showing among all windows.
        while (box == null || !box.isShowing()) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                box = window instanceof WindowListBox ? (WindowListBox) window : box;
            }
        }
        final WindowListBox listBox = box;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                listBox.getList().setSelectedValue(a, false);
                // Component 1 of the dialog's content pane is its button panel. The button
                // labelled OK is clicked after A is selected in the list.
                for (java.awt.Component button : ((BtnPanel) listBox.getContentPane().getComponent(1)).getComponents()) {
                    if (((JButton) button).getText().equals("OK")) {
                        ((JButton) button).doClick();
                    }
                }
            }
        });
        // This empty task runs only after the events queued before it, so the OK click has been
        // handled before A is checked.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertTrue(a.isSelected());
    }
}
