/*
 * Presents a TreeTableModel with each node's children reordered by column sort directives, while
 * values, editing and column data pass straight through to the wrapped model. A TableSorter over
 * an empty table model handles the table header, and its sorting status changes are copied into
 * the sortDirectives map, whose changes fire a structure change from the root. rowComparator
 * orders sibling nodes by those directives, and each parent gets a lazily built IndexMap from
 * model index to view index, cached in indexMaps. getChild translates view indices back to model
 * indices, events from the wrapped model are translated forward, and every fired event empties the
 * cache so the maps are rebuilt on next use.
 */
package com.weltevia.util.swing;

import java.awt.Component;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.iterators.EntrySetMapIterator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

import com.weltevia.util.DefaultMapEntry;
import com.weltevia.util.InverseBidiMap;

/**
 *Delegates to a TableSorter for the table part.
 */
public class TreeTableSorter extends AbstractTreeTableModel {

	private static final Logger logger = Logger.getLogger( TreeTableSorter.class );

	//
	// Fields
	//

	private final TreeTableModel model;
	/**
	 * The wrapped table model has no rows, so the TableSorter has nothing of its own to reorder;
	 * it is kept for the header, its sorting status and its column comparators, with column count
	 * and classes taken from the tree model.
	 */
	private final TableSorter tableSorter = new TableSorter( new AbstractTableModel() {
		public final int getColumnCount() {
			return TreeTableSorter.this.getColumnCount();
		}

		public final int getRowCount() {
			return 0;
		}

		public final Object getValueAt( int rowIndex, int columnIndex ) {
			return null;
		}

		public final Class getColumnClass( int column ) {
			return TreeTableSorter.this.getColumnClass( column );
		}
	} ) {
		// Clearing the directives below goes through the batched clear of the entry set, so
		// cancelling sorting fires at most one tree update.
		final void cancelSorting() {
			super.cancelSorting();
			sortDirectives.clear();
			if( logger.isDebugEnabled() ) {
				logger.debug( "Canceled sorting" );
			}
		}

		// Maps the status onto a directive: -1 stores FALSE (descending), 1 stores TRUE
		// (ascending), and 0 drops the column, which reaches the entry iterator's remove and fires
		// an update there.
		public final void setSortingStatus( int column, int status ) {
			super.setSortingStatus( column, status );
			// -1 descending, 0 not sorted, 1 ascending
			switch( status ) {
			case -1: {
				sortDirectives.put( column, false );
				break;
			}
			case 0: {
				sortDirectives.remove( column );
				break;
			}
			case 1: {
				sortDirectives.put( column, true );
				break;
			}
			default:
				assert false;
			}
			if( logger.isDebugEnabled() ) {
				logger.debug( "(Un)set sorting for column " + column );
			}
		}
	};

