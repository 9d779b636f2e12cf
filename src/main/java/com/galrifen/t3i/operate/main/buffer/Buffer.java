/*
 * Extends the raw Collection interface with no-argument get and remove methods, each returning an
 * Object.
 */
package com.galrifen.t3i.operate.main.buffer;

import java.util.Collection;

public interface Buffer extends Collection {

    public Object get();

    public Object remove();
}
