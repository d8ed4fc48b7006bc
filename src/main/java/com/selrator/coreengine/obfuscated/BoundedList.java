/*
 * A LinkedList capped at a fixed size: adding at one end evicts from the opposite end once size
 * exceeds capacity, so add keeps only the newest elements.
 */
package com.selrator.coreengine.obfuscated;

import java.util.LinkedList;

public class BoundedList<E> extends LinkedList<E> {

	private final int capacity;

	public BoundedList(int capacity) {
		this.capacity = capacity;
	}
	
	public boolean isFull() {
		return size() >= capacity;
	}
	
	@Override
	public boolean add(E e) {
		// Delegates to addLast so the capacity is enforced.
		addLast(e);
		return true;
	}
	
	@Override
	public void addFirst(E e) {
		super.addFirst(e);
		if (size() > capacity) {
			super.removeLast();
		}
	}
	
	@Override
	public void addLast(E e) {
		super.addLast(e);
		if (size() > capacity) {
			// Example with capacity 3 holding a,b,c: addLast(d) briefly gives a,b,c,d, then a is
			// dropped. With capacity 0 the list stays empty.
			super.removeFirst();
		}
	}
}
