package melrafen.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import melrafen.core.Peer;

/**
 * This class implements a combination of a list and tree with the objects stored as Peers in an internal
 * array. The datastructure specifically meant to use an addres as a key for searching for a Peer and insert easily.
 */
public class PeerList implements Serializable 
{
	/**
	 * Fixed stream identifier, so previously serialized lists stay readable as long as this value
	 * is unchanged.
	 */
	private final static long serialVersionUID = -5921650931521860940l;

	// contains the peers
	private transient Peer peers[];
	// the number of peers in the list
	private int size;
	
	
	/**
	 * Constructs a empty list with the specified initial capacity.
	 *
	 * @param   initialCapacity   the initial capacity of the list.
	 * @exception IllegalArgumentException if the specified initial capacity
	 *            is negative
	 */
	public PeerList(int initialCapacity) 
	{
	    super();
	    if (initialCapacity < 0)
	        throw new IllegalArgumentException("Illegal Capacity: "+
	                                           initialCapacity);
	    // A capacity of zero is allowed, and ensureCapacity still grows it, since 0*3/2+1 gives 1.
	    this.peers = new Peer[initialCapacity];
	}
	
	/**
	 * Constructs an empty list with an initial capacity of ten.
	 */
	public PeerList() 
	{
	    this(10);
	}
	
	/**
	 * Trims the capacity of this PeerList instance to be the
	 * list's current size.  An application can use this operation to minimize
	 * the storage of a PeerList instance.
	 */
	public void trimToSize() 
	{
	    int oldCapacity = peers.length;
	    if (size < oldCapacity) 
	    {
	        Object oldData[] = peers; 
	        // Slots past size are null, so only the first size entries need copying.
	        peers = new Peer[size];
	        System.arraycopy(oldData, 0, peers, 0, size);
	    }
	}
	
	/**
	 * Increases the capacity, if necessary, to ensure that it can
	 * hold at least the number of elements specified by the minimum
	 * capacity argument.
	 *
	 * @param   minCapacity   the desired minimum capacity.
	 */
	public void ensureCapacity(int minCapacity) 
	{
	    int oldCapacity = peers.length;
	    if (minCapacity > oldCapacity) 
	    {
	    	Peer oldData[] = peers;
	        // Grows by about one and a half times, for example 10 becomes 16, so repeated single
	        // adds need only occasional copies.
	        int newCapacity = (oldCapacity * 3)/2 + 1;
	    	if (newCapacity < minCapacity)
	    		newCapacity = minCapacity;
	        peers = new Peer[newCapacity];
	        System.arraycopy(oldData, 0, peers, 0, size);
	    }
	}
	
	/**
	 * Returns the number of elements in this list.
	 *
	 * @return  the number of elements in this list.
	 */
	public int size() 
	{
	    return this.size;
	}
	
	/**
	 * Tests if this list has no elements.
	 *
	 * @return  <code>true</code> if this list has no elements;
	 *          <code>false</code> otherwise.
	 */
	public boolean isEmpty() 
	{
	    if (this.size == 0)
	      return true;
	    else
	      return false;
	}

	/**
	 * Tests if the specified object is a component in this list.
	 *
	 * @param elem an object.
	 * @return  <code>true</code> if and only if the specified object
	 * is the same as a component in this list, as determined by
	 * the <tt>equals</tt> method; <code>false</code> otherwise.
	 */
	public boolean contains(Peer elem) 
	{
	    if (indexOf(elem) >= 0)
	      return true;
	    else
	      return false;
	}
	
	/**
	 * Searches for the first occurence of the given argument, testing 
	 * for equality using the <code>equals</code> method. 
	 *
	 * @param   elem   an object.
	 * @return  the index of the first occurrence of the argument in this
	 *          list: returns <tt>-1</tt> if the object is not found.
	 */
	public int indexOf(Peer elem) 
	{
	    // Null is looked up by reference because equals cannot be called on it; while the sorted
	    // invariant holds, no slot below size is null.
	    if (elem == null) 
	    {
	        for (int i = 0; i < size; i++)
	        	if (this.peers[i] == null)
        			return i;
	    } 
	    else 
	    {
	        for (int i = 0; i < size; i++)
	        	if (elem.equals(this.peers[i]))
        			return i;
	    }
	    return -1;
	}
		
	/**
	 * Returns an array containing all of the elements in this list
	 * in the correct order.
	 *
	 * @return an array containing the elements of the list.
	 */
	public Peer[] toArray() 
	{
	    Peer result[] = new Peer[size]; 
	    System.arraycopy(this.peers, 0, result, 0, size);
	    return result;
	}
	
