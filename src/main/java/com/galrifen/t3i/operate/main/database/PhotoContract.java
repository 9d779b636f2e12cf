/*
 * Holds the table and column names for photo rows, which carry a time, a job id, a file name,
 * comments and flags; the _ID key column comes from BaseColumns.
 */
package com.galrifen.t3i.operate.main.database;

import android.provider.BaseColumns;

public final class PhotoContract {
	
	public static abstract class PhotoTable implements BaseColumns{
		public static final String TABLE_NAME = "photo";
		public static final String DATE_TIME = "dateTime";
		public static final String JOB_ID = "job_id";
		public static final String FILENAME = "filename";
		public static final String COMMENTS = "comments";
		public static final String FLAGS = "flags";
		
	}
}
