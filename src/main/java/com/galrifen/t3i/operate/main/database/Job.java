package com.galrifen.t3i.operate.main.database;

import com.galrifen.t3i.operate.main.MyApplication;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

    /**
     * The Class Job.
     */
public class Job {

    /** The _id. */
    long _id;
    
    /**
     * Identifies the job outside this device; toNameValuePairs sends this and never the numeric
     * _id.
     */
    String _uuid;

    /** The _location id. */
    long _locationId;

    /** The _date time. */
    long _dateTime;

    /** The _number. */
    String _number;

    /** The _customer name. */
    String _customerName;

    /** The _operator id. */
    String _operatorId;

    /** The _building category. */
    String _buildingCategory;

    /** The _job type. */
    String _jobType;

    /** The _flags. */
    int _flags;

    /** Status. */
    int _status;

    public Job() {

    }

    /**
     * constructor.
     *
     * @param id the id
     * @param uuid the UUID
     * @param locationId the location id
     * @param dateTime the date time
     * @param number the number
     * @param customerName the customer name
     * @param operatorId the operator id
     * @param buildingCategory the building category
     * @param jobType the job type
     * @param flags the flags
     * @param status the job status
     */
    public Job(long id, String uuid,
               long locationId,
               long dateTime,
               String number,
               String customerName,
               String operatorId,
               String buildingCategory,
               String jobType,
               int flags, 
               int status
    ) {
        this._id = id;
        this._uuid = uuid;
        this._locationId = locationId;
        // dateTime is in seconds since the epoch, as toString shows by multiplying it by 1000.
        this._dateTime = dateTime;
        this._number = number;
        this._customerName = customerName;
        this._operatorId = operatorId;
        this._buildingCategory = buildingCategory;
        this._jobType = jobType;
        this._flags = flags;

        this._status = status;
    }

    /**
     * get ID.
     *
     * @return the iD
     */
    public long getID() {
        return _id;
    }

    /**
     * set ID.
     *
     * @param id the new id
     */
    public void setID(long id) {
        this._id = id;
    }

    /**
     * get UUID.
     *
     * @return the uuid
     */
    public String getUUID() {
        return _uuid;
    }

    /**
     * set UUID.
     *
     * @param uuid the new uuid
     */
    public void setUUID(String uuid) {
        this._uuid = uuid;
    }



    public long getLocationId() {
        return this._locationId;
    }

    public void setLocationId(long locationId) {
        this._locationId = locationId;
    }

    public long getDateTime() {
        return this._dateTime;
    }

    public void setDateTime(int dateTime) {
        this._dateTime = dateTime;
    }

    public String getNumber() {
        return this._number;
    }

    public void setNumber(String number) {
        this._number = number;
    }

    public String getCustomerName() {
        return this._customerName;
    }

    public void setCustomerName(String customerName) {
        this._customerName = customerName;
    }

    public String getOperatorId() {
        return this._operatorId;
    }

    public void setOperatorId(String operatorId) {
        this._operatorId = operatorId;
    }

    public String getBuildingCategory() {
        return this._buildingCategory;
    }

    public void setBuildingCategory(String buildingCategory) {
        this._buildingCategory = buildingCategory;
    }

    public String getJobType() {
        return this._jobType;
    }

    public void setJobType(String jobType) {
        this._jobType = jobType;
    }


    public void setFlags(int flags) {
        this._flags = flags;
    }

    public int getFlags() {
        return this._flags;
    }

// get/set status
    public void setStatus(int status) {
        this._status = status;
    }

    public int getStatus() {
        return this._status;
    }

    /**
     * to string.
     *
     * @return the string
     */
    public String toString() {
        // _dateTime holds seconds, so it is scaled to milliseconds for Date; for example, 1000
        // becomes 1,000,000 ms.
        Date d = new Date(this.getDateTime() * 1000);
        String dateString = MyApplication.dateformat.format(d);
        return dateString + "   " + this.getJobType();
    }

    /**
     * Builds the name/value pairs for this job.
     *
     * @return the list
     */
    public List<NameValuePair> toNameValuePairs() {
        // Build name value pairs
        List<NameValuePair> nvp = new ArrayList<NameValuePair>();
        // String.valueOf on a null field yields the text "null", so an unset value is sent as that
        // string rather than left out.
        nvp.add(new BasicNameValuePair("UUID", String.valueOf(_uuid)));

        nvp.add(new BasicNameValuePair(JobContract.JobTable.DATE_TIME, String.valueOf(this._dateTime)));
        nvp.add(new BasicNameValuePair(JobContract.JobTable.NUMBER, String.valueOf(this._number)));
        nvp.add(new BasicNameValuePair(JobContract.JobTable.CUSTOMER_NAME, String.valueOf(this._customerName)));
        nvp.add(new BasicNameValuePair(JobContract.JobTable.OPERATOR_ID, String.valueOf(this._operatorId)));
        nvp.add(new BasicNameValuePair(JobContract.JobTable.BUILDING_CATEGORY, String.valueOf(this._buildingCategory)));
        nvp.add(new BasicNameValuePair(JobContract.JobTable.JOB_TYPE, String.valueOf(this._jobType)));

        nvp.add(new BasicNameValuePair(JobContract.JobTable.FLAGS, String.valueOf(this._flags)));


        // The location is sent by its UUID, looked up from the local location id; _id and _status
        // are not part of this list.
        nvp.add(new BasicNameValuePair("LocationUUID", ttcontentproviderhelper.GetLocationUUID(this._locationId)));

        return nvp;
    }
}
