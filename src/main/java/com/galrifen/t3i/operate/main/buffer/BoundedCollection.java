/*
 * Extends the raw Collection interface with a boolean isFull and an int maxSize query.
 */
package com.galrifen.t3i.operate.main.buffer;

import java.util.Collection;

public interface BoundedCollection extends Collection {

    public boolean isFull();

    public int maxSize();
}
