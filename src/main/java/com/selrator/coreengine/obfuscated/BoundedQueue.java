package com.selrator.coreengine.obfuscated;

import java.util.LinkedList;

/**
 * A list that keeps at most a fixed number of the most recently added elements
 */
public class BoundedQueue<E> extends LinkedList<E> {

    /**
     * A capacity of 0 or less leaves the list empty after every add.
     */
    private int capacity;

    /**
     * @param capacity The maximum number of elements kept
     */
    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Adds an element to the end of the collection. If the collection then exceeds its
     * capacity, the oldest element is removed.
     *
     * @param e The element to add.
     */
    public void addCapped(E e) {
        super.addLast(e);
        if (size() > capacity) {
            // over capacity, drop the oldest
            super.removeFirst();
        }
    }

    /**
     * Only add and addCapped apply the cap; other insert methods inherited from LinkedList, such
     * as addFirst, are not overridden.
     */
    @Override
    public boolean add(E e) {
        addCapped(e);
        return true;
    }
}
