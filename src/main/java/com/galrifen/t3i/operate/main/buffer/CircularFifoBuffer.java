/*
 * Wraps an ArrayDeque capped at m_maxSize. Once the size reaches the cap, add drops the head, so
 * the deque keeps the newest maxSize elements in arrival order. get and remove work at the oldest
 * end, and iteration runs from oldest to newest. The default size is 32.
 */
package com.galrifen.t3i.operate.main.buffer;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * a first in first out buffer of fixed size that drops its oldest element when full
 */
public class CircularFifoBuffer extends AbstractCollection implements Buffer, BoundedCollection, Serializable {

    private static final long serialVersionUID = 1L;

    private final int m_maxSize;
    private final ArrayDeque m_elements;

    public CircularFifoBuffer() {
        this(32);
    }

    public CircularFifoBuffer(int size) {
        m_maxSize = size;
        m_elements = new ArrayDeque(size);
    }

    @Override
    public boolean add(Object element) {
        // With size 3 holding a, b, c, adding d removes a and leaves b, c, d. With a size of 0,
        // every add finds the buffer full while empty, and removeFirst throws
        // NoSuchElementException.
        if (isFull()) {
            m_elements.removeFirst();
        }
        return m_elements.add(element);
    }

    @Override
    public Object get() {
        // getFirst and removeFirst throw NoSuchElementException on an empty buffer instead of
        // returning null.
        return m_elements.getFirst();
    }

    @Override
    public Object remove() {
        return m_elements.removeFirst();
    }

    @Override
    public boolean isFull() {
        return m_elements.size() >= m_maxSize;
    }

    @Override
    public int maxSize() {
        return m_maxSize;
    }

    @Override
    public int size() {
        return m_elements.size();
    }

    @Override
    public void clear() {
        m_elements.clear();
    }

    @Override
    public Iterator iterator() {
        return m_elements.iterator();
    }
}
