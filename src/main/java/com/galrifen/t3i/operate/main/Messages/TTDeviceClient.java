/*
 * Wraps a Bluetooth-connected device behind getters and setters for its properties, plus calls for
 * login, passwords, sensor scans, reset and firmware-version checks, each built from one request
 * sent through SendReceiveAsync. Most getters cache the reply in base-class fields and ask the
 * device again only while the field still holds its unset marker (null, Unknown, zero or the epoch
 * date). Setters update the cache only after an OK reply. Several getters first call
 * MeetMinimumfwVer, which itself fetches and caches the firmware version, so the first such call
 * can take two round trips.
 */
package com.galrifen.t3i.operate.main.Messages;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.galrifen.t3i.operate.main.TTMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

public class TTDeviceClient extends TTDevice {
	/**
	 * Status of the latest non-null reply, overwritten on every exchange made through
	 * SendReceiveAsync.
	 */
	private TTMessage.ResponseStatus m_LastStatus = TTMessage.ResponseStatus.Success;
	/**
	 * Sensor most recently started with an OK reply; Unknown means none, and StopScan sends a stop
	 * only for a sensor recorded here.
	 */
	private TTMessage.SensorId m_activeSensors = TTMessage.SensorId.Unknown;

	public TTDeviceClient(BluetoothSocket mmSocket) {
		super(mmSocket);
	}

	@Override
	public TTMessage SendReceiveAsync(TTMessage request) {
		// Every request in this class goes through here, so each non-null reply, OK or not,
		// updates m_LastStatus; a null reply leaves the previous status in place.
		TTMessage response = super.SendReceiveAsync(request);
		if (response != null)
			this.m_LastStatus = response.m_Status;
		return response;

	}