	/**
	 * Column (Integer) to ascending flag (Boolean), in the order columns were first sorted; that
	 * order is the sort priority used by rowComparator.
	 */
	private final Map sortDirectives = new AbstractMap() {

		// Set when a change happens while autoFire is off, so a batch operation fires once at its
		// end and only if something changed.
		private boolean dirty = false;

		// While false, changes only mark the map dirty instead of firing an update
		private boolean autoFire = true;

		// Insertion order is kept, and putting a key already present does not move it, so flipping
		// a column's direction keeps its priority.
		private Map directives = new LinkedHashMap();

		private final Set entries = new AbstractSet() {

			public final int size() {
				return directives.size();
			}

			public final Iterator iterator() {
				return new Iterator() {

					private final Iterator delegate = directives.entrySet().iterator();

					public final boolean hasNext() {
						return delegate.hasNext();
					}

					public final Map.Entry next() {
						return ( Map.Entry ) delegate.next();
					}

					// Also reached by AbstractMap.remove and by the bulk operations, since those
					// remove through this iterator.
					public final void remove() {
						delegate.remove();
						if( logger.isDebugEnabled() ) {
							logger.debug( "Removed sort directive" );
						}
						if( autoFire ) {
							fireUpdate();
						} else {
							dirty = true;
						}
					}
				};
			}

			// Turns autoFire off while the inherited clear removes entry by entry, then restores
			// it; for three directives this gives one update instead of three.
			public final void clear() {
				boolean previousAutoFire = autoFire;
				autoFire = false;
				super.clear();
				autoFire = previousAutoFire;
				if( autoFire && dirty ) {
					fireUpdate();
				}
			}

			// Same batching as clear: removals only mark the map dirty, and one update follows if
			// any happened.
			public final boolean retainAll( Collection collection ) {
				boolean previousAutoFire = autoFire;
				autoFire = false;
				boolean returnValue = super.retainAll( collection );
				autoFire = previousAutoFire;
				if( autoFire && dirty ) {
					fireUpdate();
				}
				return returnValue;
			}

		};

		public final Set entrySet() {
			return entries;
		}

		// Null values are refused because rowComparator unboxes each value to choose the
		// direction.
		public final Boolean put( Integer key, Boolean value ) {
			if( value == null ) {
				throw new NullPointerException( "Null not allowed" );
			}
			final Boolean previousValue = ( Boolean ) directives.put( key, value );
			// A reference comparison is enough here: an absent key gives null, which always counts
			// as a change, and re-putting the same canonical Boolean fires nothing.
			if( previousValue != value ) {
				if( logger.isDebugEnabled() ) {
					logger.debug( "'put' operation modified map" );
				}
				if( autoFire ) {
					fireUpdate();
				} else {
					dirty = true;
				}
			}
			return previousValue;
		}

		// The inherited putAll calls put per entry; with autoFire off those only mark dirty, so
		// one update covers the whole map.
		public final void putAll( Map map ) {
			final boolean autoFire = this.autoFire;
			this.autoFire = false;
			super.putAll( map );
			this.autoFire = autoFire;
			if( this.autoFire && dirty ) {
				fireUpdate();
			}
		}

		// Lists every root child at its current view index and fires a structure change from the
		// root, whose firing clears indexMaps so the next lookup sorts again.
		private void fireUpdate() {
			final int[] newIndices = new int[getChildCount( getRoot() )];
			final Object[] children = new Object[newIndices.length];
			for( int i = 0; i < newIndices.length; i++ ) {
				newIndices[i] = i;
				children[i] = getChild( getRoot(), i );
			}
			fireTreeStructureChanged( TreeTableSorter.this, new Object[] { getRoot() }, newIndices, children );
			dirty = false;
			if( logger.isDebugEnabled() ) {
				logger.debug( "Processed data update" );
			}
		}

		// The raw Map entry point used by callers such as setSortingStatus; the casts route it to
		// the checked typed put.
		public final Object put( Object key, Object value ) {
			return put( ( Integer ) key, ( Boolean ) value );
		}

	};

	/**
	 * Compares two sibling nodes column by column in directive order; the first column whose
	 * comparator gives non-zero decides, and that result is negated for descending. With column 2
	 * ascending then column 0 descending, equal column 2 values fall back to reversed column 0
	 * order.
	 */
	private final Comparator rowComparator = new Comparator() {
		public final int compare( Object row1, Object row2 ) {
			for( Iterator i = sortDirectives.entrySet().iterator(); i.hasNext(); ) {
				final Map.Entry sortDirective = ( Map.Entry ) i.next();
				int comparision = getComparator( ( ( Integer ) sortDirective.getKey() ).intValue() ).compare(
					getValueAt( row1, ( ( Integer ) sortDirective.getKey() ).intValue() ),
					getValueAt( row2, ( ( Integer ) sortDirective.getKey() ).intValue() ) );
				if( comparision != 0 ) {
					return ( ( Boolean ) sortDirective.getValue() ) .booleanValue() ?comparision :-comparision;
				}
			}
			return 0;
		}
	};

	/**
	 * Parent node to its IndexMap, filled on demand by getOldToNewIndexMap and emptied by each
	 * fire method.
	 */
	private final Map indexMaps = new HashMap();

