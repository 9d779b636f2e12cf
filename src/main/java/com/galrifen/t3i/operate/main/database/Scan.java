/*
 * Holds one scan: device details, location text, moisture calibration values, battery voltage and
 * the raw data bytes. toNameValuePairs turns it into an ordered list of name/value pairs. To do
 * this it deserializes _data into a ScanDocument and writes each record's primary and secondary Y
 * readings as XML through XMLWriter. It also looks up the job's UUID by _jobId through
 * ttcontentproviderhelper. toString shows the scan time and log number.
 */
package com.galrifen.t3i.operate.main.database;

import com.galrifen.t3i.operate.main.MyApplication;
import com.galrifen.t3i.operate.main.ScanDocument;
import com.galrifen.t3i.operate.main.Serializer;
import com.galrifen.t3i.operate.main.XMLWriter;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Scan {

	long _id;
	String _uuid;
	long _jobId;
	/**
	 * Seconds since the epoch, since toString multiplies it by 1000 to build a Date.
	 */
	long _dateTime;
	String _deviceSerialNumber;
	String _deviceFirmwareVersion;
	int _logNumber;
	String _scanArea;
	String _floor;
	String _room;
	String _compass;
	boolean _damageVisible;
	String _notes;
	int _gainSetting;
	int _sensorId;
	String _howUsed;
	String _howPositioned;
	int _flags;
	int _status;
	/**
	 * The moisture and battery fields are boxed, so they can be null. The float getters unbox them
	 * and throw NullPointerException in that case, while toNameValuePairs writes them as the text
	 * "null".
	 */
	Float _moistureoffset;
	Float _moistureslope;
	int _moisturemin;
	int _moisturemax;
	Float _moisturedelta;
	Float _batteryvolt;
	/**
	 * Serialized ScanDocument bytes, which toNameValuePairs deserializes to read the readings.
	 */
	byte[] _data;
	
	// Empty constructor
	public Scan() {

	}

	// constructor
	public Scan(long id, String uuid, long jobId, long dateTime, String deviceSerialNumber,
			String deviceFirmwareVersion, int logNumber, String scanArea,
			String floor, String room, String compass, boolean damageVisible,
			String notes, int gainSetting, int sensorId, String howUsed,
			String howPositioned, int flags, int status, Float moistureoffset, Float moistureslope, Float moisturedelta, int moisturemin, int moisturemax, 
			Float batteryvolt, byte[] data) {
		this._id = id;
		this._uuid = uuid;
		this._jobId = jobId;
		this._dateTime = dateTime;
		this._deviceSerialNumber = deviceSerialNumber;
		this._deviceFirmwareVersion = deviceFirmwareVersion;
		this._logNumber = logNumber;
		this._scanArea = scanArea;
		this._floor = floor;
		this._room = room;
		this._compass = compass;
		this._damageVisible = damageVisible;
		this._notes = notes;
		this._gainSetting = gainSetting;
		this._sensorId = sensorId;
		this._howUsed = howUsed;
		this._howPositioned = howPositioned;
		this._flags = flags;
		this._status = status;
		this._moistureoffset = moistureoffset;
		this._moistureslope = moistureslope;
		this._moisturedelta = moisturedelta;
		this._moisturemin = moisturemin;
		this._moisturemax = moisturemax;
		this._batteryvolt = batteryvolt;
		this._data = data;
	}

	// getting ID
	public long getID() {
		return this._id;
	}

	// setting id
	public void setID(long id) {
		this._id = id;
	}
	
	// getting UUID
	public String getUUID() {
		return this._uuid;
	}

	// setting UUID
	public void setUUID(String uuid) {
		this._uuid = uuid;
	}
	
	// getting Data
	public byte[] getData() {
		return this._data;
	}

	// setting Data
	public void setData(byte[] data) {
		this._data = data;
	}
	
	// getting JobId
	public long getJobId(){
		return this._jobId;
	}
	
	// setting JobId
	public void setJobId(long JobId){
		this._jobId = JobId;
	}

	// getting DateTime
	public long getDateTime(){
		return this._dateTime;
	}

	// setting DateTime
	public void setDateTime(int dateTime) {
		// The parameter is an int, so only values within int range can be set here; the
		// constructor accepts the full long.
		this._dateTime = dateTime;
	}

	// getting DeviceSerialNumber
	public String getDeviceSerialNumber() {
		// Turns a null serial number into "". toNameValuePairs reads the field directly instead,
		// so a null there is sent as "null".
		String s;
		if (this._deviceSerialNumber == null) {
			s = "";
		} else {
			s = this._deviceSerialNumber;
		}
		return s;
	}

	// setting DeviceSerialNumber
	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this._deviceSerialNumber = deviceSerialNumber;
	}

	// getting DevicefirmwareVersion
	public String getDeviceFirmwareVersion() {
		return this._deviceFirmwareVersion;
	}

	// setting DeviceFirmwareVersion
	public void setDeviceFirmwareVersion(String deviceFirmwareVersion) {
		this._deviceFirmwareVersion = deviceFirmwareVersion;
	}

	// getting Lognumber
	public int getLogNumber() {
		return this._logNumber;
	}

	// setting LogNumber
	public void setLogNumber(int LogNumber) {
		this._logNumber = LogNumber;
	}

	// getting ScanArea
	public String getScanArea() {
		return this._scanArea;
	}

	// setting ScanArea
	public void setScanArea(String ScanArea) {
		this._scanArea = ScanArea;
	}

	// getting Floor
	public String getFloor() {
		return this._floor;
	}

	// setting Floor
	public void setFloor(String Floor) {
		this._floor = Floor;
	}

	// getting Room
	public String getRoom() {
		return this._room;
	}

	// setting Room
	public void setRoom(String Room) {
		this._room = Room;
	}

	// getting Compass
	public String getCompass() {
		return this._compass;
	}

	// setting Compass
	public void setCompass(String Compass) {
		this._compass = Compass;
	}

	// getting DamageVisible
	public boolean getDamageVisible() {
		return this._damageVisible;
	}

	// setting DamageVisible
	public void setDamageVisible(boolean DamageVisible) {
		this._damageVisible = DamageVisible;
	}

	// getting Notes
	public String getNotes() {
		return this._notes;
	}

	// setting Notes
	public void setNotes(String Notes) {
		this._notes = Notes;
	}

	// getting GainSetting
	public int getGainSetting() {
		return this._gainSetting;
	}

	// setting GainSetting
	public void setGainSetting(int GainSetting) {
		this._gainSetting = GainSetting;
	}

	// getting SensorId
	public int getSensorId() {
		return this._sensorId;
	}

	// setting SensorId
	public void setSensorId(int SensorId) {
		this._sensorId = SensorId;
	}

	// getting HowUsed
	public String getHowUsed() {
		return this._howUsed;
	}

	// setting HowUsed
	public void setHowUsed(String HowUsed) {
		this._howUsed = HowUsed;

	}

	// getting HowPositioned
	public String getHowPositioned() {
		return this._howPositioned;
	}

	// setting HowPositioned
	public void setHowPositioned(String HowPositioned) {
		this._howPositioned = HowPositioned;
	}

	//Set flags
	public void setFlags(int Flags) {
		this._flags = Flags;
	}

	// Get flags
	public int getFlags() {
		return this._flags;
	}
	
	//Set Status
	public void setStatus(int Status) {
		this._status = Status;
	}

	// Get Status
	public int getStatus() {
		return this._status;
	}

	// getting MoistureOffset
	public float getMoistureOffset() {
		return this._moistureoffset;
	}

	// setting MoistureOffset
	public void setMoistureOffset(float moistureoffset) {
		// The float is boxed on assignment, so after this call getMoistureOffset cannot meet a
		// null.
		this._moistureoffset = moistureoffset;
	}

	// getting MoistureSlope
	public float getMoistureSlope() {
		return this._moistureslope;
	}

	public void setMoistureSlope(float moistureslope) {
		this._moistureslope = moistureslope;
	}

	// getting MoistureDelta
	public float getMoistureDelta() {
		return this._moisturedelta;
	}

	// setting MoistureDelta
	public void setMoistureDelta(float moisturedelta) {
		this._moisturedelta = moisturedelta;
	}

	public int getMoistureMin() {
		return this._moisturemin;
	}
	
	public void setMoistureMin(int moisturemin) {
		this._moisturemin = moisturemin;
	}

	public int getMoistureMax() {
		return this._moisturemax;
	}
	
	public void setMoistureMax(int moisturemax) {
		this._moisturemax = moisturemax;
	}
	// getting BatteryVolt
	public float getBatteryVolt() {
		return this._batteryvolt;
	}

	// setting BatteryVolt
	public void setBatteryVolt(float BatteryVolt) {
		this._batteryvolt = BatteryVolt;
	}

	@Override
	public String toString() {
		
		// The multiplication is done in long because getDateTime returns long, so there is no int
		// overflow. For example, 1,000,000,000 seconds becomes 1,000,000,000,000 ms.
		Date d = new Date(getDateTime() * 1000);
		String dateString = MyApplication.dateformat.format(d);

		// For log 12 this gives the formatted date, six spaces, then "Log: 12".
		return dateString + "      " + "Log: " + Integer.toString(getLogNumber());
	}
	
	public List<NameValuePair> toNameValuePairs() {

		// Pairs are added in a fixed order. _id and _status are not included.
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		
		// If the bytes do not deserialize to a ScanDocument, the cast throws ClassCastException.
		ScanDocument document = (ScanDocument) Serializer.deserializeObject(_data);
		
		// Holds three pairs per record, X, PriY and SecY, in record order. XMLWriter then writes
		// them as one XML string.
		List<NameValuePair> scandata = new ArrayList<NameValuePair>();
		
		for (int i = 0; i < document.getCount(); i++) {
			
			com.galrifen.t3i.operate.main.ScanData data = document.GetRecord(i);
			
			float PriY = data.getPrimaryY();
			float SecY = data.getSecondaryY();
			
	        // X is the record index cast to float, so the third record gives "2.0" rather than a
	        // measured position.
	        scandata.add(new BasicNameValuePair("X", String.valueOf((float)i)));
	        scandata.add(new BasicNameValuePair("PriY", String.valueOf(PriY)));
	        scandata.add(new BasicNameValuePair("SecY", String.valueOf(SecY))); 
			
		}
		
	    String scandataXML = XMLWriter.writeScanDataXml( scandata );
		
		// String.valueOf on a null String field yields the text "null", not an empty value.
		nvp.add(new BasicNameValuePair("UUID", String.valueOf(_uuid)));
		nvp.add(new BasicNameValuePair("dateTime", String.valueOf(_dateTime)));
		nvp.add(new BasicNameValuePair("deviceSerialNumber", String.valueOf(_deviceSerialNumber)));
		nvp.add(new BasicNameValuePair("deviceFirmwareVersion", String.valueOf(_deviceFirmwareVersion)));
		nvp.add(new BasicNameValuePair("logNumber", String.valueOf(_logNumber)));
		nvp.add(new BasicNameValuePair("scanArea", String.valueOf(_scanArea)));
		nvp.add(new BasicNameValuePair("floor", String.valueOf(_floor)));
		nvp.add(new BasicNameValuePair("room", String.valueOf(_room)));
		nvp.add(new BasicNameValuePair("compass", String.valueOf(_compass)));
		nvp.add(new BasicNameValuePair("damageVisible", String.valueOf(_damageVisible)));
		nvp.add(new BasicNameValuePair("notes", String.valueOf(_notes)));
		nvp.add(new BasicNameValuePair("gainSetting", String.valueOf(_gainSetting)));
		nvp.add(new BasicNameValuePair("sensorId", String.valueOf(_sensorId)));
		nvp.add(new BasicNameValuePair("howUsed", String.valueOf(_howUsed)));
		nvp.add(new BasicNameValuePair("howPositioned", String.valueOf(_howPositioned)));
		nvp.add(new BasicNameValuePair("flags", String.valueOf(_flags)));

		// The job UUID is looked up from the job id at call time and added without String.valueOf.
		String JobUUID = ttcontentproviderhelper.GetJobUUID(this._jobId);
		nvp.add(new BasicNameValuePair("JobUUID", JobUUID));		
		// The data entry carries the XML of the readings, not the raw _data bytes.
		nvp.add(new BasicNameValuePair("data", scandataXML));
		nvp.add(new BasicNameValuePair("moistureoffset", String.valueOf(_moistureoffset)));
		nvp.add(new BasicNameValuePair("moistureslope", String.valueOf(_moistureslope)));
		nvp.add(new BasicNameValuePair("moisturedelta", String.valueOf(_moisturedelta)));
		nvp.add(new BasicNameValuePair("moisturemin", String.valueOf(_moisturemin)));
		nvp.add(new BasicNameValuePair("moisturemax", String.valueOf(_moisturemax)));
		nvp.add(new BasicNameValuePair("batteryvolt", String.valueOf(_batteryvolt))); 
		
		
	    return nvp;
	}
}
