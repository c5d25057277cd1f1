/*
 * Wraps a capacity-bounded LinkedBlockingQueue and guards most operations with the inner queue's
 * own monitor, so waiting and waking share that one object. add waits for free room, while poll,
 * peek and remove wait for an element; offer and element return or throw at once. Each
 * synchronized call ends with notifyAll so blocked producers and consumers re-check their
 * condition.
 */
package de.elbevia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RealSynchronizedBlockingQueue<T> implements Queue<T>{
	
	private Queue<T> queue;

	public boolean offer(T obj) {
		boolean retobj;
		synchronized(queue){retobj = queue.offer(obj);queue.notifyAll();}
		return retobj;
	}

	/**
	 * size is the capacity: once this many elements are held, offer returns false and add blocks.
	 */
	public RealSynchronizedBlockingQueue(int size){
		queue = new LinkedBlockingQueue<T>(size);
	}
	
	public boolean add(T obj){
		synchronized(queue){
			// The inner offer returns false when full; wait releases the monitor so a consumer can
			// take an element and notify. An interrupt does not end the wait, the loop simply
			// re-checks.
			while(!queue.offer(obj)){
				try {queue.wait();
				} catch (InterruptedException e) {}
			}
			queue.notifyAll();
		}
		return true;
	}
	
	public T poll(){
		synchronized(queue){
			// poll blocks here instead of returning null, so it never returns null because the
			// queue is empty.
			while(queue.isEmpty()){
				try {
					queue.wait();
				} catch (InterruptedException e) {}
			}
			T obj = queue.poll();
			queue.notifyAll();
			return obj;
		}
	}
	
	public int size(){
		return queue.size();
	}

	public T element() {
		T obj;
		// element does not wait: on an empty queue the inner element call throws
		// NoSuchElementException.
		synchronized (queue) {obj = queue.element();queue.notifyAll();}
		return obj;
	}

	public T peek() {
		synchronized(queue){
			while(queue.isEmpty()){
				try {
					queue.wait();
				} catch (InterruptedException e) {}
			}
			T obj = queue.peek();
			queue.notifyAll();
			return obj;
		}
	}

	public T remove() {
		synchronized(queue){
			while(queue.isEmpty()){
				try {
					queue.wait();
				} catch (InterruptedException e) {}
			}
			T obj = queue.remove();
			queue.notifyAll();
			return obj;
		}
	}

	@SuppressWarnings("unchecked")
	public boolean addAll(Collection c) {
		// Because wait releases the monitor fully even when re-entered, consumers can still take
		// elements while a long collection is being added.
		synchronized(queue){
			// One element at a time, each waiting for room as add does.
			for (Object obj : c)
				add((T)obj);
		}
		return true;
	}
	
	public void clear() {
		synchronized(queue){
			queue.clear();
			queue.notifyAll();
		}
	}

	public boolean contains(Object o) {
		boolean obj;
		synchronized(queue){obj = queue.contains(o);queue.notifyAll();}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public boolean containsAll(Collection c) {	
		boolean obj;
		synchronized(queue){obj = queue.containsAll(c);queue.notifyAll();}
		return obj;
	}

	public boolean isEmpty() {	
		boolean obj;
		synchronized(queue){obj = queue.isEmpty();queue.notifyAll();}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public Iterator iterator() {
		Iterator obj;
		synchronized(queue){obj = queue.iterator();queue.notifyAll();}
		return obj;
	}

	public boolean remove(Object o) {
		boolean obj;
		synchronized(queue){obj = queue.remove(o);queue.notifyAll();}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public boolean removeAll(Collection c) {
		boolean obj;
		synchronized(queue){obj = queue.removeAll(c);queue.notifyAll();}
		return obj;
	}

	@SuppressWarnings("unchecked")
	public boolean retainAll(Collection c) {
		boolean obj;
		synchronized(queue){obj = queue.retainAll(c);queue.notifyAll();}
		return obj;
	}

	public Object[] toArray() {
		Object[] obj;
		synchronized(queue){obj = queue.toArray();queue.notifyAll();}
		return obj;
	}

	public <E> E[] toArray(E[] a) {
		E[] obj;
		synchronized(queue){obj = queue.toArray(a);queue.notifyAll();}
		return obj;
	}
}