	//
	// Properties
	//

	public final Map getSortDirectives() {
		return sortDirectives;
	}

	//
	// Constructor
	//

	public TreeTableSorter( TreeTableModel model ) {
		super( model );
		this.model = model;
		this.model.addTreeModelListener( new TreeModelListener() {
			public final void treeNodesChanged( TreeModelEvent event ) {
				fireTreeNodesChanged(
					TreeTableSorter.this,
					event.getPath(),
					viewIndices( event.getTreePath().getLastPathComponent(), event.getChildIndices() ),
					event.getChildren() );
			}

			public final void treeNodesInserted( TreeModelEvent event ) {
				// The cached maps do not know the new children; fresh ones give their view indices.
				indexMaps.clear();
				fireTreeNodesInserted(
					TreeTableSorter.this,
					event.getPath(),
					viewIndices( event.getTreePath().getLastPathComponent(), event.getChildIndices() ),
					event.getChildren() );
			}

			// Removal indices must be view indices from before the removal, but the model already
			// reflects it.
			public final void treeNodesRemoved( TreeModelEvent event ) {
				final Object parent = event.getTreePath().getLastPathComponent();
				int[] oldViewIndices = null;
				if( !indexMaps.containsKey( parent ) ) {
					// The model has dropped the children already, so without a cached map the order
					// before the removal is sorted again from the remaining and the removed children.
					final List oldRows = new ArrayList();
					for( int i = 0; i < getChildCount( parent ); i++ ) {
						oldRows.add( model.getChild( parent, i ) );
					}
					// The event's indices ascend, so inserting each removed child at its old index
					// rebuilds the old list: remaining [a, c] with b removed at 1 gives [a, b, c].
					for( int i = 0; i < event.getChildIndices().length; i++ ) {
						oldRows.add( event.getChildIndices()[i], event.getChildren()[i] );
					}
					Collections.sort( oldRows, rowComparator );
					oldViewIndices = new int[event.getChildIndices().length];
					for( int i = 0; i < oldViewIndices.length; i++ ) {
						oldViewIndices[i] = oldRows.indexOf( event.getChildren()[i] );
					}
				}
				// The view indices are computed while the arguments are evaluated, before the fire
				// method clears the cache, so a cached map still describes the old children.
				fireTreeNodesRemoved(
					TreeTableSorter.this,
					event.getPath(),
					oldViewIndices != null ? oldViewIndices : viewIndices( parent, event.getChildIndices() ),
					event.getChildren() );
			}

			// A null index array marks a change of the whole subtree and is passed on as it is.
			public final void treeStructureChanged( TreeModelEvent event ) {
				fireTreeStructureChanged(
					TreeTableSorter.this,
					event.getPath(),
					event.getChildIndices() == null ? null : viewIndices( event.getTreePath().getLastPathComponent(), event.getChildIndices() ),
					event.getChildren() );
			}
		} );
	}

	//
	// AbstractTreeTableModel implementation
	//

	public final Object getRoot() {
		return model.getRoot();
	}

	public final Class getColumnClass( int column ) {
		return model.getColumnClass( column );
	}

	public final int getColumnCount() {
		return model.getColumnCount();
	}

	public final String getColumnName( int column ) {
		return model.getColumnName( column );
	}

	//
	// TreeTableModel implementation
	//

	public final int getChildCount( Object node ) {
		return model.getChildCount( node );
	}

	public final Object getValueAt( Object node, int column ) {
		return model.getValueAt( node, column );
	}

	public final boolean isCellEditable( Object node, int column ) {
		return model.isCellEditable( node, column );
	}

	public final void setValueAt( Object aValue, Object node, int column ) {
		model.setValueAt( aValue, node, column );
	}

	/**
	 * The cached map's inverse lookup turns a view index into the model index; for a map [2, 0,
	 * 1], view index 0 yields model child 1.
	 */
	public final Object getChild( final Object parent, final int index ) {
		return model.getChild( parent, ( ( Integer ) getOldToNewIndexMap( parent ).getKey( index ) ).intValue() );
	}

