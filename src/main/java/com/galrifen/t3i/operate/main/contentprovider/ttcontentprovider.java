/*
 * Exposes five SQLite tables (Jobs, scan, scanData, location and magiccode) through content URIs
 * under one authority. Each table path also has a numeric row form, and the static UriMatcher maps
 * both forms to the integer codes that every operation switches on. A query picks its table from
 * the URI path text and checks the requested columns against a per-table list. It then adds an _id
 * filter for row URIs; scan queries read scan joined to scanData. Insert, delete and update write
 * through the helper's writable database and then call notifyChange on the URI passed in, which
 * pairs with the notification URI that query sets on its cursors.
 */
package com.galrifen.t3i.operate.main.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.galrifen.t3i.operate.main.database.DatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

public class ttcontentprovider extends ContentProvider {

	// database
	private DatabaseHelper database;

	// Used for the UriMacher
	public static final int JOBS = 1;
	/**
	 * Odd codes stand for a whole table and even codes for one row of it; each code must stay
	 * unique, since all four operations switch on these values.
	 */
	public static final int JOB_ID = 2;
	public static final int SCANS = 3;
	public static final int SCAN_ID = 4;
	public static final int SCANDATAS = 5;
	public static final int SCANDATA_ID = 6;
	public static final int LOCATIONS = 7;
	public static final int LOCATION_ID = 8;
	public static final int MAGICCODES = 9;
	public static final int MAGICCODE_ID = 10;

	public static final String AUTHORITY = "com.galrifen.t3i.operate.main.contentprovider.ttcontentprovider";

