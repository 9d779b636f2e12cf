/*
 * Holds the audio table's name and column names as constants, inheriting the _id and _count column
 * names from BaseColumns, for use when building SQL.
 */
package com.galrifen.t3i.operate.main.database;

public final class AudioContract {
    public AudioContract() {
    }

    public static abstract class AudioTable implements BaseColumns {
        public static final String TABLE_NAME = "audio";
        public static final String JOB_ID = "job_id";
        public static final String DATE_TIME = "dateTime";
        public static final String FILENAME = "filename";
        public static final String COMMENTS = "comments";
		public static final String FLAGS = "flags";
    }
}
