/*
 * Names the scanData table with scan_id, data and uuid columns plus _ID from BaseColumns. ScanData
 * carries only the scan id and data.
 */
package com.galrifen.t3i.operate.main.database;

import android.provider.BaseColumns;

public final class ScanDataContract {
	
	public static abstract class ScanDataTable implements BaseColumns{
		public static final String TABLE_NAME = "scanData";
		public static final String  SCANID= "scan_id";
		public static final String DATA = "data";
		public static final String UUID = "uuid";
	}
}
