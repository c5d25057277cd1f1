package com.weltevia.util;

import java.awt.Color;
import java.awt.Rectangle;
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
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.Edge;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.Port;

/**
 * A {@link java.util.Map} whose keys are pairs of vertices and whose values label the edges between them, shown both
 * as a {@link TableModel} and as a graph in {@link #getModel()}.
 * @see GraphMap#getModel()
 */
public class GraphMap extends AbstractMap implements TableModel {
    /**The class that serves to log information to the user.*/
    private static final Logger LOG = Logger.getLogger(GraphMap.class);
    /**Default bounds of a vertex.*/
    private static final Rectangle VERTEX_BOUNDS = new Rectangle(20, 20, 40, 20);
    /**The graphical model that holds the visual representation of a map.*/
    private final GraphModel model;
    /**@return the graphical model that holds the visual representation of a map.*/
    public final GraphModel getModel() {
        return model;
    }
    /**The entries that are mapped in this map.*/
    private Map entries = new LinkedHashMap();
    /**Registered table model listeners.*/
    private final Set listeners = new HashSet();
    /**Resolves sorting of vertices to be displayed as columns, by the order in which they first appear in the entries.
     * @see #getVertexComparator()
     * @see #setVertexComparator(Comparator)*/
    private Comparator vertexComparator = new Comparator() {
        // Orders vertices by where they first appear in the current entries, key side before value
        // side. For entries (a,b) and (c,a), a < b < c. It throws when neither argument occurs, so
        // it fits only vertices taken from this map.
        public int compare(Object arg1, Object arg2) {
            if (arg1 == null ? arg2 == null : arg1.equals(arg2))  return 0;
            for (Iterator i = keySet().iterator(); i.hasNext();) {
                final Map.Entry entry = (Map.Entry) i.next();
                if (entry.getKey() == null ? arg1 == null : entry.getKey().equals(arg1)) return -1;
                if (entry.getKey() == null ? arg2 == null : entry.getKey().equals(arg2)) return 1;
                if (entry.getValue() == null ? arg1 == null : entry.getValue().equals(arg1)) return -1;
                if (entry.getValue() == null ? arg2 == null : entry.getValue().equals(arg2)) return 1;
            }
            throw new RuntimeException("Neither vertex included in map");
        }
    };
    /**@return the current {@link Comparator} of vertices.
     * @see #setVertexComparator(Comparator)*/
    public final Comparator getVertexComparator() {
        return vertexComparator;
    }
    /**A representation of a map that facilitates its visual display through a graph model.
     * <p>Each instance of this object can also be displayed in any {@link javax.swing.JTable}.
     * @param model the graph model used to display this object.
     * @see GraphMap#getModel()*/
    public GraphMap(GraphModel model) {
        super();
        this.model = model;
    }
    /**Adds a table model listener to this object.
     * @see #removeTableModelListener(TableModelListener)
     * @see #fireTableChanged(TableModelEvent)*/
    public final void addTableModelListener(TableModelListener listener) {
        this.listeners.add(listener);
    }
    /**Removes a table model listener from this object.
     * @see #addTableModelListener(TableModelListener)
     * @see #fireTableChanged(TableModelEvent)*/
    public final void removeTableModelListener(TableModelListener listener) {
        this.listeners.remove(listener);
    }
    /**Offers every table listener in {@link #listeners} a notification for a {@code eventToFire}.
     * @see #addTableModelListener(TableModelListener)
     * @see #removeTableModelListener(TableModelListener)*/
    public final void fireTableChanged(TableModelEvent eventToFire) {
        if (LOG.isDebugEnabled()) LOG.debug("Firing table model event: " + eventToFire + "...");
        for (Iterator i = listeners.iterator(); i.hasNext();) ((TableModelListener) i.next()).tableChanged(eventToFire);
    }
    /**{@inheritDoc}
     * @see #getColumnCount()*/
    public final Class getColumnClass(int columnIndex) {
        return Object.class;
    }
    /**{@inheritDoc}
     * @see #getRowCount()*/
    public final int getColumnCount() {
        return getVertices().size();
    }
    /**Counts, for every vertex, the entries it is a side of.
     * @return the vertices, sorted by {@link #getVertexComparator()}, mapped to the number of entries they are a side
     * of.
     * @see #removeFromGraph(Map.Entry)
     * @see #addToGraph(Map.Entry)*/
    public final SortedMap getVertices() {
        SortedMap vertices = new TreeMap(getVertexComparator());
        for (Iterator i = keySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            // Each side is counted once per entry it belongs to, so a pair with equal sides gives
            // that vertex a count of 2.
            vertices.put(entry.getKey(), 1 + (vertices.containsKey(entry.getKey()) ? ((Integer) vertices.get(entry.getKey())).intValue() : 0));
            vertices.put(entry.getValue(), 1 + (vertices.containsKey(entry.getValue()) ? ((Integer) vertices.get(entry.getValue())).intValue() : 0));
        }
        return vertices;
    }
    /**
     * Removes every entry that has {@code side} as either of its sides.
     *
     * @param side side of an entry.
     */
    public final void removeVertex(Object side) {
        boolean entryRemovedForThisVertex = false;
        // Entries are removed through the backing iterator, with the graph updated for each one,
        // so one header event is fired at the end for all removals.
        for (Iterator i = entries.keySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            if ((side == null ? entry.getKey() != null : !side.equals(entry.getKey()))
                && (side == null ? entry.getValue() != null : !side.equals(entry.getValue()))) {
                continue;
            }
            i.remove();
            removeFromGraph(entry);
            entryRemovedForThisVertex = true;
        }
        if (entryRemovedForThisVertex) fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }
    /**A column name for a vertex in an instance of this class.
     * @see #getColumnName(int)
     * @see #getVertexComparator()*/
    protected final String vertexToColumnName(Object vertex) {
        return String.valueOf(vertex);
    }
    /**{@inheritDoc}
     * @see #getValueAt(int, int)
     * @see #vertexToColumnName(Object)
     * @see #getVertices()*/
    public final String getColumnName(int index) {
        // The column order is the comparator's order; the sorted map is rebuilt on every call, so
        // indexes hold only while the entries stay the same.
        return vertexToColumnName(getVertices().keySet().toArray()[index]);
    }
    /**{@inheritDoc}
     * @see #getColumnCount()*/
    public final int getRowCount() {
        // The table is square: rows and columns both list every vertex, and a cell holds the value
        // mapped to the pair (row vertex, column vertex).
        return getColumnCount();
    }
    /**{@inheritDoc}
     * @see #getVertices()
     * @see #get(Object)*/
    public final Object getValueAt(int rowIndex, int columnIndex) {
        final Object[] vertices = getVertices().keySet().toArray();
        return get(new DefaultMapEntry(vertices[rowIndex], vertices[columnIndex]));
    }
    /**{@inheritDoc}*/
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
    /**{@inheritDoc}
     * @param columnIndex a column index that matches a position of existing value in {@link #getVertices()}'s {@link
     * SortedMap#keySet()}.
     * @see #getVertices()
     * @see #put(Object, Object)*/
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final Object[] vertices = getVertices().keySet().toArray();
        put(new DefaultMapEntry(vertices[rowIndex], vertices[columnIndex]), aValue);
    }
    /**Sorts vertices.
     * @param comparator a object that will be used to sort vertices.
     * @see #getColumnName(int)
     * @see #getValueAt(int, int)*/
    public final void setVertexComparator(Comparator comparator) {
        vertexComparator = comparator;
        fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }
    /**Backing view for {@link #entrySet()}.
     * @see #entrySet()
     * @see #entries*/
    private final Set entrySetView = new AbstractSet() {
        public final int size() {
            return GraphMap.this.entries.size();
        }
        public final Iterator iterator() {
            return new Iterator() {
                /**Iterator over {@link #entries}.*/
                private final Iterator entryIterator = GraphMap.this.entries.entrySet().iterator();
                /**@see #remove()*/
                private Map.Entry current;
                /**{@inheritDoc}
                 * @see #next()*/
                public final boolean hasNext() {
                    return entryIterator.hasNext();
                }
                /**{@inheritDoc}
                 * @see #hasNext()*/
                public final Object next() {
                    return current = (Map.Entry) entryIterator.next();
                }
                /**{@inheritDoc}*/
                public final void remove() {
                    // The counts and column order are taken before the entry goes away, so the
                    // column indexes below refer to the table as listeners last saw it.
                    final Map previousVertices = new HashMap(getVertices());
                    List previousVertexList = new ArrayList(getVertices().keySet());
                    entryIterator.remove();
                    final Map.Entry vertices = (Map.Entry) current.getKey();
                    removeFromGraph(vertices);
                    // Lowers the count of each side by one; a count of 0 means the vertex
                    // vanished, which changes the columns and needs a full header event.
                    previousVertices.put(vertices.getKey(), new Integer(((Integer) previousVertices.get(vertices.getKey())).intValue() - 1));
                    previousVertices.put(vertices.getValue(), new Integer(((Integer) previousVertices.get(vertices.getValue())).intValue() - 1));
                    if (((Integer) previousVertices.get(vertices.getKey())).intValue() != 0 && ((Integer) previousVertices.get(vertices.getValue())).intValue() != 0) {
                        // both vertices remain, so only one cell changed
                        final int columnRemovedFromIndex = previousVertexList.indexOf(vertices.getKey());
                        final int columnRemovedToIndex = previousVertexList.indexOf(vertices.getValue());
                        fireTableChanged(new TableModelEvent(GraphMap.this, columnRemovedFromIndex, columnRemovedFromIndex, columnRemovedToIndex));
                    }
                    else fireTableChanged(new TableModelEvent(GraphMap.this, TableModelEvent.HEADER_ROW));
                }
            };
        }
    };
    /**A collections view of {@link #entries}.
     * @return a collections view of {@link #entries} whose iterator also removes entries from the graph.
     * @see #put(Map.Entry, Object)*/
    public final Set entrySet() {
        return entrySetView;
    }
    /**Maps a pair of vertices to an edge value, and draws an edge between those vertices.
     * @param entry the pair of vertices.
     * @param value the value of the edge.
     * @return the value previously mapped to {@code entry}, or {@code null} if there was none.
     * @see #entries*/
    public final Object put(Map.Entry entry, Object value) {
        // True if either side is not yet a vertex, in which case the table gains columns and a
        // header event is fired instead of a single-cell event.
        boolean newVertex = !(getVertices().keySet().contains(entry.getKey()) && getVertices().keySet().contains(entry.getValue()));
        // An existing edge for the pair is removed first, so replacing a value never leaves two
        // edges between the same vertices.
        if (entries.containsKey(entry)) removeFromGraph(entry);
        Object oldValue = entries.put(entry, value);
        // The graph cell receives the pair wrapped with its value, so the edge's user object
        // becomes the value.
        addToGraph(new DefaultMapEntry(entry, value));
        if (newVertex) fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        else {
            List vertexList = new ArrayList(getVertices().keySet());
            final int columnInsertedFromIndex = vertexList.indexOf(entry.getKey());
            final int columnInsertedToIndex = vertexList.indexOf(entry.getValue());
            fireTableChanged(new TableModelEvent(this, columnInsertedFromIndex, columnInsertedFromIndex, columnInsertedToIndex));
        }
        return oldValue;
    }
    /**Draws an edge between the vertices of a pair on {@link #getModel()}, creating any missing vertex.
     * @param keyValueMap a pair of vertices mapped to the value of the edge.
     * @see #entries
     * @see #getEdge(Map.Entry)
     * @see #getDefaultPort(Object)
     * @see #getCell(Object)*/
    protected final void addToGraph(Map.Entry keyValueMap) {
        if (LOG.isDebugEnabled()) LOG.debug("Adding " + keyValueMap + "...");
        final Map.Entry vertices = (Map.Entry) keyValueMap.getKey();
        Map attributeMap = new HashMap();
        List newCells = new ArrayList(2);
        // create a vertex for the key side and mark it as a new element if applicable
        DefaultGraphCell leftSideVertex = getCell(vertices.getKey());
        if (leftSideVertex == null) {
            leftSideVertex = new DefaultGraphCell(vertices.getKey());
            newCells.add(leftSideVertex);
            if (LOG.isDebugEnabled()) LOG.debug("Created vertex " + vertices.getKey());
        }
        // a pair with identical sides reuses the key side vertex
        DefaultGraphCell rightSideVertex = (vertices.getKey() == null ? vertices.getValue() == null : vertices.getKey().equals(vertices.getValue()))
                ? leftSideVertex
                : getCell(vertices.getValue());
        if (rightSideVertex == null) {
            rightSideVertex = new DefaultGraphCell(vertices.getValue());
            newCells.add(rightSideVertex);
            if (LOG.isDebugEnabled()) LOG.debug("Created vertex " + vertices.getValue());
        }
        // Configure the new vertices, if any
        for (Iterator j = newCells.iterator(); j.hasNext();) {
            // Set vertex attributes for the new vertex
            final DefaultGraphCell v = (DefaultGraphCell) j.next();
            attributeMap.put(v, getVertexAttributes());
            // Add one floating Port
            v.add(new DefaultPort());
        }
        // Add Edge between vertices
        DefaultEdge edge = new DefaultEdge(keyValueMap.getValue());
        // Set edge attributes
        attributeMap.put(edge, getEdgeAttributes());
        // New vertices and the edge are inserted in one call, so the connection set can refer to
        // ports that have just been created.
        getModel().insert(new CompositeList(Arrays.asList(new List[]{newCells, Collections.singletonList(edge)})).toArray(),
                          attributeMap,
                          new ConnectionSet(edge, getDefaultPort(leftSideVertex), getDefaultPort(rightSideVertex)),
                            null,
                            null);
        assert ((DefaultEdge) getEdge(vertices)).getUserObject() == keyValueMap.getValue();
    }
    /**Returns attributes used to draw a standard vertex.
     * @return attributes used to draw a standard vertex.*/
    protected final AttributeMap getVertexAttributes() {
        AttributeMap attributeMap = new AttributeMap();
        // Set bounds
        GraphConstants.setBounds(attributeMap, VERTEX_BOUNDS);
        // Set black border
        GraphConstants.setBorderColor(attributeMap, Color.black);
        return attributeMap;
    }
    /**Returns attributes used to draw a standard edge.
     * @return attributes used to draw a standard edge.
     * @see DefaultEdge*/
    protected final AttributeMap getEdgeAttributes() {
        AttributeMap attributeMap = new AttributeMap();
        // Specify Arrow on Edge
        GraphConstants.setLineEnd(attributeMap, GraphConstants.ARROW_CLASSIC);
        GraphConstants.setEndFill(attributeMap, true);
        // Constant Line Routing
        GraphConstants.setRouting(attributeMap, GraphConstants.ROUTING_SIMPLE);
        return attributeMap;
    }
    /**Removes the edge between the vertices of {@code keyValueMap}, and the vertices no remaining entry refers to.
     * @param keyValueMap a pair of vertices.
     * @see #getModel()
     * @see #getEdge(Map.Entry)
     * @see #getCell(Object)*/
    protected final void removeFromGraph(Map.Entry keyValueMap) {
        if (LOG.isDebugEnabled()) LOG.debug("Removing " + keyValueMap + "...");
        // Remove their respected edge
        getModel().remove(new Object[]{getEdge(keyValueMap)});
        // Prune any vertices that no remaining entry refers to
        boolean keyVertexIsUsed = false;
        boolean valueVertexIsUsed = false;
        // The scan ends early once both sides are known to be in use; it runs after the entry has
        // left the map, so only the remaining entries count.
        for (Iterator i = keySet().iterator(); i.hasNext() && !(keyVertexIsUsed && valueVertexIsUsed);) {
            final Map.Entry pair = (Map.Entry) i.next();
            keyVertexIsUsed = keyVertexIsUsed ? true : !((keyValueMap.getKey() == null ? pair.getKey() != null : !keyValueMap.getKey().equals(pair.getKey()))
                        && (keyValueMap.getKey() == null ? pair.getValue() != null : !keyValueMap.getKey().equals(pair.getValue())));
            valueVertexIsUsed = valueVertexIsUsed ? true : !((keyValueMap.getValue() == null ? pair.getKey() != null : !keyValueMap.getValue().equals(pair.getKey()))
                               && (keyValueMap.getValue() == null ? pair.getValue() != null : !keyValueMap.getValue().equals(pair.getValue())));
        }
        List dangling = new ArrayList();
        if (!keyVertexIsUsed) dangling.add(getCell(keyValueMap.getKey()));
        // When both sides are equal only one cell exists, and it is added to the list just once.
        if (!valueVertexIsUsed && (keyValueMap.getKey() == null ? keyValueMap.getValue() != null : !keyValueMap.getKey().equals(keyValueMap.getValue()))) {
            dangling.add(getCell(keyValueMap.getValue()));
        }
        // remove the ports of the dangling vertices along with them
        for (DefaultGraphCell remaining : (DefaultGraphCell[]) dangling.toArray(new DefaultGraphCell[0])) {
            for (int i = 0; i < getModel().getChildCount(remaining); ++i) dangling.add(getModel().getChild(remaining, i));
        }
        getModel().remove(dangling.toArray());
    }
    /**Retrieves a reference to a root node in {@link #getModel()} that represents a {@code value} object.
     * @param value the {@code value} of a node.
     * @return a reference to a root node in {@link #getModel()} that represents a {@code value} object, or {@code
     * null} if there is no such object.
     * @see #getModel()
     * @see GraphMap#addToGraph(Map.Entry)
     * @see #getEdge(Map.Entry)
     * @see #getDefaultPort(Object)*/
    protected final DefaultGraphCell getCell(Object value) {
        for (Object currentCell : DefaultGraphModel.getRoots(getModel())) {
            if (currentCell instanceof DefaultGraphCell && !(currentCell instanceof Edge)) {
                if (((DefaultGraphCell) currentCell).getUserObject() == null ? value == null : ((DefaultGraphCell) currentCell).getUserObject().equals(value))
                    return (DefaultGraphCell) currentCell;
            }
        }
        return null;
    }
    /**Retrieves a reference to an edge with {@code entry} vertices.
     * @param entry key and value to be connected in an edge.
     * @return an edge with {@code entry} vertices, or {@code null} if there is none.
     * @see #getModel()
     * @see GraphMap#addToGraph(Map.Entry)
     * @see #getCell(Object)*/
    protected final Edge getEdge(Map.Entry entry) {
        for (Object currentCell : DefaultGraphModel.getRoots(getModel())) {
            if (currentCell instanceof Edge) {
                // Direction matters: only an edge from the key's cell to the value's cell matches.
                if (   ((DefaultPort) getModel().getSource(currentCell)).getParent().equals(getCell(entry.getKey()))
                    && ((DefaultPort) getModel().getTarget(currentCell)).getParent().equals(getCell(entry.getValue()))
                ) return (Edge) currentCell;
            }
        }
        return null;
    }
    /**Retrieves the first port among the children of {@code node}.
     * @param node a node of {@link #getModel()}.
     * @return the first port among the children of {@code node}, or {@code null} if there is none.
     * @see #getModel()*/
    protected final Port getDefaultPort(Object node) {
        for (int i = 0; i < getModel().getChildCount(node); ++i) {
            final Object port = getModel().getChild(node, i);
            if (port instanceof Port) return (Port) port;
        }
        return null;
    }
    /**Returns, for every vertex that has outgoing edges, the vertices reachable from it.
     * <p>There is no guaranteed ordering of the returned map.
     * @return an unmodifiable map of vertices to the sets of vertices reachable from them through edges.*/
    public final Map getPotentialDestinations() {
        Map fatherSonMap = new HashMap();
        for (Iterator i = keySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            if (!fatherSonMap.containsKey(entry.getKey())) fatherSonMap.put(entry.getKey(), new ArrayList());
            ((List) fatherSonMap.get(entry.getKey())).add(entry.getValue());
        }
        for (Iterator i = fatherSonMap.entrySet().iterator(); i.hasNext();) {
            final Map.Entry fatherAndSons = (Map.Entry) i.next();
            // The size is read on every pass, so children appended during the loop are expanded
            // too; this gives the transitive closure for each key, with no duplicates.
            for (int j = 0; j < ((List) fatherAndSons.getValue()).size(); ++j) {
                // inherit the children of every child, so grand-children become destinations too
                final List grandChildren = (List) fatherSonMap.get(((List) fatherAndSons.getValue()).get(j));
                // A child with no outgoing edges has no list and adds nothing.
                if (grandChildren == null) continue;
                for (Iterator k = grandChildren.iterator(); k.hasNext();) {
                    Object child = k.next();
                    if (!((List) fatherAndSons.getValue()).contains(child))
                        ((List) fatherAndSons.getValue()).add(child);
                }
            }
        }
        // copy the destination lists into sets prior to returning
        Map returnThis = new HashMap(fatherSonMap.size());
        for (Iterator i = fatherSonMap.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entryToAdd = (Map.Entry) i.next();
            returnThis.put(entryToAdd.getKey(), new HashSet((Collection) entryToAdd.getValue()));
            assert ((Set) returnThis.get(entryToAdd.getKey())).size() >= 1;
            // Destinations may be vertices without outgoing edges, so the bound is every vertex.
            assert ((Set) returnThis.get(entryToAdd.getKey())).size() <= getVertices().size();
        }
        return Collections.unmodifiableMap(returnThis);
    }
    public final Object put(Object key, Object value) {
        // The raw Map put forwards here, so a key that is not a Map.Entry throws
        // ClassCastException.
        return put((Map.Entry) key, value);
    }

}
