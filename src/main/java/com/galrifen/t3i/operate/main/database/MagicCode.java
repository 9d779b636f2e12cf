/*
 * Holds one magic-code record: an id, a device serial number, a description, the code, a message
 * id and an expiry date. The full constructor moves the expiry to 23:59:00 of its day, while
 * setCodeExpiry stores a date as given. toString builds a two-line display text from the
 * description and the expiry.
 */
package com.galrifen.t3i.operate.main.database;

import java.util.Date;

public class MagicCode {

	long _id;
	String _serialnumber;
	String _description;
	String _code;
	long _msgid;
	Date _utcexpiry;
	
	public MagicCode() {
		
	}
	
	/**
	 * The passed Date is changed in place and then kept, so the caller's object and this record
	 * share the same instance with the new time. A null utcexpiry throws NullPointerException at
	 * the first setter call.
	 */
	public MagicCode(long id, String serialnumber, String description, String code, Date utcexpiry, long msgid) {
		this._id = id;
		this._serialnumber = serialnumber;
		this._description = description;
		this._code = code;
 		this._msgid = msgid;
 		
 		//Set time to 23:59:00
 		utcexpiry.setHours(23);
 		utcexpiry.setMinutes(59);
 		utcexpiry.setSeconds(0);
 		this._utcexpiry = utcexpiry;
 	}
	
	// getting ID
	public long getID() {
		return this._id;
	}
 
	// setting id
	public void setID(long id) {
		this._id = id;
	}
 
	// getting msgid
	public long getmsgid() {
		return this._msgid;
	}
 
	// setting msgid
	public void setmsgid(long msgid) {
		this._msgid = msgid;
	}

	// getting sn
	public String getSerialNumber() {
		return _serialnumber;
	}
 
	// setting sn
	public void setSerialNumber(String sn) {
		this._serialnumber = sn;
	}
 
	// getting description
	public String getDescription() {
		return this._description;
	}
 
	// setting description
	public void setDescription(String description) {
		this._description = description;
	}

	// getting Code
	public String getCode() {
		return this._code;
	}
 
	// setting Code
	public void setCode(String code) {
		this._code = code;
	}

	// getting MagicCode expiry
	public Date getCodeExpiry() {
		return this._utcexpiry;
	}
 
	// setting MagicCode expiry
	public void setCodeExpiry(Date utcexpiry) {
		// Unlike the constructor, this keeps the time of day as given instead of moving it to
		// 23:59:00.
		this._utcexpiry = utcexpiry;
	}
	
	/**
	 * Gives the description, a newline, then an indented "Expires:" line in the device locale's
	 * date format. A null description prints as "null", and a null expiry throws here.
	 */
	@Override
	public String toString(){
		
		String text = "";
			
		text += this.getDescription();
		text += "\n";
		text += "   Expires: " +  this.getCodeExpiry().toLocaleString();
		
		return text;
	};
        
}