	/**
	 * Returns the element at the specified position in this list.
	 *
	 * @param index index of element to return.
	 
	 * @throws    IndexOutOfBoundsException if index is out of range (index
	 * 		  < 0 || index >= size()).
	 
	 */
	public Peer get(int index) 
	{
	    RangeCheck(index);
	    
	    return peers[index];
	}
	
	/**
	 * Returns the peer at the given address or null if it does not
	 * exists.
	 */
	public Peer getByAddress(Address a)
	{
		// Only non-zero host addresses are ever stored by add, so any other address can never
		// match.
		if (!a.isHostAddress() || a.isZeroAddress())
			return null;
		
		long a1 = a.getAddressAsLong();
		long a2 = 0;
		int current;

		int lower = 0;
	    int upper = this.size;
	    current = upper;
		    
	    // The loop keeps lower at or below the target position and upper above it, and ends when
	    // they are adjacent or equal, so both are checked after it.
	    while ( (upper - lower) >1 )
	    {
			// current to search from, by default the end
			current = lower + ( (upper - lower) / 2);
		
			Peer p = this.peers[current];
			a2 = p.getAddress().getAddressAsLong();
			if (a1 > a2)
			{
				lower = current;
			    continue;
			}
			if (a1 >= a2)
				return p;
			upper = current;
	    } 
	    
		// upper may equal size, for example when the key is above every stored address, so both
		// indexes are bounds-checked before the array is read.
		if (lower < this.size && this.peers[lower] != null && (this.peers[lower].getAddress().getAddressAsLong() == a1))
			return this.peers[lower];
		if (upper < this.size && this.peers[upper] != null && (this.peers[upper].getAddress().getAddressAsLong() == a1))
			return this.peers[upper];
		
		return null;
	}
	
	/**
	 * Returns the lowest index of a peer whose address lies within the
	 * range of the given network address. If no such address is in this
	 * list a -1 is returned.
	 */
	public int getLowestIndexFor(Address a)
	{
		// Returns -1 early when the list is empty or the range [lowestInRange, highestInRange]
		// lies wholly below the first or above the last stored address; this also keeps the reads
		// of peers[0] and peers[size-1] inside the list.
		if (a.isZeroAddress() || (this.size == 0) ||
			this.peers[this.size-1].getAddress().getAddressAsLong() < a.lowestInRange().getAddressAsLong() || 
			this.peers[0].getAddress().getAddressAsLong() > a.highestInRange().getAddressAsLong())
			return -1;
		
		// Searches for the range's lowest address; the first peer at or above it is the answer,
		// provided it is still at or below highestInRange.
		long a1 = a.lowestInRange().getAddressAsLong();
		long a2 = 0;
		int current;

		int lower = 0;
	    int upper = this.size;
	    current = upper;
		    
	    while ( (upper - lower) >1 )
	    {
			// current to search from, by default the end
			current = lower + ( (upper - lower) / 2);
		
			Peer p = this.peers[current];
			a2 = p.getAddress().getAddressAsLong();
			if (a1 > a2)
			{
				lower = current;
			    continue;
			}
			if (a1 >= a2)
				return current;
			upper = current;
	    } 
	    
		if (this.peers[lower] != null && 
			 	(this.peers[lower].getAddress().getAddressAsLong() >= a1) &&
			 	(this.peers[lower].getAddress().getAddressAsLong() <= a.highestInRange().getAddressAsLong()))
			return lower;
		if (upper < this.size && this.peers[upper] != null &&
				(this.peers[upper].getAddress().getAddressAsLong() >= a1) &&
				(this.peers[upper].getAddress().getAddressAsLong() <= a.highestInRange().getAddressAsLong()))
			return upper;
		
		return -1;
	}
	
	/**
	 * Returns the highest index of a peer whose address lies within the
	 * range of the given network address. If no such address is in this
	 * list a -1 is returned.
	 */
	public int getHighestIndexFor(Address a)
	{
		if (a.isZeroAddress() || (this.size == 0) ||
			this.peers[this.size-1].getAddress().getAddressAsLong() < a.lowestInRange().getAddressAsLong() || 
			this.peers[0].getAddress().getAddressAsLong() > a.highestInRange().getAddressAsLong())
			return -1;
		
		// The mirror of getLowestIndexFor: it searches for the range's highest address, and the
		// last peer at or below it is the answer, provided it is still at or above lowestInRange.
		long a1 = a.highestInRange().getAddressAsLong();
		long a2 = 0;
		int current;

		int lower = 0;
	    int upper = this.size;
	    current = upper;
		    
	    while ( (upper - lower) >1 )
	    {
			// current to search from, by default the end
			current = lower + ( (upper - lower) / 2);
		
			Peer p = this.peers[current];
			a2 = p.getAddress().getAddressAsLong();
			if (a1 > a2)
			{
				lower = current;
			    continue;
			}
			if (a1 >= a2)
				return current;
			upper = current;
	    } 

	    if (this.peers[lower] != null && 
			 	(this.peers[lower].getAddress().getAddressAsLong() <= a1) &&
			 	(this.peers[lower].getAddress().getAddressAsLong() >= a.lowestInRange().getAddressAsLong()))
			return lower;
		if (upper < this.size && this.peers[upper] != null &&
				(this.peers[upper].getAddress().getAddressAsLong() <= a1) &&
				(this.peers[upper].getAddress().getAddressAsLong() >= a.lowestInRange().getAddressAsLong()))
			return upper;
		
		return -1;
	}
	