	public static final String JOB_PATH = "job";
	public static final String SCAN_PATH = "scan";
	public static final String SCANDATA_PATH = "scandata";
	public static final String LOCATION_PATH = "location";
	public static final String MAGICCODE_PATH = "magiccode";
	/**
	 * Base URIs for each table; insert appends the new row id to these, e.g. JOB_CONTENT_URI +
	 * "/12".
	 */
	public static final Uri JOB_CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + JOB_PATH);
	public static final Uri SCAN_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + SCAN_PATH);
	public static final Uri SCANDATA_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + SCANDATA_PATH);
	public static final Uri LOCATION_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + LOCATION_PATH);
	public static final Uri MAGICCODE_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + MAGICCODE_PATH);

	/**
	 * MIME strings built on the platform's cursor bases, e.g. vnd.android.cursor.dir/jobs for a
	 * set of rows and vnd.android.cursor.item/job for one row.
	 */
	public static final String JOB_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/jobs";
	public static final String JOB_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/job";
	public static final String SCAN_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/scans";
	public static final String SCAN_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/scan";
	public static final String SCANDATA_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/scandatas";
	public static final String SCANDATA_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/scandata";
	public static final String LOCATION_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/locations";
	public static final String LOCATION_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/location";
	public static final String MAGICCODE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/magiccodes";
	public static final String MAGICCODE_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/magiccode";

	/**
	 * Returns NO_MATCH for any URI not registered in the static block, and each operation turns
	 * that into an IllegalArgumentException.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, JOB_PATH, JOBS);
		// The # wildcard matches only a numeric segment, so the row ids reaching the _id filters
		// below are digits.
		sURIMatcher.addURI(AUTHORITY, JOB_PATH + "/#", JOB_ID);
		sURIMatcher.addURI(AUTHORITY, SCAN_PATH, SCANS);
		sURIMatcher.addURI(AUTHORITY, SCAN_PATH + "/#", SCAN_ID);
		sURIMatcher.addURI(AUTHORITY, SCANDATA_PATH, SCANDATAS);
		sURIMatcher.addURI(AUTHORITY, SCANDATA_PATH + "/#", SCANDATA_ID);
		sURIMatcher.addURI(AUTHORITY, LOCATION_PATH, LOCATIONS);
		sURIMatcher.addURI(AUTHORITY, LOCATION_PATH + "/#", LOCATION_ID);
		sURIMatcher.addURI(AUTHORITY, MAGICCODE_PATH, MAGICCODES);
		sURIMatcher.addURI(AUTHORITY, MAGICCODE_PATH + "/#", MAGICCODE_ID);
	}

	@Override
	public boolean onCreate() {
		// The helper is created once and kept in the field; every operation asks it for a writable
		// database.
		database = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Uisng SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		String path = uri.getPath();
		// strip the slashes and a trailing row id to get the table path
		String tablePath = path.replaceAll("/\\d*", "");

		// pick the table and validate the projection for it
		if (tablePath.compareTo("job") == 0) {

			checkJobColumns(projection);
			queryBuilder.setTables("Jobs");

		}

		if (tablePath.compareTo("scan") == 0) {

			checkScanColumns(projection);
			// Each scan row is joined with its scanData rows on _id=scan_id; a scan with no
			// scanData row still appears, with null scanData columns.
			String left_join = "scan LEFT OUTER JOIN scanData ON (_id=scan_id)";

			queryBuilder.setTables(left_join);

		}

		if (tablePath.compareTo("location") == 0) {

			checkLocationColumns(projection);
			queryBuilder.setTables("location");
		}

		if (tablePath.compareTo("scandata") == 0) {

			checkScanDataColumns(projection);
			queryBuilder.setTables("scanData");
		}

		if (tablePath.compareTo("magiccode") == 0) {

			checkMagicCodeColumns(projection);
			queryBuilder.setTables("magiccode");
		}

		// The matcher only decides whether to filter by row id, because the table was already
		// chosen from the path text.
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {

		case JOBS:
			break;
		case JOB_ID:
			String key = uri.getLastPathSegment();
			// The builder ANDs this with the caller's selection, so /job/7 with selection status=?
			// reads rows where _id=7 and status matches.
			String where = "_id=" + key;
			queryBuilder.appendWhere(where);
			break;
		case SCANS:
			break;
		case SCAN_ID:
			key = uri.getLastPathSegment();
			where = "_id=" + key;
			queryBuilder.appendWhere(where);
			break;
		case SCANDATAS:
			break;
		case SCANDATA_ID:
			key = uri.getLastPathSegment();
			where = "_id=" + key;
			queryBuilder.appendWhere(where);
			break;
		case LOCATIONS:
			break;
		case LOCATION_ID:
			key = uri.getLastPathSegment();
			where = "_id=" + key;
			queryBuilder.appendWhere(where);
			break;
		case MAGICCODES:
			break;
		case MAGICCODE_ID:
			key = uri.getLastPathSegment();
			where = "_id=" + key;
			queryBuilder.appendWhere(where);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		SQLiteDatabase db = database.getWritableDatabase();

		// No GROUP BY or HAVING is applied, and sortOrder passes through unchanged; a null
		// sortOrder leaves the database's default order.
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);

		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Only collection URIs are accepted here; a row URI such as /job/3 reaches the default
		// case and throws.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		Uri result_uri = Uri.EMPTY;
		long id = 0;

		switch (uriType) {
		case JOBS:
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that id is
			// appended to the base URI as it is, e.g. /job/15.
			id = sqlDB.insert("Jobs", null, values);
			result_uri = Uri.parse(JOB_CONTENT_URI + "/" + id);
			break;
		case SCANS:
			id = sqlDB.insert("scan", null, values);
			result_uri = Uri.parse(SCAN_CONTENT_URI + "/" + id);
			break;
		case SCANDATAS:
			id = sqlDB.insert("scanData", null, values);
			result_uri = Uri.parse(SCANDATA_CONTENT_URI + "/" + id);
			break;
		case LOCATIONS:
			id = sqlDB.insert("location", null, values);
			result_uri = Uri.parse(LOCATION_CONTENT_URI + "/" + id);
			break;
		case MAGICCODES:
			id = sqlDB.insert("magiccode", null, values);
			result_uri = Uri.parse(MAGICCODE_CONTENT_URI + "/" + id);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Observers are notified on the collection URI that was passed in, not on the new row's
		// URI.
		getContext().getContentResolver().notifyChange(uri, null);
		return result_uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		// Read before the switch for every URI, but only the row cases use it.
		String id = uri.getLastPathSegment();

		switch (uriType) {
		case JOBS:
			// A null selection deletes every row of Jobs, because SQLiteDatabase.delete treats a
			// null where clause that way.
			rowsDeleted = sqlDB.delete("Jobs", selection, selectionArgs);
			break;
		case JOB_ID:
			if (TextUtils.isEmpty(selection)) {
				// With no caller selection, the row id alone is the condition.
				rowsDeleted = sqlDB.delete("Jobs", "_id=" + id, null);
			} else {
				// Otherwise the id is ANDed with the caller's clause, e.g. "_id=7 and status=?".
				// The id carries no placeholder, so selectionArgs fill only the caller's own
				// placeholders.
				rowsDeleted = sqlDB.delete("Jobs", "_id=" + id + " and "
						+ selection, selectionArgs);
			}
			break;
		case SCANS:
			rowsDeleted = sqlDB.delete("scan", selection, selectionArgs);
			break;
		case SCAN_ID:
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("scan", "_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete("scan", "_id=" + id + " and "
						+ selection, selectionArgs);
			}
			break;
		case SCANDATAS:
			rowsDeleted = sqlDB.delete("scanData", selection, selectionArgs);
			break;
		case SCANDATA_ID:

			break;
		case LOCATIONS:
			rowsDeleted = sqlDB.delete("location", selection, selectionArgs);
			break;
		case LOCATION_ID:
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("location", "_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"location",
						"_id=" + id + " and " + selection,
						selectionArgs);
			}
			break;
		case MAGICCODES:
			rowsDeleted = sqlDB.delete("magiccode", selection, selectionArgs);
			break;
		case MAGICCODE_ID:
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("magiccode", "_id=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete(
						"magiccode",
						"_id=" + id + " and " + selection,
						selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers are notified even when rowsDeleted is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		// Only the Jobs, scan, location and magiccode collection URIs are handled; row URIs and
		// scandata URIs fall to default and throw, so a caller must pass its own selection to
		// target one row.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case JOBS:
			rowsUpdated = sqlDB.update("Jobs", values, selection, selectionArgs);
			break;
		case SCANS:
			rowsUpdated = sqlDB.update("scan", values, selection, selectionArgs);
			break;
		case LOCATIONS:
			rowsUpdated = sqlDB.update("location", values, selection, selectionArgs);
			break;
		case MAGICCODES:
			rowsUpdated = sqlDB.update("magiccode", values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers are notified for the given URI even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * Throws if the projection names any column outside this list. Duplicate names collapse in the
	 * sets, so {"_id","_id"} passes.
	 */
	private synchronized void checkJobColumns(String[] projection) {

		String[] available = { "buildingCategory",
				"customerName",
				"dateTime",
				"flags",
				"jobType",
				"location_id",
				"number",
				"operatorId",
				"uuid",
				"status",
				"_id" };

		// A null projection skips the check, and the query then returns all columns of the tables
		// set.
		if (projection != null) {

			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));

			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}

	}

	/**
	 * The list holds scan columns plus data from scanData, matching the join that query uses for
	 * scan paths. Matching is case-sensitive through the HashSet.
	 */
	private synchronized void checkScanColumns(String[] projection) {

		String[] available = { "compass",
				"damageVisible",
				"dateTime",
				"deviceFirmwareVersion",
				"deviceSerialNumber",
				"flags",
				"floor",
				"gainSetting",
				"howPositioned",
				"howUsed",
				"job_id",
				"logNumber",
				"notes",
				"room",
				"scanArea",
				"sensorId",
				"_id",
				"uuid",
				"status",
				"moistureoffset",
				"moistureslope",
				"moisturedelta",
				"moisturemin",
				"moisturemax",
				"batteryvolt",
				"data" };

		if (projection != null) {

			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}

	}

	/**
	 * Checks projections for scandata paths; only data, scan_id and _id are allowed.
	 */
	private synchronized void checkScanDataColumns(String[] projection) {

		String[] available = { "data",
				"scan_id",
				"_id" };

		if (projection != null) {

			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}

	}

	/**
	 * Checks projections for location paths against its four columns; a null projection passes.
	 */
	private synchronized void checkLocationColumns(String[] projection) {

		String[] available = { "address",
				"uuid",
				"status",
				"_id" };

		if (projection != null) {

			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}

	}

	/**
	 * Names here are lower case and matching is case-sensitive, so deviceSerialNumber, the
	 * spelling the scan list uses, would be rejected for magiccode.
	 */
	private synchronized void checkMagicCodeColumns(String[] projection) {

		String[] available = { "deviceserialnumber",
				"code",
				"codeexpiry",
				"description",
				"_id",
				"msgid" };

		if (projection != null) {

			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}

	}

}