	/**
	 * Forward lookup; a model index the map lacks gives null, and unboxing it throws a
	 * NullPointerException.
	 */
	public final int viewIndex( Object parent, int oldIndex ) {
		return ( ( Integer ) getOldToNewIndexMap( parent ).get( oldIndex ) ).intValue();
	}

	private int[] viewIndices( Object parent, int[] oldIndices ) {
		final int[] newIndices = new int[oldIndices.length];
		for( int i = 0; i < oldIndices.length; i++ ) {
			newIndices[i] = ( ( Integer ) getOldToNewIndexMap( parent ).get( oldIndices[i] ) ).intValue();
		}
		return newIndices;
	}

	/**
	 * Any change can alter sort keys or child counts, so each fire method drops every cached map
	 * before notifying listeners.
	 */
	protected final void fireTreeNodesChanged( Object source, Object[] path, int[] childIndices, Object[] children ) {
		indexMaps.clear();
		super.fireTreeNodesChanged( source, path, childIndices, children );
	}

	protected final void fireTreeNodesInserted( Object source, Object[] path, int[] childIndices, Object[] children ) {
		indexMaps.clear();
		super.fireTreeNodesInserted( source, path, childIndices, children );
	}

	protected final void fireTreeNodesRemoved( Object source, Object[] path, int[] childIndices, Object[] children ) {
		indexMaps.clear();
		super.fireTreeNodesRemoved( source, path, childIndices, children );
	}

	protected final void fireTreeStructureChanged( Object source, Object[] path, int[] childIndices, Object[] children ) {
		indexMaps.clear();
		super.fireTreeStructureChanged( source, path, childIndices, children );
	}

	//
	// Implementation
	//

	public final BidiMap getOldToNewIndexMap( Object parent ) {
		// Builds and caches a parent's map on first use, which sorts that parent's children once
		// until the next event clears the cache.
		IndexMap indexMap = ( IndexMap ) indexMaps.get( parent );
		if( indexMap == null ) {
			if( logger.isDebugEnabled() ) {
				logger.debug( "No cached map for node " + parent );
			}
			indexMap = new IndexMap( parent );
			indexMaps.put( parent, indexMap );
		}
		return indexMap;
	}

	public final void setTableHeader( JTableHeader tableHeader ) {
		tableSorter.setTableHeader( tableHeader );
	}

	public final void setColumnComparator( Class type, Comparator comparator ) {
		tableSorter.setColumnComparator( type, comparator );
	}

	protected final Comparator getComparator( int column ) {
		return tableSorter.getComparator( column );
	}

	/**
	 * Maps the model index of each child of a node to its sorted (view) index.
	 */
	class IndexMap extends AbstractMap implements BidiMap {

		private final Object node;

		/**
		 * Entry i holds the sorted position of model child i; the array's length fixes the map's
		 * size.
		 */
		private int[] newIndices;

		private BidiMap inverse = new InverseBidiMap( this );

		private final Set entries = new AbstractSet() {
			public final int size() {
				return newIndices.length;
			}

			public final Iterator iterator() {
				return new Iterator() {
					private int next = 0;
					public final boolean hasNext() {
						return next < size();
					}

					// The try/finally returns the entry for the current index and still advances
					// the cursor.
					public final Map.Entry next() {
						try {
							return new DefaultMapEntry( Integer.valueOf( next ), Integer.valueOf( newIndices[next] ) );
						} finally {
							next++;
						}
					}

					public final void remove() {
						throw new UnsupportedOperationException( "Not modifiable" );
					}
				};
			}
		};