	/**
	 * Add Peer p in the list based on its address. If an address added
	 * already exists, it is not added.
	 */
	public boolean add(Peer p)
	{
		Address a = p.getAddress();
		// Zero and non-host addresses are refused, which keeps the list searchable by
		// getByAddress.
		if (!a.isHostAddress() || a.isZeroAddress())
			return false;
		
		long a1 = a.getAddressAsLong();
		long a2 = 0;
		int current;
		
		int lower = 0;
		int upper = this.size;
		current = upper;
		
		// binary search for the insert position; an already present address ends the search
		while ( (upper - lower) >1 )
		{
			// current to search from, by default the end
			current = lower + ( (upper - lower) / 2);
		
			Peer p2 = this.peers[current];
			a2 = p2.getAddress().getAddressAsLong();
			if (a1 > a2)
			{
				lower = current;
			    continue;
			}
			// The address is already present, so the list stays unique and the call returns false.
			if (a1 >= a2)
				return false;
			upper = current;
		}
		
		// Enlarge if necessary
		// note: this might be expansive, have this more intelligent
		this.ensureCapacity(this.size+1);

		// Reading peers[lower] and peers[upper] depends on ensureCapacity running first. Then even
		// upper == size is a valid, null slot, so on an empty list both checks fail and the peer
		// is appended at index 0.
		if ((this.peers[lower] != null) && (this.peers[lower].getAddress().getAddressAsLong() > a1))
		{
			// move all ones below this place and add
			// new peer direct to the right of this peer
			System.arraycopy(this.peers, lower, this.peers, lower+1, this.size-lower);
			this.peers[lower] = p;
			// only increase size if the address is added
			this.size++;
		}
		else if ((this.peers[lower] != null) && (this.peers[lower].getAddress().getAddressAsLong() == a1))
			return false;
		else if ((this.peers[upper] != null) && (this.peers[upper].getAddress().getAddressAsLong() > a1))
		{
			// move all ones below this place and add
			// new peer direct to the right of this peer
			System.arraycopy(this.peers, upper, this.peers, upper+1, this.size-upper);
			this.peers[upper] = p;
			// only increase size if the address is added
			this.size++;
		}
		else if ((this.peers[upper] != null) && (this.peers[upper].getAddress().getAddressAsLong() == a1))
			return false;
		else
		{
			// for now this order is necessary so size is index and size+1 is the lenth
			this.peers[size] = p;
			// only increase size if the address is added
			this.size++;
		}
			
		return true;
	}
	
	/**
	 * Removes the element at the specified position in this list.
	 * Returns the element that was removed from the list.
	 *
	 * @param index the index of the element to removed.
	 * @throws    IndexOutOfBoundsException if index out of range <tt>(index < 0 || index >= size())</tt>.
	 */
	public Peer remove(int index) 
	{
	    RangeCheck(index);
	
	    Peer oldValue = this.peers[index];
	
	    int numMoved = size - index - 1;
	    if (numMoved > 0)
	        System.arraycopy(this.peers, index+1, this.peers, index, numMoved);
	    // Clearing the vacated slot keeps the rule that every slot from size on is null, which add
	    // depends on.
	    this.peers[--size] = null; // Let gc do its work
	
	    return oldValue;
	}
	
	/**
	 * Removes all of the elements from this list. The list will
	 * be empty after this call returns.
	 */
	public void clear() 
	{
		// Slots are nulled, not only size reset, because add reads the slots at and after size.
		for (int i=0; i < this.size; i++)
			this.peers[i] = null;
		this.size = 0;
	}
	
