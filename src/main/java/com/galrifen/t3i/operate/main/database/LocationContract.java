/*
 * Holds the location table's name and column names as constants, and Columns collects _id, uuid,
 * address and status in that order.
 */
package com.galrifen.t3i.operate.main.database;

public final class LocationContract {
	public LocationContract() {

	}

	public static abstract class LocationTable implements BaseColumns {
		public static final String TABLE_NAME = "location";
		public static final String UUID = "uuid";
		public static final String ADDRESS = "address";
		public static final String STATUS = "status";
		public static final String [] Columns = new String[]{ _ID,UUID,ADDRESS,STATUS};
	}
}
