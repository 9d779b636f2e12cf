/*
 * Extends the Bluetooth socket device with fields for the device's reported settings and two
 * message helpers. Ping sends a ping with request id 0, and SendReceiveAsync returns the reply as
 * a TTMessage.
 */
package com.galrifen.t3i.operate.main.Messages;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.galrifen.t3i.operate.main.Device;
import com.galrifen.t3i.operate.main.TTMessage;

import java.util.Date;

public class TTDevice extends Device {
	protected String m_firmwareVersion=null;
	protected String m_buildTag=null;
    protected TTMessage.UsageModeId m_usageMode=TTMessage.UsageModeId.Unknown;
	
    protected String m_serialNumber=null;
    protected String m_companyName=null;
    
    protected Date m_licenseExpiry = new Date(0);
    protected byte m_inactivityTimeout=0;
    protected short m_daysRemaining=0;
    protected String m_expirycode=null;
    
    /**
     * These boxed values stay null until they are assigned.
     */
    protected Integer m_passwordflag=null;
    protected Float m_moisturefreeair=null;
    protected Float m_moistureoffset=null;
    protected Float m_moistureslope=null;
    
    protected Integer m_sensormask=null;
	
	public TTDevice(BluetoothSocket socket)
	{
		super(socket);
	}
	
    public void Ping() {
        Ping msg=new Ping((short)0);
        Send(msg);
    }
	
	public TTMessage SendReceiveAsync(TTMessage message) {
		TTMessage msg=null;
		// Any exception from the exchange, or from casting a reply that is not a TTMessage, is
		// logged and turned into a null return, so callers must check for null.
		try {
			msg=(TTMessage)super.SendReceiveAsync(message);
		} catch (Exception e) {
			Log.e("Send Receive Error",String.valueOf(e.getMessage()));
		}
		return msg;
	}

}