		/**
		 * Sorts a copy of the model's children and records each original child's position in it.
		 * With sort values [30, 10, 20] ascending, the sorted list is [10, 20, 30], giving [2, 0,
		 * 1]. Collections.sort is stable, so with no directives or equal keys the model order is
		 * kept.
		 */
		public IndexMap( Object node ) {
			this.node = node;
			newIndices = new int[TreeTableSorter.this.getChildCount( this.node )];
			final Object[] oldRows = new Object[newIndices.length];
			for( int i = 0; i < newIndices.length; i++ ) {
				oldRows[i] = model.getChild( this.node, i );
			}
			// indexOf finds only the first match, so equal children would share one view index;
			// the assertion rejects that when assertions are on.
			assert new HashSet( Arrays.asList( oldRows ) ).size() == oldRows.length;
			final List newRows = new ArrayList( Arrays.asList( oldRows ) );
			Collections.sort( newRows, rowComparator );
			for( int i = 0; i < newIndices.length; i++ ) {
				newIndices[i] = newRows.indexOf( oldRows[i] );
			}
		}

		public final Set entrySet() {
			return entries;
		}

		/**
		 * Linear scan of the array; a value no child maps to returns null.
		 */
		public final Integer getKey( Object value ) {
			for( int i = 0; i < newIndices.length; i++ ) {
				if( newIndices[i] == ( ( Integer ) value ).intValue() ) {
					return Integer.valueOf( i );
				}
			}
			return null;
		}

		public final Integer removeValue( Object value ) {
			throw new UnsupportedOperationException( "Not modifiable" );
		}

		public final MapIterator mapIterator() {
			return new EntrySetMapIterator( this );
		}

		public final BidiMap inverseBidiMap() {
			return this.inverse;
		}
	}

	/**
	 * Shows the demo in a frame, with a console appender on the root logger so log output goes to
	 * standard output.
	 */
	public static final void main( String[] args ) {
		Logger.getRootLogger().addAppender( new ConsoleAppender( new SimpleLayout(), "System.out" ) );
		final JFrame mainFrame = new JFrame( TreeTableSorter.class.getName() + " Test" );
		mainFrame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		mainFrame.add( createDemoComponent() );
		mainFrame.pack();
		mainFrame.setVisible( true );
	}

	private static Component createDemoComponent() {
		// The root is Integer 0 and each child is its parent's hash code plus its index, so the
		// root's children are 0 through 5.
		final TreeTableModel model = new AbstractTreeTableModel( Integer.valueOf( 0 ) ) {
			private final List columnNames = Collections.unmodifiableList( Arrays.asList( new String[] {
				"A", "B", "C", "D", "E" } ) );

			public final int getColumnCount() {
				return columnNames.size();
			}

			public final Class getColumnClass( int column ) {
				return column == 0 ? super.getColumnClass( column ) : Integer.class;
			}

			public final String getColumnName( int column ) {
				return ( String ) columnNames.get( column );
			}

			public final Object getValueAt( Object node, int column ) {
				// Seeding Random with the node's hash code plus the column gives each cell a fixed
				// value between 0 and 9999, so sorting stays repeatable.
				return column == 0 ? node : Integer.valueOf( Math.abs( new Random( node.hashCode() + column ).nextInt() % 10000 ) );
			}

			public final Object getChild( Object parent, int index ) {
				return Integer.valueOf( parent.hashCode() + index );
			}

			public final int getChildCount( Object parent ) {
				// The root always has six children; other nodes get zero to five, fixed by their
				// hash code.
				return parent == getRoot() ? 6 : Math.abs( new Random( parent.hashCode() ).nextInt() % 6 );
			}
		};
		final TreeTableSorter sorter = new TreeTableSorter( model );
		final JTreeTable table = new JTreeTable( sorter );
		table.getTree().setRootVisible( false );
		// Connecting the header lets clicks on the column headers set the sorting status and so
		// drive the tree order.
		sorter.setTableHeader( table.getTableHeader() );
		return new JScrollPane( table );
	}

	/**
	 * Runs the same demo component as an applet.
	 */
	public static class ExampleApplet extends JApplet {
		public final void init() {
			getContentPane().add( createDemoComponent() );
		}
	}

}