	/**
	 * Removes from this List all of the elements whose index is between
	 * fromIndex, inclusive and toIndex, exclusive.  Shifts any succeeding
	 * elements to the left (reduces their index).
	 *
	 * @param fromIndex index of first element to be removed.
	 * @param toIndex index after last element to be removed.
	 */
	protected void removeRange(int fromIndex, int toIndex) 
	{
	    // For example, with size 5, fromIndex 1 and toIndex 3, elements 3 and 4 move to 1 and 2,
	    // and slots 3 and 4 are nulled, leaving size 3.
	    int numMoved = this.size - toIndex;
	    System.arraycopy(this.peers, toIndex, this.peers, fromIndex, numMoved);
	
	    // Let gc do its work
	    int newSize = this.size - (toIndex-fromIndex);
	    while (this.size != newSize)
	        this.peers[--this.size] = null;
	}
	

	/**
	 * Check if the given index is in range.  If not, throw an appropriate
	 * runtime exception.
	 */
	private void RangeCheck(int index) 
	{
	    if (index >= this.size)
	        throw new IndexOutOfBoundsException(
	        "Index: "+index+", Size: "+this.size);
	}
	
	
	// methods for serialization
	
	/**
	 * Save the state of the <tt>PeerList</tt> instance to a stream (i.e.,
	 * serialize it).
	 *
	 * @serialData The length of the array backing the <tt>PeerList</tt>
	 *             instance is emitted (int), followed by all of its elements
	 *             (each a <tt>Peer</tt>) in the proper order.
	 */
	private void writeObject(ObjectOutputStream s)
	throws IOException
	{
		// Write out element count, and any hidden stuff
		s.defaultWriteObject();
	
		// Write out array length
		s.writeInt(this.peers.length);
	
		// Write out all elements in the proper order.
		for (int i=0; i < this.size; i++)
			s.writeObject(this.peers[i]);
	}
	
	/**
	 * Reconstitute the <tt>PeerList</tt> instance from a stream (i.e.,
	 * deserialize it).
	 */
	private void readObject(ObjectInputStream s)
	throws IOException, ClassNotFoundException
	{
		// Read in size, and any hidden stuff
		s.defaultReadObject();
	
		// Read in array length and allocate array
		int arrayLength = s.readInt();
		// The original capacity is restored, not just size, so writing and then reading a list
		// keeps its internal array length.
		this.peers = new Peer[arrayLength];

		// Read in all elements in the proper order.
		for (int i=0; i<this.size; i++)
			this.peers[i] = (Peer) s.readObject();
	}
	
	/**
	 * toString method for testing
	 */
	@Override
	public String toString()
	{
		// For testing only: it prints the size, the capacity, and every stored address in
		// ascending order.
		String s = new String();
		s = s+"Size: "+new Integer(size).toString()+"\n";
		s = s+"Internal Array Length: "+new Integer(this.peers.length).toString()+"\n";
		
		for (int i=0; i < this.size; i++)
			s = s+this.peers[i].getAddress().toString()+"\n";
		
		return s;
	}
	
	/**
	 * Small online peer test method for test purposes
	 */
	public void testme()
	{
		Peer p;
		
		p = new Peer();
		System.out.println("Adding p1");
		p.setAddress(1,1,1,10);
		if (!this.add(p))
			System.out.println("Adding failed p1");
		
		p = new Peer();
		System.out.println("Adding p2");
		p.setAddress(1,1,1,20);
		if (!this.add(p))
			System.out.println("Adding failed p2");
		
		p = new Peer();
		System.out.println("Adding p3");
		p.setAddress(1,1,1,15);
		if (!this.add(p))
			System.out.println("Adding failed p3");

		p = new Peer();
		System.out.println("Adding p4");
		p.setAddress(1,1,1,1);
		if (!this.add(p))
			System.out.println("Adding failed p4");

		p = new Peer();
		System.out.println("Adding p5");
		p.setAddress(1,1,0,1);
		if (!this.add(p))
			System.out.println("Adding failed p5");

		p = new Peer();
		System.out.println("Adding p6");
		p.setAddress(1,1,0,130);
		if (!this.add(p))
			System.out.println("Adding failed p6");

		p = new Peer();
		System.out.println("Adding p7");
		p.setAddress(1,1,0,192);
		if (!this.add(p))
			System.out.println("Adding failed p7");

		p = new Peer();
		System.out.println("Adding p8");
		p.setAddress(1,0,1,1);
		if (!this.add(p))
			System.out.println("Adding failed p8");
		
		p = new Peer();
		System.out.println("Adding p9");
		p.setAddress(1,1,0,131);
		if (!this.add(p))
			System.out.println("Adding failed p9");
		
		System.out.println(this);
		
		// The /32 range here holds a single address, so both calls should give the index of
		// 1.1.0.1.
		System.out.println(this.getLowestIndexFor(new Address(1,1,0,1,32)));
		System.out.println(this.getHighestIndexFor(new Address(1,1,0,1,32)));
	}
	
	public static void main(String[] args)
	{
	  new PeerList().testme();
	}
}
