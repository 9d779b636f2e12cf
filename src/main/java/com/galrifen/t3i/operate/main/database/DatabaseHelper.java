/*
 * Creates and migrates the SQLite file job.db through Android's SQLiteOpenHelper, kept as one
 * process-wide instance. The schema is built from SQL string constants. onCreate runs the base
 * CREATE statements and then every later version's statements, so a fresh install reaches version
 * 5 in one pass. onUpgrade walks the versions one step at a time from the stored one to the target
 * and runs only each step's statements. The version 2 step adds uuid and status columns, fills
 * uuid for existing rows through the UpdateEmptyUUIDColumn methods, and only then builds unique
 * uuid indexes. Dates are stored as whole seconds since the epoch.
 */
package com.galrifen.t3i.operate.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galrifen.t3i.operate.main.MyApplication;

import java.util.Date;
import java.util.UUID;

/**
 * The Class DatabaseHelper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/** The instance. */
	private static DatabaseHelper sInstance = null;

	/**
	 * The type fragments start with a space so they can be appended straight after a column name.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	/**
	 * BLOB_TYPE is used only by the scanData table.
	 */
	private static final String BLOB_TYPE = " BLOB";
	private static final String COMMA_SEP = ",";

	/**
	 * This base Jobs table lacks the uuid and status columns; the version 2 ALTER TABLE statements
	 * add them, in both onCreate and onUpgrade.
	 */
	private static final String SQL_CREATE_JOB_TABLE = "CREATE TABLE "
			+ JobContract.JobTable.TABLE_NAME + " ("
			+ JobContract.JobTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ JobContract.JobTable.LOCATION_ID + INTEGER_TYPE + COMMA_SEP
			+ JobContract.JobTable.DATE_TIME + INTEGER_TYPE + COMMA_SEP
			+ JobContract.JobTable.NUMBER + TEXT_TYPE + COMMA_SEP
			+ JobContract.JobTable.CUSTOMER_NAME + TEXT_TYPE + COMMA_SEP
			+ JobContract.JobTable.OPERATOR_ID + TEXT_TYPE + COMMA_SEP
			+ JobContract.JobTable.BUILDING_CATEGORY + TEXT_TYPE + COMMA_SEP
			+ JobContract.JobTable.JOB_TYPE + TEXT_TYPE + COMMA_SEP
			+ JobContract.JobTable.FLAGS + INTEGER_TYPE + " )";

	/**
	 * The UNIQUE constraint on address makes inserting a second location with an address already
	 * stored fail.
	 */
	private static final String SQL_CREATE_LOCATION_TABLE = "CREATE TABLE "
			+ LocationContract.LocationTable.TABLE_NAME + " ("
			+ LocationContract.LocationTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ LocationContract.LocationTable.ADDRESS + TEXT_TYPE + " UNIQUE )";

	/**
	 * The scan columns are written as literals rather than contract constants, so a rename must be
	 * repeated in every SQL string and query that names them. Here job_id, dateTime and flags are
	 * TEXT, unlike the matching INTEGER columns in Jobs.
	 */
	private static final String SQL_CREATE_SCAN_TABLE = "CREATE TABLE "
			+ "scan" + " ("
			+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "job_id" + TEXT_TYPE + COMMA_SEP
			+ "dateTime" + TEXT_TYPE + COMMA_SEP
			+ "deviceSerialNumber" + TEXT_TYPE + COMMA_SEP
			+ "deviceFirmwareVersion" + TEXT_TYPE + COMMA_SEP
			+ "logNumber" + INTEGER_TYPE + COMMA_SEP
			+ "scanArea" + TEXT_TYPE + COMMA_SEP
			+ "floor" + TEXT_TYPE + COMMA_SEP
			+ "room" + TEXT_TYPE + COMMA_SEP
			+ "compass" + TEXT_TYPE + COMMA_SEP
			+ "damageVisible"  + TEXT_TYPE + COMMA_SEP
			+ "notes" + TEXT_TYPE + COMMA_SEP
			+ "gainSetting" + TEXT_TYPE + COMMA_SEP
			+ "sensorId" + TEXT_TYPE + COMMA_SEP
			+ "howUsed" + TEXT_TYPE + COMMA_SEP
			+ "howPositioned"  + TEXT_TYPE + COMMA_SEP
			+ "flags" + TEXT_TYPE+" )";


	/**
	 * scan_id is this table's own autoincrement primary key; no foreign key to scan is declared.
	 */
	private static final String SQL_CREATE_SCANDATA_TABLE = "CREATE TABLE "
			+ "scanData" + " ("
			+ "scan_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "data" + BLOB_TYPE+" )";


	
	/**
	 * The added uuid column defaults to 0, so each existing row reads 0 until
	 * UpdateEmptyUUIDColumnInScanTable replaces it. The SQL comes out as "ALTER TABLE scan ADD
	 * COLUMN uuid  TEXT DEFAULT 0", with a doubled space because TEXT_TYPE already starts with
	 * one.
	 */
	private static String SQL_V2_INSERT_UUID_COLUMN_IN_SCAN_TABLE = "ALTER TABLE "
			+ "scan"
			+" ADD COLUMN " + "uuid" + " " + TEXT_TYPE + " DEFAULT " + 0;
	
	/**
	 * Named scan_UUID_IDX. Creating it fails while any two scan rows share a uuid, including the
	 * default 0, so it must follow the uuid fill.
	 */
	private static final String SQL_V2_CREATE_INDEX_ON_UUID_IN_SCAN_TABLE = "CREATE UNIQUE INDEX "
			+ "scan" +
			"_UUID_IDX"
			+ " ON "+ "scan"
			+" ("+ "uuid"+")";
	
	private static final String SQL_V2_CREATE_INDEX_ON_ID_IN_SCAN_TABLE = "CREATE UNIQUE INDEX "
			+ "scan" +
			"_ID_IDX"
			+ " ON "+ "scan"
			+" ("+ "_id"+")";
	
	private String SQL_V2_INSERT_UUID_COLUMN_IN_JOB_TABLE = "ALTER TABLE "
			+ JobContract.JobTable.TABLE_NAME
			+" ADD COLUMN " + JobContract.JobTable.UUID + " " + TEXT_TYPE + " DEFAULT " + 0;
	
	private static final  String SQL_V2_CREATE_INDEX_ON_UUID_IN_JOB_TABLE = "CREATE UNIQUE INDEX "
			+ JobContract.JobTable.TABLE_NAME +
			"_UUID_IDX"
			+ " ON "+ JobContract.JobTable.TABLE_NAME
			+" ("+ JobContract.JobTable.UUID+")";
	
	/**
	 * The Jobs and location index names use a double underscore, giving Jobs__ID_IDX,
	 * location__ID_IDX and location__UUDID_IDX. Any code that drops or checks these indexes must
	 * use these exact names.
	 */
	private static final String SQL_V2_CREATE_INDEX_ON_ID_IN_JOB_TABLE = "CREATE UNIQUE INDEX "
			+ JobContract.JobTable.TABLE_NAME +
			"__ID_IDX"
			+ " ON "+ JobContract.JobTable.TABLE_NAME
			+" ("+ JobContract.JobTable._ID+")";
	
	private static String SQL_V2_INSERT_UUID_COLUMN_IN_LOCATION_TABLE = "ALTER TABLE "
			+ LocationContract.LocationTable.TABLE_NAME
			+" ADD COLUMN " + LocationContract.LocationTable.UUID + " " + TEXT_TYPE + " DEFAULT " + 0;
	
	private static final String SQL_V2_CREATE_INDEX_ON_UUID_IN_LOCATION_TABLE = "CREATE UNIQUE INDEX "
			+ LocationContract.LocationTable.TABLE_NAME +
			"__UUDID_IDX"
			+ " ON "+ LocationContract.LocationTable.TABLE_NAME
			+" ("+ LocationContract.LocationTable.UUID+")";
	
	private static final String SQL_V2_CREATE_INDEX_ON_ID_IN_LOCATION_TABLE = "CREATE UNIQUE INDEX "
			+ LocationContract.LocationTable.TABLE_NAME +
			"__ID_IDX"
			+ " ON "+ LocationContract.LocationTable.TABLE_NAME
			+" ("+ LocationContract.LocationTable._ID+")";
	
	/**
	 * Status defaults to the ordinal of MyApplication.Syncstatus.NOTSENT, stored as text. Rows
	 * keep that number, so reordering the enum changes what the stored statuses mean.
	 */
	private static final String SQL_V2_INSERT_STATUS_COLUMN_IN_LOCATION_TABLE = "ALTER TABLE "
			+ LocationContract.LocationTable.TABLE_NAME
			+" ADD COLUMN " + LocationContract.LocationTable.STATUS + " " + TEXT_TYPE + " DEFAULT " + MyApplication.Syncstatus.NOTSENT.ordinal();
	
	private static final String SQL_V2_INSERT_STATUS_COLUMN_IN_JOB_TABLE = "ALTER TABLE "
			+ JobContract.JobTable.TABLE_NAME
			+" ADD COLUMN " + JobContract.JobTable.STATUS + " " + TEXT_TYPE + " DEFAULT " + MyApplication.Syncstatus.NOTSENT.ordinal();
	
	private static final String SQL_V2_INSERT_STATUS_COLUMN_IN_SCAN_TABLE = "ALTER TABLE "
			+ "scan"
			+" ADD COLUMN " + "status" + " " + TEXT_TYPE + " DEFAULT " + MyApplication.Syncstatus.NOTSENT.ordinal();

	/**
	 * The magiccode table, added at version 3, is separate from the job, location and scan tables.
	 */
	private static final String SQL_V3_CREATE_MAGICCODE_TABLE = "CREATE TABLE "
			+ "magiccode" + " ("
			+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "deviceserialnumber" + TEXT_TYPE + COMMA_SEP
			+ "description" + TEXT_TYPE + COMMA_SEP
			+ "code" + TEXT_TYPE + COMMA_SEP
			+ "codeexpiry" + TEXT_TYPE + COMMA_SEP
			+ "msgid" + INTEGER_TYPE+ " )";
	
	/**
	 * The version 4 and 5 scan columns all default to 0 as TEXT, so scans stored before the
	 * upgrade read 0 for these moisture and battery values.
	 */
	private static final String SQL_V4_INSERT_MOISTURE_OFFSET_COLUMN_IN_SCAN_TABLE = "ALTER TABLE "
			+ "scan"
			+" ADD COLUMN " + "moistureoffset" + " " + TEXT_TYPE + " DEFAULT " + 0;
		
	private static final String SQL_V4_INSERT_MOISTURE_SLOPE_COLUMN_IN_SCAN_TABLE = "ALTER TABLE "
						+ "scan"
						+" ADD COLUMN " + "moistureslope" + " " + TEXT_TYPE + " DEFAULT " + 0;
	
	private static final String SQL_V4_INSERT_MOISTURE_MIN_COLUMN_IN_SCAN_TABLE = "ALTER TABLE "
			+ "scan"
			+" ADD COLUMN " + "moisturemin" + " " + TEXT_TYPE + " DEFAULT " + 0;
		
	private static final String SQL_V4_INSERT_MOISTURE_MAX_COLUMN_IN_SCAN_TABLE = "ALTER TABLE "
			+ "scan"
			+" ADD COLUMN " + "moisturemax" + " " + TEXT_TYPE + " DEFAULT " + 0;
	
	private static final String SQL_V5_INSERT_MOISTURE_DELTA_COLUMN_IN_SCAN_TABLE = "ALTER TABLE "
			+ "scan"
			+" ADD COLUMN " + "moisturedelta" + " " + TEXT_TYPE + " DEFAULT " + 0;
	
	private static final String SQL_V5_INSERT_BATTERY_VOLT_COLUMN_IN_SCAN_TABLE = "ALTER TABLE "
			+ "scan"
			+" ADD COLUMN " + "batteryvolt" + " " + TEXT_TYPE + " DEFAULT " + 0;
	

	/** The Constant DATABASE_VERSION. */
	public static final int DATABASE_VERSION = 5;

	/** The Constant DATABASE_NAME. */
	public static final String DATABASE_NAME = "job.db";

	/**
	 * Instantiates a new database helper.
	 *
	 * @param context
	 *            the context
	 */
	public DatabaseHelper(Context context) {
		// The version passed here decides whether SQLiteOpenHelper calls onCreate, onUpgrade or
		// onDowngrade when the database is first opened; null selects the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Gets the single instance of DatabaseHelper.
	 *
	 * @param context
	 *            the context
	 * @return single instance of DatabaseHelper
	 */
	public static DatabaseHelper getInstance(Context context) {

		/**
		 * use the application context so that an Activity's context
		 * is not accidentally leaked.
		 */
		if (sInstance == null) {
			// Later calls return this same instance, whatever context they pass.
			sInstance = new DatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * On create.
	 *
	 * @param db
	 *            the db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables must exist before the ALTER TABLE statements below extend them.
		db.execSQL(SQL_CREATE_JOB_TABLE);
		db.execSQL(SQL_CREATE_LOCATION_TABLE);
		db.execSQL(SQL_CREATE_SCAN_TABLE);
		db.execSQL(SQL_CREATE_SCANDATA_TABLE);
		// Replaying the version 2 columns, rather than declaring them in the CREATE statements,
		// gives new databases the same columns in the same order as upgraded ones.
		db.execSQL(SQL_V2_INSERT_UUID_COLUMN_IN_JOB_TABLE);
		db.execSQL(SQL_V2_INSERT_UUID_COLUMN_IN_SCAN_TABLE);
		db.execSQL(SQL_V2_INSERT_UUID_COLUMN_IN_LOCATION_TABLE);
		db.execSQL(SQL_V2_INSERT_STATUS_COLUMN_IN_LOCATION_TABLE);
		db.execSQL(SQL_V2_INSERT_STATUS_COLUMN_IN_JOB_TABLE);
		db.execSQL(SQL_V2_INSERT_STATUS_COLUMN_IN_SCAN_TABLE);
		
		// These literal statements build the same indexes as the SQL_V2_CREATE_INDEX constants and
		// the upgrade step, so an index name changed in one place must be changed in all of them.
		// Here the tables are empty, so the unique uuid indexes cannot collide on the default 0.
		db.execSQL("CREATE UNIQUE INDEX scan_ID_IDX ON scan (_id)");
		db.execSQL("CREATE UNIQUE INDEX scan_UUID_IDX ON scan (uuid)");
		db.execSQL("CREATE UNIQUE INDEX "+ JobContract.JobTable.TABLE_NAME +
				"__ID_IDX"
				+ " ON "+ JobContract.JobTable.TABLE_NAME+" ("+ JobContract.JobTable._ID+")");
		db.execSQL("CREATE UNIQUE INDEX "+JobContract.JobTable.TABLE_NAME +
				"_UUID_IDX"+ " ON "+ JobContract.JobTable.TABLE_NAME+
				" ("+ JobContract.JobTable.UUID+")");
		db.execSQL("CREATE UNIQUE INDEX "
				+ LocationContract.LocationTable.TABLE_NAME +
				"__ID_IDX"
				+ " ON "+ LocationContract.LocationTable.TABLE_NAME
				+" ("+ LocationContract.LocationTable._ID+")");
		db.execSQL("CREATE UNIQUE INDEX "
				+ LocationContract.LocationTable.TABLE_NAME +
				"__UUDID_IDX"
				+ " ON "+ LocationContract.LocationTable.TABLE_NAME
				+" ("+ LocationContract.LocationTable.UUID+")");
		
		// Running the version 3 to 5 statements here gives a fresh database the full version 5
		// schema at once, because SQLiteOpenHelper does not call onUpgrade after onCreate.
		db.execSQL(SQL_V3_CREATE_MAGICCODE_TABLE);
		
		db.execSQL(SQL_V4_INSERT_MOISTURE_OFFSET_COLUMN_IN_SCAN_TABLE);
		db.execSQL(SQL_V4_INSERT_MOISTURE_SLOPE_COLUMN_IN_SCAN_TABLE);
		db.execSQL(SQL_V4_INSERT_MOISTURE_MIN_COLUMN_IN_SCAN_TABLE);
		db.execSQL(SQL_V4_INSERT_MOISTURE_MAX_COLUMN_IN_SCAN_TABLE);
		// A new version must add its statements both here and in a new onUpgrade case, and raise
		// DATABASE_VERSION.
		db.execSQL(SQL_V5_INSERT_MOISTURE_DELTA_COLUMN_IN_SCAN_TABLE);
		db.execSQL(SQL_V5_INSERT_BATTERY_VOLT_COLUMN_IN_SCAN_TABLE);
		Log.i("Create DB","Created");
	}

	/**
	 * On upgrade.
	 *
	 * @param db
	 *            the db
	 * @param oldVersion
	 *            the old version
	 * @param newVersion
	 *            the new version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// iterate through the upgrades one version at a time until we're caught up.
		for (int iDBVer = oldVersion + 1; iDBVer <= newVersion; iDBVer++) {
			// For example, a database stored at version 2 and opened with DATABASE_VERSION 5 runs
			// cases 3, 4 and 5, in that order.
			switch (iDBVer) {
				// Version 1 is the base schema from the CREATE statements, so this step only logs.
				case 1: {

					Log.i("Database Version", Integer.toString(iDBVer));
					break;
				}
				case 2: {
					Log.i("Database Version", Integer.toString(iDBVer));
					// Errors are logged and rethrown, so the whole upgrade is rolled back and the
					// stored version is not raised; the next open tries it again.
					try {
						db.execSQL(SQL_V2_INSERT_UUID_COLUMN_IN_JOB_TABLE);
						db.execSQL(SQL_V2_INSERT_UUID_COLUMN_IN_SCAN_TABLE);
						db.execSQL(SQL_V2_INSERT_UUID_COLUMN_IN_LOCATION_TABLE);
						
						db.execSQL(SQL_V2_INSERT_STATUS_COLUMN_IN_LOCATION_TABLE);
						db.execSQL(SQL_V2_INSERT_STATUS_COLUMN_IN_JOB_TABLE);
						db.execSQL(SQL_V2_INSERT_STATUS_COLUMN_IN_SCAN_TABLE);
						
						// The uuid fills must run after the columns exist and before the unique
						// uuid indexes. Until they run, every existing row holds the default 0,
						// and those duplicates would make index creation fail.
						UpdateEmptyUUIDColumnInLocationTable(db);
						UpdateEmptyUUIDColumnInJobTable(db);
						UpdateEmptyUUIDColumnInScanTable(db);
						
						db.execSQL("CREATE UNIQUE INDEX scan_ID_IDX ON scan (_id)");
						db.execSQL("CREATE UNIQUE INDEX scan_UUID_IDX ON scan (uuid)");
						db.execSQL("CREATE UNIQUE INDEX "+ JobContract.JobTable.TABLE_NAME +
								"__ID_IDX"
								+ " ON "+ JobContract.JobTable.TABLE_NAME+" ("+ JobContract.JobTable._ID+")");
						db.execSQL("CREATE UNIQUE INDEX "+JobContract.JobTable.TABLE_NAME +
								"_UUID_IDX"+ " ON "+ JobContract.JobTable.TABLE_NAME+
								" ("+ JobContract.JobTable.UUID+")");
						db.execSQL("CREATE UNIQUE INDEX "
								+ LocationContract.LocationTable.TABLE_NAME +
								"__ID_IDX"
								+ " ON "+ LocationContract.LocationTable.TABLE_NAME
								+" ("+ LocationContract.LocationTable._ID+")");
						db.execSQL("CREATE UNIQUE INDEX "
								+ LocationContract.LocationTable.TABLE_NAME +
								"__UUDID_IDX"
								+ " ON "+ LocationContract.LocationTable.TABLE_NAME
								+" ("+ LocationContract.LocationTable.UUID+")");
					} catch (Exception ex)
					{
						Log.e("Error Upgrading DB",ex.getMessage());
						throw ex;
					}
					break;
				}

				case 3: {
					Log.i("Database Version", Integer.toString(iDBVer));
					try {
						// The magiccode table starts empty; no rows are carried into it.
						db.execSQL(SQL_V3_CREATE_MAGICCODE_TABLE);
	
					} catch (Exception ex)
					{
						Log.e("Error Upgrading DB",ex.getMessage());
						throw ex;
					}
					break;
				}
				case 4: {
					Log.i("Database Version", Integer.toString(iDBVer));
					try {
						// Each ADD COLUMN fails if the column already exists, so this step must
						// run only on a database that has not yet reached version 4.
						db.execSQL(SQL_V4_INSERT_MOISTURE_OFFSET_COLUMN_IN_SCAN_TABLE);
						db.execSQL(SQL_V4_INSERT_MOISTURE_SLOPE_COLUMN_IN_SCAN_TABLE);
						db.execSQL(SQL_V4_INSERT_MOISTURE_MIN_COLUMN_IN_SCAN_TABLE);
						db.execSQL(SQL_V4_INSERT_MOISTURE_MAX_COLUMN_IN_SCAN_TABLE);
	
					} catch (Exception ex)
					{
						Log.e("Error Upgrading DB",ex.getMessage());
						throw ex;
					}
					break;
				}
				case 5: {
					Log.i("Database Version", Integer.toString(iDBVer));
					try {
						db.execSQL(SQL_V5_INSERT_MOISTURE_DELTA_COLUMN_IN_SCAN_TABLE);
						db.execSQL(SQL_V5_INSERT_BATTERY_VOLT_COLUMN_IN_SCAN_TABLE);
	
					} catch (Exception ex)
					{
						Log.e("Error Upgrading DB",ex.getMessage());
						throw ex;
					}
					break;
				}
				// A version number with no case is stepped over without changes.
				default: {
					break;
				}
			}
		}

	}

	/**
	 * On downgrade.
	 *
	 * @param db
	 *            the db
	 * @param oldVersion
	 *            the old version
	 * @param newVersion
	 *            the new version
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade reuses the upgrade loop, which starts above oldVersion. For example, old 5
		// and new 3 start the loop at 6, and 6 <= 3 is false, so no statement runs and only the
		// stored version is lowered.
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Converts a date to the seconds since the epoch stored in the database.
	 *
	 * @param d
	 *            the date
	 * @return the seconds since the epoch
	 */
	public static long toDBdate(Date d) {
		// Integer division drops the milliseconds: a Date at 1,500,999 ms is stored as 1500. A
		// null date throws a NullPointerException.
		return (d.getTime() / 1000);

	}

	/**
	 * Converts the seconds since the epoch stored in the database to a date.
	 */
	public Date fromDBdate(long seconds) {
		// This multiplies back to milliseconds, so 1500 becomes 1,500,000 ms; any sub-second part
		// lost by toDBdate stays lost.
		return new Date(seconds * 1000);
	}

    /**
     * Gives each scan row whose uuid is still 0 a random UUID string, issuing one update per row
     * and keyed by _id.
     */
    private void UpdateEmptyUUIDColumnInScanTable(SQLiteDatabase db)
    {
	    Cursor c = null;
	    try {
	
	
	        // How you want the results sorted in the resulting Cursor
	        String sortOrder ="";
	        // The selection uuid=0 matches only the rows that still hold the column default of 0.
	        String selection ="uuid"+"="+0;
	        // The argument array is empty because the selection and where clauses put their values
	        // directly into the SQL.
	        String[] selectionArgs = new String[] { };
	        String[] projection = new String[]{
	                "_id",
	
	        };
			c = db.query("scan", projection, selection, selectionArgs, null, null, sortOrder);
	        if (c.moveToFirst()) {
	
	            do {
	                long scanID  = c.getLong(c.getColumnIndexOrThrow("_id"));
	                ContentValues values = new ContentValues();
	                // The key "UUID" reaches the uuid column because SQLite matches column names
	                // case-insensitively.
	                values.put("UUID",UUID.randomUUID().toString());
	
	                String whereclause = "_id"+"="+String.valueOf(scanID);
	                db.update("scan",values,whereclause,selectionArgs);
	            }
	            while (c.moveToNext());
	        }
	        // Closing here and again in catch and finally does no harm, because each later close
	        // first checks isClosed.
	        c.close();
	
	    } catch (Exception ex)
	    {
	        // A failure stops the fill part-way and is rethrown, so the upgrade that called it
	        // fails too.
	        if (c != null && c.isClosed() == false) {
	            c.close();
	        }
	        throw ex;
	
	
	    } finally {
	        if (c != null && c.isClosed() == false) {
	            c.close();
	        }
	    }
    }
    /**
     * Runs the same fill as the scan method on the Jobs table through its contract constants. It
     * is static, so it can be called without a helper instance.
     */
    public static void UpdateEmptyUUIDColumnInJobTable(SQLiteDatabase db)
    {
	    Cursor c = null;
	
	    // How you want the results sorted in the resulting Cursor
	    String sortOrder ="";
	
	    String selection =JobContract.JobTable.UUID+"="+0;
	    String[] selectionArgs = new String[] { };
	    String[] projection =new String[]{
	            JobContract.JobTable._ID,
	
	    };
	    try {
			c = db.query(JobContract.JobTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	        if (c.moveToFirst()) {
	
	            do {
	                long jobID  = c.getLong(c.getColumnIndexOrThrow(JobContract.JobTable._ID));
	                ContentValues values = new ContentValues();
	                values.put("UUID",UUID.randomUUID().toString());
	
	                String whereclause = JobContract.JobTable._ID+"="+String.valueOf(jobID);
	                // Only uuid changes, so the _id values the cursor still has to visit stay
	                // valid while the loop updates rows.
	                db.update(JobContract.JobTable.TABLE_NAME,values,whereclause,selectionArgs);
	            }
	            while (c.moveToNext());
	        }
	        c.close();
	
	    } catch (Exception ex) {
	        if (c != null && c.isClosed() == false) {
	            c.close();
	        }
	        throw ex;
	
	
	    } finally {
	        if (c != null && c.isClosed() == false) {
	            c.close();
	        }
	    }
	
    }

    /**
     * Runs the same fill on the location table. It runs first in the version 2 step, before the
     * Jobs and scan fills.
     */
    public static void UpdateEmptyUUIDColumnInLocationTable(SQLiteDatabase db)
    {
	    Cursor c = null;
	
	    // How you want the results sorted in the resulting Cursor
	    String sortOrder ="";
	
	    String selection =LocationContract.LocationTable.UUID+"="+0;
	    String[] selectionArgs = new String[] { };
	    String[] projection = new String[]{
	            LocationContract.LocationTable._ID,
	
	    };
	    try {
			c = db.query(LocationContract.LocationTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	        if (c.moveToFirst()) {
	
	            do {
	                long locID  = c.getLong(c.getColumnIndexOrThrow(LocationContract.LocationTable._ID));
	                ContentValues values = new ContentValues();
	                values.put("UUID",UUID.randomUUID().toString());
	
	                String whereclause = LocationContract.LocationTable._ID+"="+String.valueOf(locID);
	                // Each row gets its own UUID.randomUUID value, so the location uuid index
	                // built afterwards sees distinct values.
	                db.update(LocationContract.LocationTable.TABLE_NAME,values,whereclause,selectionArgs);
	            }
	            while (c.moveToNext());
	        }
	        c.close();
	
	    } catch (Exception ex) {
	        if (c != null && c.isClosed() == false) {
	            c.close();
	        }
	        throw ex;
	
	
	    } finally {
	        if (c != null && c.isClosed() == false) {
	            c.close();
	        }
	    }
    }
}
