/*
 * Holds one saved scan: device details, where and how the scan was taken, the gain and sensor,
 * moisture calibration values, battery voltage, and the ScanDocument with the records themselves.
 * It implements Serializable, so every field, including the document, is carried along when the
 * object is written out. Fields are filled through setters, either one by one after the
 * no-argument constructor or in bulk by the two package-private constructors. Those two
 * constructors differ in how they fill the moisture values.
 */
package com.galrifen.t3i.operate.main;

import java.io.Serializable;
import java.util.Date;

public class TTScanLog implements Serializable {
    /**
     * when we created the log
     */
    private Date m_DateTime;

    public Date getDateTime() { return m_DateTime; }
    public void setDateTime(Date value) { m_DateTime = value; }

    private String m_DeviceSerialNumber;
    public String getDeviceSerialNumber() {
        return m_DeviceSerialNumber;
    }
    public void setDeviceSerialNumber(String value) {
        this.m_DeviceSerialNumber = value;
    }

    private String m_DeviceFirmwareVersion;
    public String getDeviceFirmwareVersion() {
        return m_DeviceFirmwareVersion;
    }
    public void setDeviceFirmwareVersion(String value) {
        m_DeviceFirmwareVersion = value;
    }

    private float m_ScanBatteryVolt;
    public float getScanBatteryVolt() {
        return m_ScanBatteryVolt;
    }
    public void setScanBatteryVolt(float value) {
        m_ScanBatteryVolt = value;
    }

    /**
     * No constructor sets the log number, scan area, floor, room, damage flag, note, compass or
     * usage fields; they stay null, zero or false until a setter is called.
     */
    private int m_LogNumber;
    public int getLogNumber() { return m_LogNumber; }
    public void setLogNumber(int value) { m_LogNumber = value; }

    private String m_ScanArea;
    public String getScanArea() { return m_ScanArea; }
    public void setScanArea(String value) { m_ScanArea = value; }

    private String m_Floor;
    public String getFloor() { return m_Floor; }
    public void setFloor(String value) { m_Floor = value; }

    private String m_Room;
    public String getRoom() { return m_Room; }
    public void setRoom(String value) { m_Room = value; }

    private boolean m_DamageVisible;
    public boolean getDamageVisible() { return m_DamageVisible; }
    public void setDamageVisible(boolean value) { m_DamageVisible = value; }

    private String m_TextNote;
    public String getTextNote() { return m_TextNote; }
    public void setTextNote(String value) { m_TextNote = value; }

    private int m_GainSetting;
    public int getGainSetting() { return m_GainSetting; }
    public void setGainSetting(int value) { m_GainSetting = value; }

    /**
     * Kept as the enum, whereas ScanDocument stores the sensor as its int value.
     */
    private TTMessage.SensorId m_SensorId;
    public TTMessage.SensorId getSensorId() { return m_SensorId; }
    public void setSensorId(TTMessage.SensorId value) { m_SensorId = value; }

    private TTMessage.ScanLogFlags m_Flags;
    public TTMessage.ScanLogFlags getFlags() { return m_Flags; }
    public void setFlags(TTMessage.ScanLogFlags value) { m_Flags = value; }

    private String m_HowUsed;
    public String getHowUsed() { return m_HowUsed; }
    public void setHowUsed(String value) { m_HowUsed = value; }

    private String m_HowPositioned;
    public String getHowPositioned() { return m_HowPositioned; }
    public void setHowPositioned(String value) { m_HowPositioned = value; }

    private ScanDocument m_Document;
    public ScanDocument getDocument() { return m_Document; }
    public void setDocument(ScanDocument value) { m_Document = value; }

    private String m_Compass;
    public String getCompass() { return m_Compass; }
    public void setCompass(String value) { m_Compass = value; }

    /**
     * These boxed Floats can be set to null through the setters; only the first full constructor
     * replaces a null offset or slope with 0.
     */
    private Float m_MoistOffset;
    public Float getMoistureOffset() { return m_MoistOffset; }
    public void setMoistureOffset(Float value) { m_MoistOffset = value; }

    private Float m_MoistSlope;
    public Float getMoistureSlope() { return m_MoistSlope; }
    public void setMoistureSlope(Float value) { m_MoistSlope = value; }

    private Float m_MoistDelta;
    public Float getMoistureDelta() { return m_MoistDelta; }
    public void setMoistureDelta(Float value) { m_MoistDelta = value; }

    /**
     * Plain ints, so they read 0 when never set.
     */
    private int m_MoistMin;
    public int getMoistureMin() { return m_MoistMin; }
    public void setMoistureMin(int value) { m_MoistMin = value; }

    private int m_MoistMax;
    public int getMoistureMax() { return m_MoistMax; }
    public void setMoistureMax(int value) { m_MoistMax = value; }

    /**
     * With a fixed UID, default serialization can still read bytes written before fields were
     * added, leaving the new fields at their default values.
     */
    private static final long serialVersionUID = 1L;

    // constructors
    TTScanLog() {
        // Only this constructor stamps the current time and sets Flags to None; the others take
        // both values from the caller.
        m_DateTime = new Date();
        m_Flags = TTMessage.ScanLogFlags.None;
    }

    TTScanLog(String SerialNumber, String FirmwareVersion, TTMessage.ScanLogFlags Flag,
              TTMessage.SensorId Sensor, int GainSetting, Date DateTime, ScanDocument Document,
              Float moistOffset, Float moistSlope, Float moistDelta, int moistMin, int moistMax, float battvolt)
    {

        this.setDeviceSerialNumber(SerialNumber);
        this.setDeviceFirmwareVersion(FirmwareVersion);
        this.setFlags(Flag);
        this.setSensorId(Sensor);
        this.setGainSetting(GainSetting);
        this.setDateTime(DateTime);
        this.setDocument(Document);
        // Only offset and slope get a default here. A null moistDelta is stored as given, so
        // getMoistureDelta can return null.
        Float defaultmoistoffset = moistOffset == null ? 0.0f : moistOffset;
        Float defaultmoistslope = moistSlope == null ? 0.0f : moistSlope;
        this.setMoistureOffset(defaultmoistoffset);
        this.setMoistureSlope(defaultmoistslope);
        this.setMoistureDelta(moistDelta);
        this.setMoistureMax(moistMax);
        this.setMoistureMin(moistMin);
        this.setScanBatteryVolt(battvolt);
    }
    /**
     * Used for scans without moisture calibration: every moisture field is set to zero instead of
     * being taken from a parameter.
     */
    TTScanLog(String SerialNumber, String FirmwareVersion, TTMessage.ScanLogFlags Flag,
              TTMessage.SensorId Sensor, int GainSetting, Date DateTime, ScanDocument Document, float batteryvolt)
    {

        this.setDeviceSerialNumber(SerialNumber);
        this.setDeviceFirmwareVersion(FirmwareVersion);
        this.setFlags(Flag);
        this.setSensorId(Sensor);
        this.setGainSetting(GainSetting);
        this.setDateTime(DateTime);
        this.setDocument(Document);
        this.setMoistureOffset(0.0f);
        this.setMoistureSlope(0.0f);
        this.setMoistureMax(0);
        this.setMoistureMin(0);
        this.setMoistureDelta(0.0f);
        this.setScanBatteryVolt(batteryvolt);
    }
}
