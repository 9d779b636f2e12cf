/*
 * Wraps the app's content provider in static helpers that read, insert, delete and change the sync
 * status of locations, jobs, scans, scan data blobs and magic codes. Each helper builds its cursor
 * rows into Location, Job, Scan, ScanData or MagicCode objects. Every call goes through the
 * resolver of MyApplication's context and one of the ttcontentprovider URIs, so no state carries
 * between calls except the shared date format used for magic code expiry. Records form a chain: a
 * location owns jobs through location_id, a job owns scans through job_id, and a scan owns scan
 * data rows through scan_id. New locations, jobs and scans are inserted as NOTSENT, the update
 * methods mark them SENT by uuid, and resetScanSyncStatus walks the chain upward to mark parents
 * NOTSENT again.
 */
package com.galrifen.t3i.operate.main.contentprovider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galrifen.t3i.operate.main.MyApplication;
import com.galrifen.t3i.operate.main.database.Job;
import com.galrifen.t3i.operate.main.database.Location;
import com.galrifen.t3i.operate.main.database.LocationContract;
import com.galrifen.t3i.operate.main.database.MagicCode;
import com.galrifen.t3i.operate.main.database.MagicCodeContract;
import com.galrifen.t3i.operate.main.database.Scan;
import com.galrifen.t3i.operate.main.database.ScanData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds only static members, so callers use it without making an instance, and every member
 * reaches the provider on its own.
 */
public class ttcontentproviderhelper {

    /**
     * Parses the codeexpiry column as a year-month-day string. GetMagicCodes sets its time zone to
     * UTC before each parse, so each expiry Date it yields is midnight UTC of the stored day.
     */
    public static SimpleDateFormat magiccodeDateFormat =  new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Deletes the magic code row whose _id matches and reports true when the provider says at
     * least one row went. A zero count gives false, and so does any exception, whose message is
     * logged first.
     */
    public static boolean DeleteMagicCode(long magiccode_id) {
        boolean res = false;
        try {
            if (MyApplication.getContext().getContentResolver().delete(
                    ttcontentprovider.MAGICCODE_CONTENT_URI,
                    "_id = " + magiccode_id, null) > 0) {
                res = true;
            }
        } catch (Exception ex) {
            Log.e("Content Provider - delete magic code", ex.getMessage());
        }
        return res;
    }

