/*
 * Builds a Swing Window menu for a desktop pane: three arrangement actions, a separator, one
 * numbered item per internal frame in a list model, and a dialog item for choosing a frame.
 * setDesktop must be called before setWindowListModel, because the model setter builds the chooser
 * dialog from the desktop's top-level Frame. Model add and remove events insert or delete menu
 * items at the same indices and renumber the first nine, whose labels carry a digit prefix and a
 * matching mnemonic. At most maxLength items stay in the menu and the rest wait in an overflow
 * list; balanceLists moves items between the two after every change.
 */
package com.weltevia.util.swing;

import com.obrara.util.WindowArranger;
import com.weltevia.util.CompositeList;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.AbstractList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class WindowMenu extends JMenu
	{
	private static final Logger logger
		= Logger.getLogger(WindowMenu.class);
	private static final ImageIcon cascadeIcon
		= new ImageIcon(WindowMenu.class.getResource("window_cascade.gif"));
	private static final ImageIcon tileHorizontallyIcon
		= new ImageIcon(WindowMenu.class.getResource(
		"window_tile_horizontally.gif"));
	private static final ImageIcon tileVerticallyIcon
		= new ImageIcon(WindowMenu.class.getResource(
		"window_tile_vertically.gif"));
	
	/**
	 * Default cap on window items shown directly in the menu; any further items are held in the
	 * overflow list.
	 */
	static final Integer defaultMaxLength = new Integer(12);
	private WindowListBox windowListBox;
	private ListModel windowListModel;
	private JDesktopPane desktop;
	/**
	 * balanceLists unboxes this on every call, including the call from setMaxLength itself, so a
	 * null value makes it throw.
	 */
	private Integer maxLength = defaultMaxLength;
	private final Action cascadeAction
		= new AbstractAction("Cascade", cascadeIcon)
		{
		public final void actionPerformed(ActionEvent actionEvent)
			{
			arrangeFrames(WindowArranger.CASCADE);
			}
		};
	private final JMenuItem cascadeItem;
	private final Action tileHorizontallyAction
		= new AbstractAction("Tile Horizontally", tileHorizontallyIcon)
		{
		public final void actionPerformed(ActionEvent actionEvent)
			{
			arrangeFrames(WindowArranger.TILE_HORIZONTALLY);
			}
		};
	private final JMenuItem tileHorizontallyItem;
	private final Action tileVerticallyAction
		= new AbstractAction("Tile Vertically", tileVerticallyIcon)
		{
		public final void actionPerformed(ActionEvent actionEvent)
			{
			arrangeFrames(WindowArranger.TILE_VERTICALLY);
			}
		};
	private final JMenuItem tileVerticallyItem;
	private final Action launchDialogAction
		= new AbstractAction("Window...")
		{
		public final void actionPerformed(ActionEvent actionEvent)
			{
			// A null choice leaves the current selection untouched.
			final JInternalFrame selectedFrame
				= getWindowListBox().chooseFrame();
			if (selectedFrame != null)
				{
				selectFrame(selectedFrame);
				}
			}
		};
	private final JMenuItem launchDialogItem;
	/**
	 * The code treats this as every window item in model order: part 0 is a live view of the
	 * menu's window items and part 1 is the overflow, both set up by initMenuLists.
	 */
	private final CompositeList menuLists = new CompositeList();

	/**
	 * Built on first use. The desktop must already be set and its top-level ancestor must be a
	 * Frame, or the cast fails.
	 */
	private WindowListBox getWindowListBox()
		{
		if (windowListBox == null)
			{
			windowListBox = new WindowListBox((Frame)getDesktop().
				getTopLevelAncestor());
			}
		return windowListBox;
		}

	public final ListModel getWindowListModel()
		{
		return windowListModel;
		}

	/**
	 * Items for elements already in the model are created before the listener is attached, so
	 * later events only describe changes on top of them; the chooser list is given this same
	 * model.
	 */
	public final void setWindowListModel(final ListModel windowListModel)
		{
		this.windowListModel = windowListModel;
		if (windowListModel.getSize() > 0)
			{
			insertMenus(0, windowListModel.getSize() - 1);
			}
		listenToModel();
		getWindowListBox().getList().setModel(getWindowListModel());
		updateEnabled();
		}

	public final JDesktopPane getDesktop()
		{
		return desktop;
		}

	public final void setDesktop(final JDesktopPane desktop)
		{
		this.desktop = desktop;
		}

	public final Integer getMaxLength()
		{
		return maxLength;
		}

	/**
	 * Takes effect at once, because balanceLists moves items between the menu and the overflow to
	 * match the new cap.
	 */
	public final void setMaxLength(final Integer maxLength)
		{
		this.maxLength = maxLength;
		balanceLists();
		}

	public final Action getWindowCascadeAction()
		{
		return cascadeAction;
		}

	public final JMenuItem getWindowCascadeItem()
		{
		return cascadeItem;
		}

	public final Action getWindowTileHorizontallyAction()
		{
		return tileHorizontallyAction;
		}

	public final JMenuItem getWindowTileHorizontallyItem()
		{
		return tileHorizontallyItem;
		}

	public final Action getWindowTileVerticallyAction()
		{
		return tileVerticallyAction;
		}

	public final JMenuItem getWindowTileVerticallyItem()
		{
		return tileVerticallyItem;
		}

	public final Action getLaunchWindowDialogAction()
		{
		return launchDialogAction;
		}

	public final JMenuItem getLaunchWindowDialogItem()
		{
		return launchDialogItem;
		}

	private CompositeList getMenuLists()
		{
		return menuLists;
		}

	/**
	 * The fixed entries occupy menu indices 0 to 3 (three arrangement items and the separator),
	 * which is the offset the view in initMenuLists relies on. The dialog item starts at index 4
	 * and is pushed down as window items are inserted before it.
	 */
	public WindowMenu()
		{
		super("Window");
		setMnemonic(KeyEvent.VK_W);
		getLaunchWindowDialogAction().putValue(Action.MNEMONIC_KEY,
			new Integer(KeyEvent.VK_D));
		getLaunchWindowDialogAction().putValue(Action.SHORT_DESCRIPTION,
			"Select window from a popup dialog");
		getWindowCascadeAction().putValue(Action.MNEMONIC_KEY,
			new Integer(KeyEvent.VK_C));
		getWindowCascadeAction().putValue(Action.SHORT_DESCRIPTION,
			"Cascade windows");
		getWindowTileHorizontallyAction().putValue(Action.MNEMONIC_KEY,
			new Integer(KeyEvent.VK_Z));
		getWindowTileHorizontallyAction().putValue(Action.SHORT_DESCRIPTION,
			"Tile windows horizontally");
		getWindowTileVerticallyAction().putValue(Action.MNEMONIC_KEY,
			new Integer(KeyEvent.VK_Y));
		getWindowTileVerticallyAction().putValue(Action.SHORT_DESCRIPTION,
			"Tile windows vertically");
		cascadeItem = add(getWindowCascadeAction());
		tileHorizontallyItem = add(getWindowTileHorizontallyAction());
		tileVerticallyItem = add(getWindowTileVerticallyAction());
		addSeparator();
		launchDialogItem = add(getLaunchWindowDialogAction());
		initMenuLists();
		}

	/**
	 * Brings a frame to the front while carrying over a maximized state. If the current frame is
	 * maximized it is restored first; the target is then deiconified, selected, and maximized if
	 * it allows it. Choosing the frame that is already selected does nothing.
	 */
	private void selectFrame(final JInternalFrame jInternalFrame)
		{
		try
			{
			final JInternalFrame selectedFrame = getDesktop().getSelectedFrame();
			if (selectedFrame == jInternalFrame)
				{
				return;
				}
			boolean maximized = selectedFrame != null && selectedFrame.isMaximum();
			if (maximized)
				{
				try
					{
					// A veto here is only logged and the switch still proceeds, whereas a veto in
					// the later steps ends the switch at that step.
					selectedFrame.setMaximum(false);
					}
				catch (final PropertyVetoException e)
					{
					logger.warn("Problem manipulating internal frame",
						e);
					}
				}
			if (jInternalFrame.isIcon())
				{
				jInternalFrame.setIcon(false);
				}
			if (!jInternalFrame.isSelected())
				{
				jInternalFrame.setSelected(true);
				}
			if (maximized && !jInternalFrame.isMaximum() &&
				jInternalFrame.isMaximizable())
				{
				jInternalFrame.setMaximum(true);
				}
			}
		catch (final PropertyVetoException e)
			{
			logger.warn("Problem manipulating internal frame",
				e);
			}
		}

	/**
	 * Restores a maximized selected frame before the arranger lays out the desktop. If that
	 * restore is vetoed the arrangement is skipped, since both steps share one try block.
	 */
	private void arrangeFrames(final int mode)
		{
		final JInternalFrame selectedFrame = getDesktop().getSelectedFrame();
		try
			{
			if (selectedFrame != null && selectedFrame.isMaximum())
				{
				selectedFrame.setMaximum(false);
				}
			WindowArranger.tileFrames(getDesktop(), mode);
			}
		catch (PropertyVetoException e)
			{
			logger.warn("Could not un-maximize frame", e);
			}
		}

	/**
	 * The arrangement and dialog actions are usable only while the model holds at least one frame.
	 */
	private void updateEnabled()
		{
		getLaunchWindowDialogAction().setEnabled(
			getWindowListModel().getSize() > 0);
		getWindowCascadeAction().setEnabled(
			getWindowListModel().getSize() > 0);
		getWindowTileHorizontallyAction().setEnabled(
			getWindowListModel().getSize() > 0);
		getWindowTileVerticallyAction().setEnabled(
			getWindowListModel().getSize() > 0);
		}

	protected final JMenuItem constructMenuItem(final Object element)
		{
		// Elements are cast to JInternalFrame, so the model may hold only internal frames; the
		// label is the title at insertion time.
		return new JMenuItem(((JInternalFrame)element).getTitle());
		}

	private void listenToModel()
		{
		getWindowListModel().addListDataListener(new ListDataListener()
			{
			public final void intervalAdded(final ListDataEvent e)
				{
				insertMenus(e.getIndex0(), e.getIndex1());
				updateEnabled();
				}

			public final void intervalRemoved(final ListDataEvent e)
				{
				removeMenus(e.getIndex0(), e.getIndex1());
				updateEnabled();
				}

			public final void contentsChanged(final ListDataEvent e)
				{
				// Title changes or replaced elements are not reflected in the menu; only a warning
				// is logged.
				logger.warn("List model ony supports add/remove");
				}
			});
		}

	/**
	 * Called after the model has shrunk, so items after the removed range have moved down by n.
	 * Each one within nine positions of start has its prefix recomputed from the old index i + n
	 * to the new index i. Example: removing index 1 (n = 1) relabels the item now at 1 from '3 '
	 * to '2 '. From position 9 on, items get no prefix and an undefined mnemonic.
	 */
	private void removeMenus(final int start, final int end)
		{
		if (logger.isDebugEnabled())
			{
			logger.debug("Removing menus " + start + " to " + end);
			}
		final int n = end - start + 1;
		// Drops the items for the removed range from the composite list, keeping its positions
		// aligned with the model's.
		getMenuLists().subList(start, end + 1).clear();
		for (int i = start;
			i < start + Math.min(9, getWindowListModel().getSize() - start);
			++i)
			{
			updateMnemonicText((JMenuItem)getMenuLists().get(i),
				i + n < 9 ? Integer.toString(i + n + 1) : "",
				i < 9 ? Integer.toString(i + 1) : "");
			((JMenuItem)getMenuLists().get(i)).setMnemonic(mnemonicFor(i + 1));
			}
		}

	/**
	 * Builds one item per new element, gives the first nine positions a '1 ' to '9 ' prefix and a
	 * digit mnemonic, and inserts each item at its model index. Items after the range shift up by
	 * n and are relabeled. Example: inserting two items at index 0 turns the old '1 ' item, now at
	 * index 2, into '3 '.
	 */
	private void insertMenus(final int start, final int end)
		{
		if (logger.isDebugEnabled())
			{
			logger.debug("Inserting menus " + start + " to " + end +
				" in a list of size " + getWindowListModel().getSize());
			}
		final int n = end - start + 1;
		for (int i = start; i <= end; ++i)
			{
			final JMenuItem item = constructMenuItem(
				getWindowListModel().getElementAt(i));
			// The listener looks up the item's current position rather than capturing i, since
			// later inserts and removals shift it; that position is the frame's index in the
			// model.
			item.addActionListener(new ActionListener()
				{
				public final void actionPerformed(ActionEvent actionEvent)
					{
					if (logger.isDebugEnabled())
						{
						logger.debug("Selected window at " +
							getMenuLists().indexOf(item));
						}
					selectFrame((JInternalFrame)getWindowListModel().getElementAt(
						getMenuLists().indexOf(item)));
					}
				});
			if (i < 9)
				{
				item.setText(i + 1 + " " + item.getText());
				item.setMnemonic(mnemonicFor(i + 1));
				}
			getMenuLists().add(i, item);
			}
		for (int i = end + 1;
			i < end + 1 + Math.min(9, getWindowListModel().getSize() -
			end - 1);
			++i)
			{
			updateMnemonicText((JMenuItem)getMenuLists().get(i),
				i - n < 9 ? Integer.toString(i - n + 1) : "",
				i < 9 ? Integer.toString(i + 1) : "");
			((JMenuItem)getMenuLists().get(i)).setMnemonic(mnemonicFor(i + 1));
			}
		}

	/**
	 * Assumes any existing prefix is exactly one digit and a space, which holds because only
	 * positions 1 to 9 get one; an empty string means no prefix on that side.
	 */
	private void updateMnemonicText(final JMenuItem item,
		final String oldMnemonic, final String newMnemonic)
		{
		if (!oldMnemonic.equals(newMnemonic))
			{
			String text = item.getText();
			if (!oldMnemonic.equals(""))
				{
				text = text.substring(2);
				}
			if (!newMnemonic.equals(""))
				{
				text = newMnemonic + ' ' + text;
				}
			if (logger.isDebugEnabled())
				{
				logger.debug("Setting text from '" + item.getText() +
					"' to '" + text + '\'');
				}
			item.setText(text);
			}
		}

	/**
	 * Maps positions 1 to 9 to digit key codes; any other value yields VK_UNDEFINED, which clears
	 * the mnemonic.
	 */
	private static int mnemonicFor(final int index)
		{
		return index == 1 ? KeyEvent.VK_1 :
			index == 2 ? KeyEvent.VK_2 :
			index == 3 ? KeyEvent.VK_3 :
			index == 4 ? KeyEvent.VK_4 :
			index == 5 ? KeyEvent.VK_5 :
			index == 6 ? KeyEvent.VK_6 :
			index == 7 ? KeyEvent.VK_7 :
			index == 8 ? KeyEvent.VK_8 :
			index == 9 ? KeyEvent.VK_9 :
			KeyEvent.VK_UNDEFINED;
		}

	/**
	 * Part 0 adapts the menu itself to the List interface, so the composite can insert and remove
	 * items at window positions. itemCount is kept by hand because the menu also holds the fixed
	 * entries.
	 */
	private void initMenuLists()
		{
		// Window items follow the three arrangement items and the separator,
		// hence the offset of 4 into the menu.
		getMenuLists().getComponentLists().add(new AbstractList()
			{
			private int itemCount = 0;

			public final JMenuItem get(final int index)
				{
				return WindowMenu.this.getItem(4 + index);
				}

			public final int size()
				{
				return itemCount;
				}

			public final void add(final int index, final JMenuItem item)
				{
				if (logger.isDebugEnabled())
					{
					logger.debug("Adding menu item at " + index);
					}
				WindowMenu.this.add(item, 4 + index);
				++itemCount;
				// Rebalancing after each insert or removal restores the cap after every change.
				balanceLists();
				}

			public final JMenuItem remove(final int index)
				{
				if (logger.isDebugEnabled())
					{
					logger.debug("Removing menu item from " + index);
					}
				final JMenuItem item = WindowMenu.this.getItem(4 + index);
				WindowMenu.this.remove(4 + index);
				--itemCount;
				balanceLists();
				return item;
				}

			public final void add(final int index, final Object element)
				{
				// Routes the untyped List.add, as called by addAll and the composite, to the typed
				// insert.
				add(index, (JMenuItem)element);
				}
			});
		// Overflow part: items beyond maxLength, kept out of the menu but in model order after the
		// visible ones.
		getMenuLists().getComponentLists().add(new LinkedList());
		}

	private boolean balancing = false;

	private void balanceLists()
		{
		// The moves below add to and remove from the menu list, which calls back here; only the
		// outer call balances.
		if (balancing)
			{
			return;
			}
		balancing = true;
		final List menuList = (List)getMenuLists().getComponentLists().get(0);
		final List overflow = (List)getMenuLists().getComponentLists().get(1);

		// Too many visible items: the tail beyond maxLength goes to the front of the overflow,
		// which keeps model order. Example: with a cap of 12 and 13 visible, the 13th item moves
		// to overflow position 0.
		if (menuList.size() > getMaxLength().intValue())
			{
			final List extra = menuList.subList(getMaxLength().intValue(),
				menuList.size());
			if (logger.isDebugEnabled())
				{
				logger.debug(extra.size() + " extra item(s)");
				}
			overflow.addAll(0, extra);
			// Clearing the sub-list removes the moved items from the menu through remove(int),
			// whose nested balanceLists call returns early.
			extra.clear();
			}
		else if (menuList.size() < getMaxLength().intValue())
			{
			// Too few visible items: take as many from the head of the overflow as the cap allows
			// and append them after the last visible item. Example: with a cap of 12, 10 visible
			// and 5 overflowed, 2 items move.
			final List extra = overflow.subList(0,
				Math.min(getMaxLength().intValue() - menuList.size(),
				overflow.size()));
			if (logger.isDebugEnabled())
				{
				logger.debug(extra.size() + " too few item(s)");
				}
			menuList.addAll(menuList.size(), extra);
			extra.clear();
			}
		balancing = false;
		}
	}
