/*
 * Declares the _id and _count column names that the table contracts inherit.
 */
package com.galrifen.t3i.operate.main.database;

public interface BaseColumns { 
	public static final String _ID = "_id";
	public static final String _COUNT = "_count";
}