    /**
     * Deletes the scan row and then every scan data row carrying its scan_id. It returns true only
     * when both deletes removed something. Any exception is swallowed and the result stays false.
     */
    public static boolean DeleteScan(long scan_id) {
        boolean res = false;
        try {
            boolean s1 = MyApplication.getContext().getContentResolver().delete(
                    ttcontentprovider.SCAN_CONTENT_URI,
                    "_id=" + scan_id, null) > 0;
            // The scan data delete runs even when the scan delete removed nothing, because both
            // counts are taken before they are combined.
            boolean s2 = MyApplication.getContext().getContentResolver().delete(
                    ttcontentprovider.SCANDATA_CONTENT_URI,
                    "scan_id=" + scan_id, null) > 0;
            // A scan that has no stored data rows gives false here, even though its own row was
            // removed.
            res = s1 & s2;
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Returns every scan data row for the given scan as ScanData objects, or an empty list when
     * none match. If a read throws partway, the list holds only the rows added before the failure.
     */
    public static List<ScanData> GetScanData(long scan_id) {
        ScanData sd;
        Cursor c = null;
        List<ScanData> ScanDataList = new ArrayList<ScanData>();
        try {
            String [] projection = {"scan_id", "data"};
            // Every matching row shares the one scan_id, so this sort does not rank those rows
            // against each other.
            String sortOrder = "scan_id DESC";
            String selection = "scan_id=" + scan_id;
            // An empty argument array fits the selection, because the id is already written into
            // the string.
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.SCANDATA_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            // moveToFirst is false on an empty cursor, so the do-while body runs only when at
            // least one row exists and never reads a missing row.
            if (c.moveToFirst()) {
                do {
                    long scanId = c.getLong(c.getColumnIndexOrThrow("scan_id"));
                    byte[] data = c.getBlob(c.getColumnIndexOrThrow("data"));
                    sd = new ScanData(scanId, data);
                    ScanDataList.add(sd);
                }
                while (c.moveToNext());
            }
            // The cursor is closed here on the normal path. The isClosed guards in catch and
            // finally make the later close calls harmless, so the cursor ends closed whether the
            // loop finishes or throws.
            c.close();
        } catch (Exception e) {
            // If query returns null, the first call on c throws and lands here, and the caller
            // gets an empty list.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return ScanDataList;
    }

    /**
     * Loads the scan with the given _id, using the same column-by-column mapping as GetScans, and
     * returns the first row read. When the query succeeds but finds no row, it hands back a Scan
     * built by the no-argument constructor instead of null.
     */
    public static Scan GetScan(long scan_id) {
        Scan s;
        Cursor c = null;
        List<Scan> ScanList = new ArrayList<Scan>();
        try {
            // Columns are found by name through getColumnIndexOrThrow, so the order of this list
            // does not need to match the reads. A name missing from the cursor raises
            // IllegalArgumentException, which the catch below swallows.
            String [] projection = {"_id",
                    "uuid",
                    "job_id",
                    "dateTime",
                    "deviceSerialNumber",
                    "deviceFirmwareVersion",
                    "logNumber",
                    "scanArea",
                    "floor",
                    "room",
                    "compass",
                    "damageVisible",
                    "notes",
                    "gainSetting",
                    "sensorId",
                    "howUsed",
                    "howPositioned",
                    "flags",
                    "status",
                    "moistureoffset",
                    "moistureslope",
                    "moisturemin",
                    "moisturemax",
                    "moisturedelta",
                    "batteryvolt",
                    "data"};
            String sortOrder = "dateTime DESC";
            String selection = "_id=" + scan_id;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.SCAN_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                do {
                    long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    long jobId = c.getLong(c.getColumnIndexOrThrow("job_id"));
                    long dateTime = c.getLong(c.getColumnIndexOrThrow("dateTime"));
                    String deviceSerialNumber = c.getString(c.getColumnIndexOrThrow("deviceSerialNumber"));
                    String deviceFirmwareVersion = c.getString(c.getColumnIndexOrThrow("deviceFirmwareVersion"));
                    int logNumber = c.getInt(c.getColumnIndexOrThrow("logNumber"));
                    String scanArea = c.getString(c.getColumnIndexOrThrow("scanArea"));
                    String floor = c.getString(c.getColumnIndexOrThrow("floor"));
                    String room = c.getString(c.getColumnIndexOrThrow("room"));
                    String compass = c.getString(c.getColumnIndexOrThrow("compass"));
                    // damageVisible is stored as an integer, and any value above zero reads as
                    // true. So 1 gives true, while 0 or a negative number gives false.
                    boolean damageVisible = c.getInt(c.getColumnIndexOrThrow("damageVisible")) > 0;
                    String notes = c.getString(c.getColumnIndexOrThrow("notes"));
                    int gainSetting = c.getInt(c.getColumnIndexOrThrow("gainSetting"));
                    int sensorId = c.getInt(c.getColumnIndexOrThrow("sensorId"));
                    String how_used = c.getString(c.getColumnIndexOrThrow("howUsed"));
                    String how_positioned = c.getString(c.getColumnIndexOrThrow("howPositioned"));
                    int flags = c.getInt(c.getColumnIndexOrThrow("flags"));
                    int status = c.getInt(c.getColumnIndexOrThrow("status"));
                    // getFloat returns a primitive, which is boxed into Float here, so these
                    // locals are never null.
                    Float directmoistoffset = c.getFloat(c.getColumnIndexOrThrow("moistureoffset"));
                    Float directmoistslope = c.getFloat(c.getColumnIndexOrThrow("moistureslope"));
                    // delta is read before min and max because the Scan constructor takes offset,
                    // slope and delta, then min and max. AddScan writes them in another order,
                    // which is harmless because column names, not positions, tie the values
                    // together.
                    Float directmoistdelta = c.getFloat(c.getColumnIndexOrThrow("moisturedelta"));
                    int directmoistmin = c.getInt(c.getColumnIndexOrThrow("moisturemin"));
                    int directmoistmax = c.getInt(c.getColumnIndexOrThrow("moisturemax"));
                    float batteryvolt = c.getFloat(c.getColumnIndexOrThrow("batteryvolt"));
                    // The data blob is read back here, but AddScan does not write this column.
                    byte[] data = c.getBlob(c.getColumnIndexOrThrow("data"));

                    s = new Scan(Id, uuid, jobId, dateTime, deviceSerialNumber, deviceFirmwareVersion, logNumber,
                            scanArea, floor, room, compass, damageVisible, notes, gainSetting, sensorId,
                            how_used, how_positioned, flags, status, directmoistoffset, directmoistslope, directmoistdelta,
                            directmoistmin, directmoistmax, batteryvolt, data);

                    ScanList.add(s);
                }
                while (c.moveToNext());
                // The cursor is closed as soon as the rows are copied. The guards in finally skip
                // a second close.
                c.close();
            }

            // This check is reached only without an exception. An empty list means no scan has
            // this _id, so an empty Scan is returned in its place.
            if(ScanList.size() ==0){
                return new Scan();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        // The dateTime descending sort decides which row sits at index 0 if more than one matched
        // the id.
        return ScanList.get(0);
    }

    /**
     * Collects the magic codes whose deviceserialnumber starts with the given text and parses each
     * expiry string into a Date. The pattern is SerialNumber followed by %, so an input of AB
     * matches AB and AB123, and an empty input matches every non-null serial number. A row whose
     * expiry fails to parse ends the loop, leaving the earlier rows in the list and dropping the
     * rest.
     */
    public static List<MagicCode> GetMagicCodes(String SerialNumber) {
        MagicCode mc;
        Cursor c = null;
        List<MagicCode> MCList = new ArrayList<MagicCode>();
        try {
            // The contract supplies the projection, so the reads below depend on it naming _id,
            // description, deviceserialnumber, code, codeexpiry and msgid.
            String [] projection = MagicCodeContract.MagicCodeTable.Columns;
            // An empty sort order leaves the row order to the provider.
            String sortOrder = "";
            // prefix match on the device serial number
            String selection = "deviceserialnumber LIKE ?";
            // The serial number travels as a bound argument, so its characters are not read as
            // SQL. Any % or _ inside it still acts as a LIKE wildcard.
            String[] selectionArgs = {SerialNumber + "%"};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.MAGICCODE_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                do {
                    long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    String description = c.getString(c.getColumnIndexOrThrow("description"));
                    String serialnumber = c.getString(c.getColumnIndexOrThrow("deviceserialnumber"));
                    String code = c.getString(c.getColumnIndexOrThrow("code"));
                    // The zone is set before each parse, so the expiry is read as UTC whatever the
                    // device's zone is.
                    magiccodeDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // parse reads a year-month-day prefix and throws on text that does not match,
                    // and on a null column value. The catch below swallows either failure.
                    Date codeexpiry = magiccodeDateFormat.parse(c.getString(c.getColumnIndexOrThrow("codeexpiry")));
                    long msgid = c.getLong(c.getColumnIndexOrThrow("msgid"));

                    // The constructor takes the serial number before the description, which is the
                    // reverse of the order in which they were read.
                    mc = new MagicCode(Id, serialnumber, description, code, codeexpiry, msgid);
                    MCList.add(mc);
                }
                while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return MCList;
    }

    /**
     * Returns every location row as Location objects, sorted by address text in descending order.
     * It passes an empty selection to ask for no filter.
     */
    public static List<Location> GetAddresses(){
        Location l;
        Cursor c = null;
        List<Location> LocationList = new ArrayList<Location>();
        try {
            String [] projection = LocationContract.LocationTable.Columns;
            String sortOrder = "address DESC";
            String selection = "";
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.LOCATION_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            // A read that throws partway leaves the rows gathered so far. The caller cannot tell
            // that list apart from a complete one.
            if (c.moveToFirst()) {
                do {
                    long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    String address = c.getString(c.getColumnIndexOrThrow("address"));
                    int status = c.getInt(c.getColumnIndexOrThrow("status"));

                    l = new Location(Id, uuid, address, status);
                    LocationList.add(l);
                }
                while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return LocationList;
    }

    /**
     * Lists the jobs of one location, newest dateTime first. The list is empty when the location
     * has none or the query fails before the first row.
     */
    public static List<Job> GetJobs(long location_id) {
        Job j;
        Cursor c = null;
        List<Job> JobList = new ArrayList<Job>();
        try {
            String [] projection = {"_id",
                    "uuid",
                    "location_id",
                    "dateTime",
                    "number",
                    "customerName",
                    "operatorId",
                    "buildingCategory",
                    "jobType",
                    "flags",
                    "status"};
            String sortOrder = "dateTime DESC";
            // The location id is written into the selection as a number, so location 12 gives the
            // filter location_id=12.
            String selection = "location_id=" + location_id;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.JOB_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                do {
                    long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    long locationId = c.getLong(c.getColumnIndexOrThrow("location_id"));
                    int dateTime = c.getInt(c.getColumnIndexOrThrow("dateTime"));
                    String number = c.getString(c.getColumnIndexOrThrow("number"));
                    String customerName = c.getString(c.getColumnIndexOrThrow("customerName"));
                    String operatorId = c.getString(c.getColumnIndexOrThrow("operatorId"));
                    String buildingCategory = c.getString(c.getColumnIndexOrThrow("buildingCategory"));
                    String job_type = c.getString(c.getColumnIndexOrThrow("jobType"));
                    int flags = c.getInt(c.getColumnIndexOrThrow("flags"));
                    int status = c.getInt(c.getColumnIndexOrThrow("status"));

                    // The arguments follow the Job constructor's order, with status last after
                    // flags.
                    j = new Job(Id, uuid, locationId, dateTime, number, customerName, operatorId, buildingCategory,
                            job_type, flags, status);
                    JobList.add(j);
                }
                while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return JobList;
    }

    /**
     * Returns all scans of one job, newest dateTime first, mapping each row the same way GetScan
     * does. Unlike GetScan, an empty result is an empty list, not a placeholder Scan.
     */
    public static List<Scan> GetScans(long job_id){
        Scan s;
        Cursor c = null;
        List<Scan> ScanList = new ArrayList<Scan>();
        try {
            String [] projection = {"_id",
                    "uuid",
                    "job_id",
                    "dateTime",
                    "deviceSerialNumber",
                    "deviceFirmwareVersion",
                    "logNumber",
                    "scanArea",
                    "floor",
                    "room",
                    "compass",
                    "damageVisible",
                    "notes",
                    "gainSetting",
                    "sensorId",
                    "howUsed",
                    "howPositioned",
                    "flags",
                    "status",
                    "moistureoffset",
                    "moistureslope",
                    "moisturedelta",
                    "moisturemin",
                    "moisturemax",
                    "batteryvolt",
                    "data"};
            String sortOrder = "dateTime DESC";
            // The job id is written into the filter directly, so job 7 gives job_id=7 and selects
            // only that job's scans.
            String selection = "job_id=" + job_id;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.SCAN_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                do {
                    long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    long jobId = c.getLong(c.getColumnIndexOrThrow("job_id"));
                    long dateTime = c.getLong(c.getColumnIndexOrThrow("dateTime"));
                    String deviceSerialNumber = c.getString(c.getColumnIndexOrThrow("deviceSerialNumber"));
                    String deviceFirmwareVersion = c.getString(c.getColumnIndexOrThrow("deviceFirmwareVersion"));
                    int logNumber = c.getInt(c.getColumnIndexOrThrow("logNumber"));
                    String scanArea = c.getString(c.getColumnIndexOrThrow("scanArea"));
                    String floor = c.getString(c.getColumnIndexOrThrow("floor"));
                    String room = c.getString(c.getColumnIndexOrThrow("room"));
                    String compass = c.getString(c.getColumnIndexOrThrow("compass"));
                    boolean damageVisible = c.getInt(c.getColumnIndexOrThrow("damageVisible")) > 0;
                    String notes = c.getString(c.getColumnIndexOrThrow("notes"));
                    int gainSetting = c.getInt(c.getColumnIndexOrThrow("gainSetting"));
                    int sensorId = c.getInt(c.getColumnIndexOrThrow("sensorId"));
                    String how_used = c.getString(c.getColumnIndexOrThrow("howUsed"));
                    String how_positioned = c.getString(c.getColumnIndexOrThrow("howPositioned"));
                    int flags = c.getInt(c.getColumnIndexOrThrow("flags"));
                    int status = c.getInt(c.getColumnIndexOrThrow("status"));
                    Float directmoistoffset = c.getFloat(c.getColumnIndexOrThrow("moistureoffset"));
                    Float directmoistslope = c.getFloat(c.getColumnIndexOrThrow("moistureslope"));
                    Float directmoistdelta = c.getFloat(c.getColumnIndexOrThrow("moisturedelta"));
                    int directmoithmin = c.getInt(c.getColumnIndexOrThrow("moisturemin"));
                    int directmoistmax = c.getInt(c.getColumnIndexOrThrow("moisturemax"));
                    Float batteryvolt = c.getFloat(c.getColumnIndexOrThrow("batteryvolt"));
                    byte[] data = c.getBlob(c.getColumnIndexOrThrow("data"));

                    // The moisture values reach the constructor in the order offset, slope, delta,
                    // min, max, whatever order the projection lists them in.
                    s = new Scan(Id, uuid, jobId, dateTime, deviceSerialNumber, deviceFirmwareVersion, logNumber,
                            scanArea, floor, room, compass, damageVisible, notes, gainSetting, sensorId,
                            how_used, how_positioned, flags, status, directmoistoffset, directmoistslope, directmoistdelta,
                            directmoithmin, directmoistmax, batteryvolt, data);

                    ScanList.add(s);
                }
                while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return ScanList;
    }

    //insert methods
    public static Long AddMagicCode(String deviceserialnumber, String description, String code, String codeexpiry, Long msgId) {
        // AddMagicCode inserts one magic code and stores the expiry as the caller's string. That
        // string must use the yyyy-MM-dd form, because GetMagicCodes parses it that way. The id
        // returned is parsed from the last path segment of the URI the provider returns.
        ContentValues values = new ContentValues();
        values.clear();
        values.put("deviceserialnumber", deviceserialnumber);
        values.put("description", description);
        values.put("code", code);
        values.put("codeexpiry", codeexpiry);
        // A null msgId is put as a null value, so the row gets no message id.
        values.put("msgid", msgId);
        Uri resultUri = MyApplication.getContext().getContentResolver().insert(ttcontentprovider.MAGICCODE_CONTENT_URI, values);
        // ContentUris.parseId gives -1 when the returned URI has no last path segment.
        Long id = ContentUris.parseId(resultUri);
        return id;
    }

    /**
     * Inserts a scan whose status is forced to NOTSENT whatever the caller holds, so
     * getUnsentScans picks the new scan up. No data blob is written here, and the new row id comes
     * back from the inserted URI.
     */
    public static Long AddScan(String uuid, long job_id, long dateTime, String deviceserialnumber, String devicefwversion,
                         int log_num, String scan_area, String floor, String room, String compass, boolean damage_visible,
                         String notes, int gain_setting, int sensor_id, String how_used, String how_positioned, int flags,
                         Float moistoffset, Float moistslope, Float moistDelta, int moistMin, int moistMax, Float scanBattVolt){
        ContentValues values = new ContentValues();
        values.clear();
        values.put("uuid", uuid);
        values.put("job_id", job_id);
        values.put("dateTime", dateTime);
        values.put("deviceSerialNumber", deviceserialnumber);
        values.put("deviceFirmwareVersion", devicefwversion);
        values.put("logNumber", log_num);
        values.put("scanArea", scan_area);
        values.put("floor", floor);
        values.put("room", room);
        values.put("compass", compass);
        // The boolean is read back by the Scan readers as true when its integer value is above
        // zero.
        values.put("damageVisible", damage_visible);
        values.put("notes", notes);
        values.put("gainSetting", gain_setting);
        values.put("sensorId", sensor_id);
        values.put("howUsed", how_used);
        values.put("howPositioned", how_positioned);
        values.put("flags", flags);
        // What is stored is the ordinal of the Syncstatus constant. Reordering that enum's
        // constants would change the meaning of every status already stored.
        values.put("status", MyApplication.Syncstatus.NOTSENT.ordinal());
        values.put("moistureoffset", moistoffset);
        values.put("moistureslope", moistslope);
        // The order of puts does not matter, because ContentValues is keyed by column name.
        values.put("moisturemin", moistMin);
        values.put("moisturemax", moistMax);
        values.put("moisturedelta", moistDelta);
        values.put("batteryvolt", scanBattVolt);
        Uri resultUri = MyApplication.getContext().getContentResolver().insert(ttcontentprovider.SCAN_CONTENT_URI, values);
        return ContentUris.parseId(resultUri);
    }

    /**
     * Inserts a job under the given location with status NOTSENT and returns its new row id. The
     * location_id set here is the link that GetJobs and getLocIds follow back to the location.
     */
    public static Long AddJob(String uuid, long location_id, long dateTime, String number, String custName, String op_id,
                           String building_category, String job_type, int flags){
        ContentValues values = new ContentValues();
        values.clear();
        values.put("uuid", uuid);
        values.put("location_id", location_id);
        values.put("dateTime", dateTime);
        values.put("number", number);
        values.put("customerName", custName);
        values.put("operatorId", op_id);
        values.put("buildingCategory", building_category);
        values.put("jobType", job_type);
        values.put("flags", flags);
        // Starting as NOTSENT lets getUnsentJobs find the job until updateJobSyncStatus marks its
        // uuid SENT.
        values.put("status", MyApplication.Syncstatus.NOTSENT.ordinal());

        Uri resultUri = MyApplication.getContext().getContentResolver().insert(ttcontentprovider.JOB_CONTENT_URI, values);
        return ContentUris.parseId(resultUri);
    }

    /**
     * Inserts a location with status NOTSENT and returns its new row id. Jobs later refer to that
     * id through location_id.
     */
    public static Long AddLocation(String uuid, String address){
        ContentValues values = new ContentValues();
        values.clear();
        values.put("uuid", uuid);
        values.put("address", address);
        values.put("status", MyApplication.Syncstatus.NOTSENT.ordinal());
        Uri resultUri = MyApplication.getContext().getContentResolver().insert(ttcontentprovider.LOCATION_CONTENT_URI, values);
        return ContentUris.parseId(resultUri);
    }

    /**
     * Stores one blob against scan_id and writes no status column, because none of the sync
     * helpers here track scan data rows. Several rows can share a scan_id, and GetScanData returns
     * all of them.
     */
    public static Long AddScanData(long scan_id, byte[] data){
        ContentValues values = new ContentValues();
        values.clear();
        values.put("scan_id", scan_id);
        values.put("data", data);
        Uri resultUri = MyApplication.getContext().getContentResolver().insert(ttcontentprovider.SCANDATA_CONTENT_URI, values);
        return ContentUris.parseId(resultUri);
    }

    /**
     * Returns the uuid of the job with the given _id, or an empty string when no row matches or
     * the query throws. Only the uuid column is read, although the projection asks for more.
     */
    public static String GetJobUUID(long jobid){
        Cursor c = null;
        String uuid = "";
        try {
            String [] projection = {"_id",
                    "uuid",
                    "location_id",
                    "dateTime",
                    "number",
                    "customerName",
                    "operatorId",
                    "buildingCategory",
                    "jobType",
                    "flags"};
            String sortOrder = "dateTime DESC";
            String selection = "_id=" + jobid;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.JOB_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            // Only the first row is used, and the starting value of uuid stays when the cursor is
            // empty.
            if (c.moveToFirst()) {

                uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return uuid;
    }

    /**
     * Returns the uuid of the location with the given _id. The result is an empty string when no
     * row matches or the query throws.
     */
    public static String GetLocationUUID(long locationid){
        Cursor c = null;
        String uuid = "";
        try {
            String [] projection = {"_id",
                    "uuid",
                    "address"};
            String sortOrder = "";
            String selection = "_id=" + locationid;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.LOCATION_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                // The cursor is closed right after the single read. The finally guard skips a
                // second close.
                uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return uuid;
    }

    /**
     * Returns every location whose status equals the NOTSENT ordinal. The sync code uses these
     * rows together with updateLocationSyncStatus.
     */
    public static List<Location> getUnsentLocations(){
        Location l;
        Cursor c = null;
        List<Location> AddressList = new ArrayList<Location>();
        try {
            String [] projection = LocationContract.LocationTable.Columns;
            String sortOrder = "";
            // The ordinal is written in as a quoted literal, so an ordinal of 2 gives the filter
            // status = '2'.
            String selection = "status = '" +
                    String.valueOf(MyApplication.Syncstatus.NOTSENT.ordinal()) + "'";
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.LOCATION_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                do {
                    long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    String address = c.getString(c.getColumnIndexOrThrow("address"));
                    int status = c.getInt(c.getColumnIndexOrThrow("status"));

                    l = new Location(Id, uuid, address, status);
                    AddressList.add(l);
                }
                while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return AddressList;
    }

    /**
     * Returns every job whose status equals the NOTSENT ordinal, newest dateTime first.
     * resetScanSyncStatus also reads this list to find which locations to reset.
     */
    public static List<Job> getUnsentJobs(){
        Job j;
        Cursor c = null;
        List<Job> JobList = new ArrayList<Job>();
        try {
            String [] projection = {"_id",
                    "uuid",
                    "location_id",
                    "dateTime",
                    "number",
                    "customerName",
                    "operatorId",
                    "buildingCategory",
                    "jobType",
                    "status",
                    "flags"};
            String sortOrder = "dateTime DESC";
            // The filter is built from the same NOTSENT ordinal that AddJob stores, so newly added
            // jobs match it until they are marked SENT.
            String selection = "status = '" +
                    String.valueOf(MyApplication.Syncstatus.NOTSENT.ordinal()) + "'";
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.JOB_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                do {
                    long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    long locationId = c.getLong(c.getColumnIndexOrThrow("location_id"));
                    int dateTime = c.getInt(c.getColumnIndexOrThrow("dateTime"));
                    String number = c.getString(c.getColumnIndexOrThrow("number"));
                    String customerName = c.getString(c.getColumnIndexOrThrow("customerName"));
                    String operatorId = c.getString(c.getColumnIndexOrThrow("operatorId"));
                    String buildingCategory = c.getString(c.getColumnIndexOrThrow("buildingCategory"));
                    String job_type = c.getString(c.getColumnIndexOrThrow("jobType"));
                    int flags = c.getInt(c.getColumnIndexOrThrow("flags"));
                    int status = c.getInt(c.getColumnIndexOrThrow("status"));

                    j = new Job(Id, uuid, locationId, dateTime, number, customerName, operatorId, buildingCategory,
                            job_type, flags, status);
                    JobList.add(j);
                }
                while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return JobList;

    }

    /**
     * Returns every scan whose status is the NOTSENT ordinal, newest dateTime first, with the data
     * blob included. resetScanSyncStatus uses it to find the jobs that own unsent scans.
     */
    public static List<Scan> getUnsentScans(){
        Scan s;
        Cursor c = null;
        List<Scan> ScanList = new ArrayList<Scan>();
        try {
            String [] projection = {"_id",
                    "uuid",
                    "job_id",
                    "dateTime",
                    "deviceSerialNumber",
                    "deviceFirmwareVersion",
                    "logNumber",
                    "scanArea",
                    "floor",
                    "room",
                    "compass",
                    "damageVisible",
                    "notes",
                    "gainSetting",
                    "sensorId",
                    "howUsed",
                    "howPositioned",
                    "flags",
                    "status",
                    "moistureoffset",
                    "moistureslope",
                    "moisturedelta",
                    "moisturemin",
                    "moisturemax",
                    "batteryvolt",
                    "data"};
            String sortOrder = "dateTime DESC";
            // The match is on status alone, so unsent scans from every job and every device are
            // returned together.
            String selection = "status = '" +
                    String.valueOf(MyApplication.Syncstatus.NOTSENT.ordinal()) + "'";
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.SCAN_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                do {
                    long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                    long jobId = c.getLong(c.getColumnIndexOrThrow("job_id"));
                    long dateTime = c.getLong(c.getColumnIndexOrThrow("dateTime"));
                    String deviceSerialNumber = c.getString(c.getColumnIndexOrThrow("deviceSerialNumber"));
                    String deviceFirmwareVersion = c.getString(c.getColumnIndexOrThrow("deviceFirmwareVersion"));
                    int logNumber = c.getInt(c.getColumnIndexOrThrow("logNumber"));
                    String scanArea = c.getString(c.getColumnIndexOrThrow("scanArea"));
                    String floor = c.getString(c.getColumnIndexOrThrow("floor"));
                    String room = c.getString(c.getColumnIndexOrThrow("room"));
                    String compass = c.getString(c.getColumnIndexOrThrow("compass"));
                    boolean damageVisible = c.getInt(c.getColumnIndexOrThrow("damageVisible")) > 0;
                    String notes = c.getString(c.getColumnIndexOrThrow("notes"));
                    int gainSetting = c.getInt(c.getColumnIndexOrThrow("gainSetting"));
                    int sensorId = c.getInt(c.getColumnIndexOrThrow("sensorId"));
                    String how_used = c.getString(c.getColumnIndexOrThrow("howUsed"));
                    String how_positioned = c.getString(c.getColumnIndexOrThrow("howPositioned"));
                    int flags = c.getInt(c.getColumnIndexOrThrow("flags"));
                    int status = c.getInt(c.getColumnIndexOrThrow("status"));
                    Float directmoistoffset = c.getFloat(c.getColumnIndexOrThrow("moistureoffset"));
                    Float directmoistslope = c.getFloat(c.getColumnIndexOrThrow("moistureslope"));
                    Float directmoistdelta = c.getFloat(c.getColumnIndexOrThrow("moisturedelta"));
                    int directmoistmin = c.getInt(c.getColumnIndexOrThrow("moisturemin"));
                    int directmoistmax = c.getInt(c.getColumnIndexOrThrow("moisturemax"));
                    Float batteryvolt = c.getFloat(c.getColumnIndexOrThrow("batteryvolt"));
                    byte[] data = c.getBlob(c.getColumnIndexOrThrow("data"));

                    s = new Scan(Id, uuid, jobId, dateTime, deviceSerialNumber, deviceFirmwareVersion, logNumber,
                            scanArea, floor, room, compass, damageVisible, notes, gainSetting, sensorId,
                            how_used, how_positioned, flags, status, directmoistoffset, directmoistslope, directmoistdelta,
                            directmoistmin, directmoistmax, batteryvolt, data);

                    ScanList.add(s);
                }
                while (c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return ScanList;
    }

    /**
     * Marks each listed location uuid as SENT, one update per uuid, and returns the total rows
     * changed. An empty list makes no update and returns 0. A repeated uuid is updated again and
     * its count is added again.
     */
    public static int updateLocationSyncStatus(List<String> UUIDs){
        ContentValues values = new ContentValues();
        values.put("status",  MyApplication.Syncstatus.SENT.ordinal());
        int rowsupdated = 0;
        for (String UUID : UUIDs){
            String where = "uuid = ?";
            // String.valueOf turns a null entry into the text null instead of failing, and that
            // text matches no row unless a uuid equals it.
            String[] selectionArgs = {String.valueOf(UUID)};
            int row = MyApplication.getContext().getContentResolver().update(
                    ttcontentprovider.LOCATION_CONTENT_URI, values, where, selectionArgs);
            // The count returned by the provider for each uuid is added in, so two uuids matching
            // one row each give 2.
            rowsupdated = rowsupdated + row;
        }
        Log.i("Location Update:", rowsupdated + " rows");
        return rowsupdated;
    }

    /**
     * Marks each listed job uuid as SENT and returns the sum of the per-uuid counts that the
     * provider reports.
     */
    public static int updateJobSyncStatus(List<String> UUIDs){
        ContentValues values = new ContentValues();
        values.put("status",  MyApplication.Syncstatus.SENT.ordinal());
        int rowsupdated = 0;
        for (String UUID : UUIDs){
            String where = "uuid = ?";
            // The uuid is passed as a bound argument, so it is compared as a value and never read
            // as SQL.
            String[] selectionArgs = {String.valueOf(UUID)};
            int row = MyApplication.getContext().getContentResolver().update(
                    ttcontentprovider.JOB_CONTENT_URI, values, where, selectionArgs);
            rowsupdated = rowsupdated + row;
        }
        Log.i("Job Update:", rowsupdated + " rows");
        return rowsupdated;
    }

    /**
     * Marks each listed scan uuid as SENT and returns the total rows changed. getUnsentScans stops
     * returning those scans after this runs.
     */
    public static int updateScanSyncStatus(List<String> UUIDs){
        ContentValues values = new ContentValues();
        values.put("status",  MyApplication.Syncstatus.SENT.ordinal());
        int rowsupdated = 0;
        for (String UUID : UUIDs){
            String where = "uuid = ?";
            String[] selectionArgs = {String.valueOf(UUID)};
            int row = MyApplication.getContext().getContentResolver().update(
                    ttcontentprovider.SCAN_CONTENT_URI, values, where, selectionArgs);
            rowsupdated = rowsupdated + row;
        }
        Log.i("Scan Update:", rowsupdated + " rows");
        return rowsupdated;
    }

    /**
     * Marks every scan whose deviceSerialNumber starts with SN as NOTSENT, then pushes that state
     * up the chain. It resets the jobs of all unsent scans, then the locations of all unsent jobs.
     * It returns the sum of scan, job and location rows changed, so 5 scans spread over 2 jobs in
     * 1 location return 8.
     */
    public static int resetScanSyncStatus(String SN){
        ContentValues values = new ContentValues();
        values.put("status",  MyApplication.Syncstatus.NOTSENT.ordinal());
        String where = "deviceSerialNumber LIKE ?";
        // The trailing % makes this a prefix match, so an empty SN resets every scan that has a
        // non-null serial number.
        String[] selectionArgs = {SN + "%"};
        int scanrowsreset = MyApplication.getContext().getContentResolver().update(
                ttcontentprovider.SCAN_CONTENT_URI, values, where, selectionArgs);
        Log.i("Scan Rows Reset:", scanrowsreset + " rows");

        // The parents are touched only when at least one scan was reset. Otherwise 0 is returned
        // and jobs and locations stay as they were.
        if (scanrowsreset != 0) {
            // getUnsentScans returns every NOTSENT scan, not just those reset above, so the jobs
            // of scans that were already unsent are reset as well.
            List<Scan> scans = getUnsentScans();
            List<Long> jobids = getJobIds(scans);
            int jobrowsreset = 0;
            for (Long jobid : jobids) {
                jobrowsreset += resetJobSyncStatus(jobid);
            }
            Log.i("Job Rows Reset:", jobrowsreset + " rows");

            // This is read after the job resets, so the jobs just set to NOTSENT are included when
            // their locations are collected.
            List<Job> jobs = getUnsentJobs();
            int locationrowsreset = 0;
            List<Long> locids = getLocIds(jobs);
            for (Long locid : locids) {
                locationrowsreset += resetLocationSyncStatus(locid);
            }
            Log.i("Location Rows Reset:", locationrowsreset + " rows");
            // The returned total mixes rows from three tables, so it is a count of changes, not of
            // scans.
            scanrowsreset = scanrowsreset + jobrowsreset + locationrowsreset;
        }
        return scanrowsreset;
    }

    /**
     * Sets one job's status to NOTSENT by _id and returns the number of rows the provider reports
     * changed. The result is 0 when no job has that id.
     */
    private static int resetJobSyncStatus(long jobid){
        ContentValues values = new ContentValues();
        values.put("status",  MyApplication.Syncstatus.NOTSENT.ordinal());
        String where = "_id = " + jobid;
        String[] selectionArgs = {};
        return MyApplication.getContext().getContentResolver().update(
                ttcontentprovider.JOB_CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Sets one location's status to NOTSENT by _id, so getUnsentLocations will return it again. It
     * returns the rows changed.
     */
    private static int resetLocationSyncStatus(long locid){
        ContentValues values = new ContentValues();
        values.put("status",  MyApplication.Syncstatus.NOTSENT.ordinal());
        String where = "_id = " + locid;
        String[] selectionArgs = {};
        return MyApplication.getContext().getContentResolver().update(
                ttcontentprovider.LOCATION_CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Collects the distinct job ids of the given scans, in the order they are first seen. Scans in
     * jobs 3, 3 and 7 give the list 3 then 7.
     */
    private static List<Long> getJobIds(List<Scan> scans){
        List<Long> jobids = new ArrayList<Long>();
        for (Scan scan : scans){
            Long jobid = scan.getJobId();
            // The contains check keeps each job id once, so resetScanSyncStatus resets each job
            // only once however many scans it has.
            if (!jobids.contains(jobid))
                jobids.add(jobid);
        }
        return jobids;
    }

    /**
     * Collects the distinct location ids of the given jobs, in first-seen order. Jobs under
     * locations 4, 9 and 4 give 4 then 9.
     */
    private static List<Long> getLocIds(List<Job> jobs){
        List<Long> locids = new ArrayList<Long>();
        for (Job job : jobs){
            Long locid = job.getLocationId();
            if (!locids.contains(locid))
                locids.add(locid);
        }
        return locids;
    }

    /**
     * Looks through the job's scans and returns the first non-empty deviceSerialNumber in the
     * provider's row order. It returns an empty string when no scan of the job has one or the
     * query throws.
     */
    public static String getDeviceSerialNumber(Job j){
        long jobid = j.getID();
        List<String> deviceSerialNumbers = new ArrayList<String>();
        Cursor c = null;
        try {
            String [] projection = {"deviceSerialNumber"};
            String sortOrder = "";
            String selection = "job_id=" + jobid;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.SCAN_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                do {
                    String deviceSerialNumber = c.getString(c.getColumnIndexOrThrow("deviceSerialNumber"));
                    // Null and empty serial numbers are skipped, so a job whose first scans lack a
                    // serial still gets one from a later scan.
                    if (deviceSerialNumber != null && !deviceSerialNumber.isEmpty())
                        deviceSerialNumbers.add(deviceSerialNumber);
                }
                while(c.moveToNext());
                c.close();
            }
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();

            }
            // The finally block still runs after this return and closes the cursor if the catch
            // did not.
            return "";
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return deviceSerialNumbers.size() > 0 ? deviceSerialNumbers.get(0) : "";
    }

    /**
     * Walks from the location to its jobs to their scans. One query collects the job ids under the
     * location, then one scan query per job gathers serial numbers, and the first non-empty one
     * found is returned. Jobs are visited in the order the job query gives, and an empty string
     * comes back when nothing is found or any query throws.
     */
    public static String getDeviceSerialNumber(Location l){
        long locid = l.getID();
        List<String> deviceSerialNumbers = new ArrayList<String>();
        Cursor c1 = null, c2 = null;
        try {
            String [] jobprojection = {"_id"};
            String sortOrder = "";
            String selection = "location_id=" + locid;
            String[] selectionArgs = {};
            c1 = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.JOB_CONTENT_URI,
                    jobprojection,
                    selection,
                    selectionArgs,
                    sortOrder);
            // The job ids are copied out first, so the job cursor is only read once, not held open
            // while each scan query runs.
            List<Long> jobids = new ArrayList<>();
            if (c1.moveToFirst()) {
                do {
                    jobids.add(c1.getLong(c1.getColumnIndexOrThrow("_id")));
                }
                while(c1.moveToNext());
            }
            if (jobids.size() > 0) {
                for (Long Jobid : jobids) {
                    String [] scanprojection = {"deviceSerialNumber"};
                    // selection is overwritten for each job, while sortOrder and the empty
                    // selectionArgs carry over from the job query.
                    selection = "job_id=" + Jobid;
                    c2 = MyApplication.getContext().getContentResolver().query(
                            ttcontentprovider.SCAN_CONTENT_URI,
                            scanprojection,
                            selection,
                            selectionArgs,
                            sortOrder);
                    if (c2.moveToFirst()) {
                        do {
                            String deviceSerialNumber = c2.getString(c2.getColumnIndexOrThrow("deviceSerialNumber"));
                            // Serials from every job are collected before any is chosen, so a
                            // later job cannot displace a serial taken from an earlier one.
                            if (deviceSerialNumber != null && !deviceSerialNumber.isEmpty())
                                deviceSerialNumbers.add(deviceSerialNumber);
                        }
                        while(c2.moveToNext());
                    }
                    // Each per-job cursor is closed before c2 is reassigned to the next job's
                    // cursor. Only the last cursor is left for the closes that follow.
                    c2.close();
                }
            }
            c1.close();
            c2.close();
        } catch (Exception e) {
            if (c1 != null && !c1.isClosed()) {
                c1.close();

            }
            if (c2 != null && !c2.isClosed()) {
                c2.close();
            }
            return "";
        } finally {
            if (c1 != null && !c1.isClosed()) {
                c1.close();
            }
            if (c2 != null && !c2.isClosed()) {
                c2.close();
            }
        }
        return deviceSerialNumbers.size() > 0 ? deviceSerialNumbers.get(0) : "";
    }

    /**
     * Returns the stored status integer of one scan, or the UNKNOWN ordinal when no row matches or
     * the query fails. Callers compare the result with Syncstatus ordinals, not with enum values.
     */
    public static int getScanStatus(long scanid){
        Cursor c = null;
        int status = MyApplication.Syncstatus.UNKNOWN.ordinal();
        try {
            String [] projection = {"status"};
            String sortOrder = "";
            String selection = "_id=" + scanid;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.SCAN_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndexOrThrow("status"));
            }
            // Unlike the list readers, this close sits outside the row check, so an empty cursor
            // is closed here too.
            c.close();
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return status;
    }

    /**
     * Returns one job's stored status ordinal. When no job has that _id or the read throws, it
     * falls back to the UNKNOWN ordinal.
     */
    public static int getJobStatus(long jobid){
        Cursor c = null;
        int status = MyApplication.Syncstatus.UNKNOWN.ordinal();
        try {
            String [] projection = {"status"};
            String sortOrder = "";
            String selection = "_id=" + jobid;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.JOB_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndexOrThrow("status"));
            }
            c.close();
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return status;
    }

    /**
     * Returns one location's stored status ordinal, or the UNKNOWN ordinal when the row is missing
     * or the query fails.
     */
    public static int getLocationStatus(long locationid){
        Cursor c = null;
        int status = MyApplication.Syncstatus.UNKNOWN.ordinal();
        try {
            String [] projection = {"status"};
            String sortOrder = "";
            String selection = "_id=" + locationid;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.LOCATION_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                status = c.getInt(c.getColumnIndexOrThrow("status"));
            }
            c.close();
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return status;
    }

    /**
     * Builds a Job from the row with the given _id. It returns null when no row matches or the
     * read throws, so callers must check for null before using the result.
     */
    public static Job getJob(long jobid){
        Cursor c = null;
        Job job = null;
        try {
            String [] projection = {"_id",
                    "uuid",
                    "location_id",
                    "dateTime",
                    "number",
                    "customerName",
                    "operatorId",
                    "buildingCategory",
                    "jobType",
                    "status",
                    "flags"};
            String sortOrder = "";
            String selection = "_id=" + jobid;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.JOB_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                long locationId = c.getLong(c.getColumnIndexOrThrow("location_id"));
                int dateTime = c.getInt(c.getColumnIndexOrThrow("dateTime"));
                String number = c.getString(c.getColumnIndexOrThrow("number"));
                String customerName = c.getString(c.getColumnIndexOrThrow("customerName"));
                String operatorId = c.getString(c.getColumnIndexOrThrow("operatorId"));
                String buildingCategory = c.getString(c.getColumnIndexOrThrow("buildingCategory"));
                String job_type = c.getString(c.getColumnIndexOrThrow("jobType"));
                int flags = c.getInt(c.getColumnIndexOrThrow("flags"));
                int status = c.getInt(c.getColumnIndexOrThrow("status"));

                // Only the first row is used, and job keeps its starting null when the cursor is
                // empty.
                job = new Job(Id, uuid, locationId, dateTime, number, customerName, operatorId, buildingCategory,
                        job_type, flags, status);
            }
            c.close();
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return job;
    }

    /**
     * Builds a Location from the row with the given _id, reading the columns named by the
     * contract. It returns null when no row matches or the query fails.
     */
    public static Location getLocation(long locid) {
        Cursor c = null;
        Location location = null;
        try {
            String[] projection = LocationContract.LocationTable.Columns;
            String sortOrder = "";
            String selection = "_id = " + locid;
            String[] selectionArgs = {};
            c = MyApplication.getContext().getContentResolver().query(
                    ttcontentprovider.LOCATION_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (c.moveToFirst()) {
                long Id = c.getLong(c.getColumnIndexOrThrow("_id"));
                String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
                String address = c.getString(c.getColumnIndexOrThrow("address"));
                int status = c.getInt(c.getColumnIndexOrThrow("status"));
                // A single row is read, and location stays null if moveToFirst finds nothing.
                location = new Location(Id, uuid, address, status);
            }
            c.close();
        } catch (Exception e) {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return location;
    }


}
