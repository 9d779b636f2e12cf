package com.galrifen.t3i.operate.main.database;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The Class Location.
 */
public class Location 
{
	
	long _id;
	/**
	 * Sent by toNameValuePairs in place of _id.
	 */
	String _uuid;
	String _address;
	/**
	 * Stored with NOTSENT's ordinal as its column default, but never included in toNameValuePairs.
	 */
	int _status;

	/**
	 * Instantiates a new location.
	 */
	public Location(){

	}
	
	/**
	 * Instantiates a new location.
	 *
	 * @param id the id
	 * @param uuid the uuid
	 * @param address the address
	 * @param status the status
	 */
	public Location(long id,String uuid, String address,int status)
	{
		this._id = id;
		this._uuid=uuid;
		this._address = address;
		this._status=status;
	}

	/**
	 * Get ID.
	 *
	 * @return the iD
	 */
	public long getID()
	{
		return this._id;
	}
	

	/**
	 * set ID.
	 *
	 * @param id the id
	 */
	public void setID(long id)
	{
		this._id = id;
	}
	
	/**
	 * Gets the UUID.
	 *
	 * @return the uUID
	 */
	public String getUUID()
	{
		return this._uuid;
	}

	/**
	 * Sets the UUID.
	 *
	 * @param uuid the new uUID
	 */
	public void setUUID(String uuid)
	{
		this._uuid =uuid;
	}
	
	/**
	 * get address.
	 *
	 * @return the address
	 */
	public String getAddress()
	{
		return this._address;
		
	}
	
	/**
	 * Sets the address.
	 *
	 * @param address the new address
	 */
	public void setAddress(String address)
	{
		this._address = address;
	} 

	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 */
	public void setStatus(int status)
	{
		this._status = status;
	} 
	
	/**
	 * get status.
	 *
	 * @return the status
	 */
	public int getStatus()
	{
		return this._status;
		
	}
	
	/**
	 * To string.
	 *
	 * @return the address
	 */
    public String toString()
    {
    	// Returns the address as it is, which is null when it has not been set.
    	return this.getAddress();
    }
    
    /**
     * Builds the name/value pairs for this location.
     *
     * @return the list
     */
    public List<NameValuePair> toNameValuePairs()
    {
        // Build name value pairs
        List<NameValuePair> nvp = new ArrayList<NameValuePair>();
        // String.valueOf turns a null uuid or address into the text "null"; only these two pairs
        // are sent, while id and status stay local.
        nvp.add(new BasicNameValuePair("UUID", String.valueOf(this._uuid)));
        nvp.add(new BasicNameValuePair(LocationContract.LocationTable.ADDRESS, String.valueOf(this._address)));

 
        return nvp;
    }

}