	public String getFirmwareVersion() {
		// Null marks the version as not yet fetched, and a failed request leaves it null, so the
		// next call asks the device again; on success the version's ToString form is cached.
		if (m_firmwareVersion == null) {
			GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.FirmwareVersion));
			if (response != null && response.ResponseOk()) {
				m_firmwareVersion = response.getFirmwareVersion().ToString();
			}
		}
		return m_firmwareVersion;
	}

	public String getBuildTag() {
		if (m_buildTag == null) {
			GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.BuildTag));
			if (response != null && response.ResponseOk()) {
				// Surrounding whitespace is trimmed before the tag is cached.
				m_buildTag = response.getBuildTag().trim();
			} else {
				Log.e("Error getting build tag","Error getting build tag");
			}
		}
		return m_buildTag;
	}

	public void setBuildTag(String value) {
		if (this.m_buildTag != value) {
			// The cached tag changes only after the device answers OK, so after a failed write
			// getBuildTag keeps returning the old value.
			SetProperty req = new SetProperty((short) 0);
			req.setBuildTag(value);
			TTMessage reply = SendReceiveAsync(req);
			if (reply != null && reply.ResponseOk())
				this.m_buildTag = value;
		}
	}

	public TTMessage.UsageModeId getUsageMode() {
		// Unknown doubles as the not-fetched marker, so a device that reports Unknown is asked
		// again on every call.
		if (m_usageMode == TTMessage.UsageModeId.Unknown) {
			GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.UsageMode));
			if (response != null && response.ResponseOk()) {
				m_usageMode = response.getUsageMode();
			} else {
				Log.e("Error getting usage mode","Error getting usage mode");
			}
		}
		return m_usageMode;
	}

	public int getPeriodTime(){
		// Not cached: every call sends a request, and 0 is returned when there is no reply or it
		// is not OK.
		GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.PeriodTime));
		int periodtime=0;
		if (response != null && response.ResponseOk()) {
			 periodtime = response.getPeriodTime();
		}
		return periodtime;
	}

	public String getUsageModeString() {
		TTMessage.UsageModeId mode = getUsageMode();
		// Any mode other than Leased or Purchased, including the result of a failed fetch, yields
		// "Unknown".
		String UsageMode = "Unknown";
		if (mode == TTMessage.UsageModeId.Leased)
			return "Leased";
		else if (mode == TTMessage.UsageModeId.Purchased)
			return "Purchased";
		else
			return UsageMode;
	}

	public void setUsageMode(TTMessage.UsageModeId value) {
		if (this.m_usageMode != value) {
			SetProperty req = new SetProperty((short) 0);
			req.setUsageMode(value);
			TTMessage reply = SendReceiveAsync(req);
			if (reply != null && reply.ResponseOk())
				this.m_usageMode = value;
		}
	}

	public String getSerialNumber() {
		if (m_serialNumber == null) {
			GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.SerialNumber));
			if (response != null && response.ResponseOk())
				m_serialNumber = response.getSerialNumber().trim();
		}
		return m_serialNumber;
	}

	public void setSerialNumber(String value) {
		if (this.m_serialNumber != value) {
			SetProperty req = new SetProperty((short) 0);
			req.setSerialNumber(value);
			TTMessage reply = SendReceiveAsync(req);
			if (reply != null && reply.ResponseOk())
				this.m_serialNumber = value;
		}
	}

	public String getCompanyName() {
		if (m_companyName == null) {
			GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.CompanyName));
			if (response != null && response.ResponseOk())
				m_companyName = response.getCompanyName();
		}
		return m_companyName;
	}

	public void setCompanyName(String value) {
		if (this.m_companyName != value) {
			SetProperty req = new SetProperty((short) 0);
			req.setCompanyName(value);
			TTMessage reply = SendReceiveAsync(req);
			if (reply != null && reply.ResponseOk())
				this.m_companyName = value;
		}
	}

	public Date getDeviceExpiry() {
		// The device is asked only while the cached expiry equals the epoch, new Date(0); once an
		// OK reply stores another date, later calls return it without a request.
		if (m_licenseExpiry.compareTo(new Date(0)) == 0) {
			GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.ExpiryDate));
			if (response != null && response.ResponseOk())
				m_licenseExpiry = response.getExpiryDate();
		}
		return m_licenseExpiry;
	}

	public void setDeviceExpiry(Date value) {
		if (this.m_licenseExpiry != value) {
			SetProperty req = new SetProperty((short) 0);
			req.setExpiryDate(value);
			TTMessage reply = SendReceiveAsync(req);
			if (reply != null && reply.ResponseOk())
				this.m_licenseExpiry = value;
		}
	}

	public byte getInactivityTimeout() {
		// A cached timeout of 0 counts as unfetched, so a device whose timeout is 0 is queried on
		// each call.
		if (m_inactivityTimeout == (byte)0) {
			GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.InactivityTimeout));
			if (response != null && response.ResponseOk()) {
				m_inactivityTimeout = response.getInactivityTimeout();
			} else {
				Log.e("Inactivity Timeout Error","Cannot get Inactivity Timeout");
			}
		}
		return m_inactivityTimeout;
	}

	public void setInactivityTimeout(byte value) {
		if (this.m_inactivityTimeout != value) {
			SetProperty req = new SetProperty((short) 0);
			req.setInactivityTimeout(value);
			TTMessage reply = SendReceiveAsync(req);
			if (reply != null && reply.ResponseOk())
				this.m_inactivityTimeout = value;
		}
	}

	public short getDaysRemaining() {
		short days = (short)0;
		// Fetched fresh on every call; 0 is also the failure value, so only the logged error tells
		// a failure apart from a real zero.
		GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.DaysRemaining));
		if (response != null && response.ResponseOk()) {
			days = response.getDaysRemaining();
		} else {
			Log.e("Error getting days remaining","Error getting days remaining");
		}
		return days;
	}

	public int getBatteryPercentage() {
		int battPercentage = 0;
		GetInternalState response = (GetInternalState) SendReceiveAsync(new GetInternalState((short) 0, TTMessage.InternalStateId.BatteryLevel));
		if (response != null && response.ResponseOk()) {
			// The device level is scaled by ten and clamped to 0..100: level 7 gives 70, level 12
			// gives 120 and then 100, and a negative level gives 0.
			battPercentage = response.getBatteryLevel() * 10;
			battPercentage = Math.max(0, Math.min(battPercentage, 100));
		}
		return battPercentage;
	}

	public float getBatteryVoltage() {
		float battVoltage = 0;
		// Sends the same BatteryLevel state request as getBatteryPercentage but reads the voltage
		// from the reply; 0 is returned on failure.
		GetInternalState response = (GetInternalState) SendReceiveAsync(new GetInternalState((short) 0, TTMessage.InternalStateId.BatteryLevel));
		if (response != null && response.ResponseOk()) {
			battVoltage = response.getBatteryVoltage();
		} else {
			Log.e("Error getting battery voltage","Error getting battery voltage");
		}
		return battVoltage;
	}

	public TTMessage.OperationalStateId OperationalState() {
		TTMessage.OperationalStateId state = TTMessage.OperationalStateId.Unknown;
		GetInternalState response = (GetInternalState) SendReceiveAsync(new GetInternalState((short) 0, TTMessage.InternalStateId.OperationalState));
		if (response != null) {
			// A TimeExpired status maps to Expired without reading the body; any other status, OK
			// or not, takes the state from the reply body.
			if (response.m_Status == TTMessage.ResponseStatus.TimeExpired) {
				state = TTMessage.OperationalStateId.Expired;
			} else {
				state = response.getOperationalStateId();
			}
		} else {
			 Log.e("Operational State Error","Cannot get Operational State");
		}
		return state;
	}

	public boolean Expired() {
		boolean expired = false;
		GetInternalState msg = new GetInternalState((short) 0);
		msg.setInternalStateId	(TTMessage.InternalStateId.OperationalState);
		TTMessage response = SendReceiveAsync(msg);
		// Only the reply status matters here: true when the device answers the operational-state
		// query with TimeExpired, false for no reply or any other status.
		expired = (response != null && response.m_Status == TTMessage.ResponseStatus.TimeExpired);
		return expired;
	}

	public int FailedLoginCount(TTMessage.PasswordId passwordId) {
		// -1 stays as the result when there is no reply, the reply is not OK, or passwordId is
		// none of the three known kinds.
		byte count = -1;
		GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.FailedLoginCount));
		if (response != null && response.ResponseOk()) {
			if (passwordId == TTMessage.PasswordId.ManufPassword) {
				count = response.getFailedLoginCount().ManufFailures;
			} else if (passwordId == TTMessage.PasswordId.AdminPassword) {
				count = response.getFailedLoginCount().AdminFailures;
			} else if (passwordId == TTMessage.PasswordId.OperatorPassword) {
				count = response.getFailedLoginCount().OperateFailures;
			}

		}
		return count;
	}

	public boolean IsValidDevice() {
		boolean ok = false;
		TTMessage reply = SendReceiveAsync(new Ping((short) 0));
		if (reply != null && reply.ResponseOk())
			ok = true;
		return ok;
	}

	public int Login(TTMessage.PasswordId id, byte[] secret) {
		byte retValue = 0;
		// Sends the secret bytes as given, unlike the String overload, which pads or cuts the
		// password to 16 bytes first.
		Login reply = (Login) SendReceiveAsync(new Login((short) 0, id, secret));
		if (reply != null && reply.ResponseOk()) {
			retValue = 0;
		} else {
			// Return number failed logins or -1 if unknown
			if (reply != null) {
				retValue = reply.getLoginFailCount();
			} else
				retValue = -1;
		}
		return (int)retValue;
	}

	/**
	 * True only when the login reply is OK and the failure count of id did not rise across the
	 * attempt. Any exception gives false.
	 */
	public boolean Login(String password, TTMessage.PasswordId id) {
		boolean retValue = false;
		try {
			// A null password throws inside PasswordBytes and is absorbed by the catch, giving
			// false.
			byte[] passwordbody = PasswordBytes(password);
			int failedlogincountBefore = FailedLoginCount(id);
			Login reply = (Login) SendReceiveAsync(new Login((short) 0, id, passwordbody));
			if (reply != null && reply.ResponseOk()) {
				int failedlogincountAfter = FailedLoginCount(id);
				// Example: a count of 2 before and 2 after passes, while 2 before and 3 after
				// fails even though the login reply was OK.
				if (failedlogincountAfter <= failedlogincountBefore) {
					retValue = true;
				}
			}
		} catch (Exception ignored) {}
		return retValue;
	}

	public boolean Logout() {
		boolean ok = false;
		TTMessage reply = SendReceiveAsync(new Logout((short) 0));
		if (reply != null && reply.ResponseOk())
			ok = true;
		return ok;
	}

	public boolean SetPassword(TTMessage.PasswordId passwordId, byte[] password) {
		boolean ok = false;
		SetPassword msg = new SetPassword((short) 0);
		msg.setPasswordId(passwordId);
		msg.setPassword(password);
		TTMessage reply = SendReceiveAsync(msg);
		if (reply != null && reply.ResponseOk())
			ok = true;
		return ok;
	}

	public boolean UpdatePassword(TTMessage.PasswordId passwordId,
	                              byte[] Oldpassword, byte[] Newpassword) {
		boolean ok = false;

		UpdateOprPassword msg = new UpdateOprPassword((short) 0, passwordId,
				Oldpassword, Newpassword);

		TTMessage reply = SendReceiveAsync(msg);
		if (reply != null && reply.ResponseOk())
			ok = true;
		return ok;
	}

	public boolean StartScan(TTMessage.SensorId sensor) {
		boolean started = false;
		TTMessage reply = SendReceiveAsync(new StartSensor((short) 0, sensor));
		if (reply != null && reply.ResponseOk()) {
			m_activeSensors = sensor;
			started = true;
		}
		return started;
	}

	public boolean StartRadarScan() {
		return StartScan(TTMessage.SensorId.RadarSensor);
	}

	public boolean StartTempScan() {
		return StartScan(TTMessage.SensorId.TemperatureSensor);
	}

	public boolean StartMoistureScan() {
		return StartScan(TTMessage.SensorId.MoistureSensor);
	}

	public boolean StopScan() {
		// Nothing is sent when no sensor is recorded; the marker is cleared and true is returned
		// either way, since no reply is read.
		if (m_activeSensors != TTMessage.SensorId.Unknown)
			Send(new StopSensor((short) 0, m_activeSensors));
		m_activeSensors = TTMessage.SensorId.Unknown;
		return true;
	}

	public boolean ResetDevice() {
		// The hard reset is sent without reading a reply, and the active-sensor marker is cleared
		// so a later StopScan sends nothing.
		Send(new Reset((short) 0, TTMessage.ResetFlag.HardReset));
		m_activeSensors = TTMessage.SensorId.Unknown;
		return true;
	}

	private byte[] PasswordBytes(String password) {
		// Encodes with the platform default charset, then zero-pads or truncates to exactly 16
		// bytes: "abc" gives 3 bytes followed by 13 zeros, and a 20-byte password loses its last 4
		// bytes.
		byte[] passwordbytes = password.getBytes();
		ByteBuffer bBuffer = ByteBuffer.allocate(passwordbytes.length);
		bBuffer.put(passwordbytes);
		passwordbytes = Arrays.copyOf(bBuffer.array(), 16);
		return passwordbytes;
	}

	public void SendSecureCmdD2(byte[] securecmd) {
		SecureCmdD2 msg = new SecureCmdD2((short) 0);
		msg.setSecureCmd(securecmd);
		Send(msg);
	}


	public void SendSecureCmdD1(byte[] securecmd) {
		SecureCmdD1 msg=new SecureCmdD1((short) 0);
		msg.setSecureCmd(securecmd);
		Send(msg);
	}

	public String getExpiryCode() {
		if (m_expirycode == null) {
			// Firmware below 2.5 caches an empty string, so no ExpiryCode request is ever sent; at
			// 2.5 or above, a failed request leaves the cache null and the next call retries.
			if (MeetMinimumfwVer(2, 5)) {
				GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.ExpiryCode));
				if (response != null && response.ResponseOk())
					m_expirycode = response.getExpiryCode();
			} else {
				m_expirycode = "";
			}
		}
		return m_expirycode;
	}

	public String getDaysPast(){
		GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.DaysPast));
		// Not cached; an empty string is returned when the request fails.
		String daysPast = "";
		if (response != null && response.ResponseOk()) {
			daysPast=response.getDaysPast();
		}
		return daysPast;
	}

	public int getPasswordFlag() {
		if (m_passwordflag == null) {
			// Undefined is stored before the request, so the flag is fetched only once: a missing
			// reply caches Undefined, and any non-null reply supplies the flag whatever its
			// status.
			m_passwordflag = TTMessage.PasswordFlag.Undefined.getValue();
			GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0,TTMessage.PropertyId.PasswordFlag));
			if (response != null) {
				m_passwordflag = response.getPasswordFlag();
			}
		}
		return m_passwordflag;
	}

	public float getMoistureOffset() {
		if (MeetMinimumfwVer(2,7)) {
			if (m_moistureoffset == null) {
				// 0 is cached before the request, so a failed fetch is not retried and keeps 0;
				// firmware below 2.7 gets 0 on every call without a request.
				m_moistureoffset = (float)0;
				GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.MoistureOffset));
				if (response != null && response.ResponseOk()) {
					m_moistureoffset = response.getMoistureOffset();
				}
			}
		} else {
				m_moistureoffset = (float)0;
		}
		return m_moistureoffset;
	}

	public float getMoistureSlope() {
		if (MeetMinimumfwVer(2, 7)) {
			// Same fetch-once pattern as getMoistureOffset, also gated on firmware 2.7.
			if (m_moistureslope == null) {
				m_moistureslope = (float) 0;
				GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.MoistureSlope));
				if (response != null && response.ResponseOk()) {
					m_moistureslope = response.getMoistureSlope();
				}
			}
		} else {
			m_moistureslope = (float) 0;
		}
		return m_moistureslope;
	}

	public float getMoistureFreeAir() {
		if (MeetMinimumfwVer(2, 9)) {
			// Same fetch-once pattern as getMoistureOffset, gated on firmware 2.9 instead.
			if (m_moisturefreeair == null) {
				m_moisturefreeair = (float) 0;
				GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.MoistureFreeAir));
				if (response != null && response.ResponseOk()) {
					m_moisturefreeair = response.getMoistureFreeAir();
				}
			}
		} else {
			m_moisturefreeair = (float) 0;
		}
		return m_moisturefreeair;
	}

	/**
	 * Compares only the first two dot-separated parts of the firmware version: with "2.7.1", a
	 * check for 2.5 passes (major equal, 7 >= 5), 1.9 passes (major greater) and 2.8 fails. A
	 * version with no dot, a non-numeric part, or no version at all (null, which makes split
	 * throw) gives false through the catch.
	 */
	public boolean MeetMinimumfwVer(int min_major, int min_minor) {
		boolean meets = false;
		try {
			String[] fwVer = getFirmwareVersion().split("\\.");
			if (fwVer.length >= 2) {
				int major = Integer.valueOf(fwVer[0]);
				if (major > min_major) {
					meets = true;
				} else if (major == min_major) {
					if (Integer.valueOf(fwVer[1]) >= min_minor) {
						meets = true;
					}
				}
			}
		} catch (Exception ignored) {}
		return meets;
	}

	public int SensorMask(){
		int sensormask = TTMessage.SensorMask.Unknown.getValue();
		if (MeetMinimumfwVer(2,8)) {
			if (m_sensormask != null)
				return m_sensormask;
			// On firmware 2.8 or later the mask is fetched until the first OK reply caches it;
			// after that, the check above returns the cache directly.
			GetProperty response = (GetProperty) SendReceiveAsync(new GetProperty((short) 0, TTMessage.PropertyId.SensorMask));
			if (response != null && response.ResponseOk()) {
				m_sensormask = response.getSensorMask();
				// A reported mask of 76 is stored as the Unknown mask value instead.
				if (m_sensormask==76)
					m_sensormask=TTMessage.SensorMask.Unknown.getValue();
				return m_sensormask;
			}
		}
		// Older firmware or a failed request gives the Unknown mask value; after a failed request
		// the cache stays null, so the next call retries.
		return sensormask;
	}
}
