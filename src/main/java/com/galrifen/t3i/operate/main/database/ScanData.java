/*
 * Pairs a scan id with a byte array, matching the scan_id and data columns of the scanData table.
 * The array is kept by reference, not copied.
 */
package com.galrifen.t3i.operate.main.database;

public class ScanData {

	long _scanId;
	byte[] _data;

	public ScanData() {

	}

	// constructor
	public ScanData(long scanId, byte[] data) 
	{
		this._scanId = scanId;
		this._data = data;
	}

	// getting ScanID
	public long getScanID() 
	{
		return this._scanId;
	}

	// setting scanId
	public void setScanID(long id) 
	{
		this._scanId = id;
	}

	// getting Content
	public byte[] getData() 
	{
		return this._data;
	}

	// setting Content
	public void setData(byte[] Data)
	{
		this._data = Data;
	}
}
