/*
 * Names the Jobs table and its columns as constants, _id and _count included through BaseColumns.
 * DatabaseHelper uses them to build the Jobs CREATE, ALTER TABLE and index statements, and Job
 * uses them as its name/value pair keys.
 */
package com.galrifen.t3i.operate.main.database;

public final class JobContract {
	public JobContract() {
	}

	/**
	 * This class contains the database table for Jobs
	 * 
	 */
	public static abstract class JobTable implements BaseColumns {
		public static final String TABLE_NAME = "Jobs";
		public static final String UUID = "uuid";
		public static final String LOCATION_ID = "location_id";
		public static final String DATE_TIME = "dateTime";
		public static final String NUMBER = "number";
		public static final String CUSTOMER_NAME = "customerName";
		public static final String OPERATOR_ID = "operatorId";
		public static final String BUILDING_CATEGORY = "buildingCategory";
		public static final String JOB_TYPE = "jobType";
		public static final String FLAGS = "flags";
		public static final String STATUS = "status";


	}
}
