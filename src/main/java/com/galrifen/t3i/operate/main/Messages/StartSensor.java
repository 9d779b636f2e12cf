/*
 * Carries a start-sensor request or response whose body is a one-byte sensor id followed by that
 * sensor's raw readings. setSensorData keeps the id already in byte 0 and copies the readings
 * behind it. Radar and temperature floats are decoded into fields at once, while moisture pairs
 * are decoded lazily by getMoistureFrequencies into a cached array. Custom serialization writes
 * and reads the decoded values in a fixed order.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

public class StartSensor extends TTMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * These are expected body lengths including the id byte. Radar is 1 + 5 floats × 4 = 21 and
	 * temperature is 1 + 2 × 4 = 9, while moisture is only a lower bound that needs more than 2
	 * bytes.
	 */
	private static final int MoistureBodyLength = 2;
	private static final int RadarBodyLength = 21;
	private static final int TemperatureBodyLength = 9;

	private MoistureFrequency[] m_moistureFrequencies = null;
	private float _RI,_RQ,_AX,_AY,_AZ,_ObjectTemp,_AmbientTemp;
	transient ByteBuffer radarbuf;
	transient ByteBuffer thermalbuf;
	transient ByteBuffer moisturebuf;
	
	public StartSensor(short requestId)
	{
		super(MessageType.StartSensor,requestId);
	}
	
	public StartSensor(short requestId, SensorId sensor)
	{
		super(MessageType.StartSensor,requestId);
		setSensorMask(sensor);
	}
	
	public StartSensor(short responseId, ResponseStatus status) {
		super(MessageType.StartSensor, responseId, status);
	}
	
	public void setSensorMask(SensorId value)
	{
		// A one-byte body is allocated only when there is none, and existing readings behind byte
		// 0 are kept, so the mask can change without losing data.
		if (m_Body == null || m_Body.length < 1) m_Body = new byte[1];
		m_Body[0] = (byte)value.getValue();
	}
	
	public SensorId getSensorMask()
	{
		if (m_Body != null && m_Body.length >= 1) {
			if (SensorId.MoistureSensor.getValue() == m_Body[0]) return SensorId.MoistureSensor;
			else if (SensorId.RadarSensor.getValue() == m_Body[0]) return SensorId.RadarSensor;
			else if (SensorId.TemperatureSensor.getValue() == m_Body[0]) return SensorId.TemperatureSensor;
			else if (SensorId.Unknown.getValue() == m_Body[0]) return SensorId.Unknown;
		}
		return SensorId.Unknown;
	}

	public byte[] getSensorData()
	{
		byte[] result=null;
		
		if (m_Body != null && m_Body.length > 1) {
		
			result = new byte[m_Body.length - 1];
			System.arraycopy(m_Body, 1, result, 0, result.length);
		
		}
		
		return result;
		
	}
	
	public void setSensorData(byte[] value)
	{
	
		// Set the mask before the data, because byte 0 of the new body is copied from it; with no
		// body yet, the id written is Unknown.
		SensorId sensor=getSensorMask();
		
		m_Body=new byte[value.length+1];
		// Clears the cached moisture array so it is parsed again from the new bytes.
		m_moistureFrequencies=null;
		
		m_Body[0]=(byte)sensor.getValue();
		System.arraycopy(value, 0, m_Body, 1, value.length);
		
		if (sensor==SensorId.RadarSensor){
			// ByteBuffer reads big-endian by default, so the five floats come from data bytes 0–19
			// in the order RI, RQ, AX, AY, AZ.
			radarbuf=ByteBuffer.wrap(this.m_Body, 1, m_Body.length-1);
			_RI=radarbuf.getFloat();
			_RQ=radarbuf.getFloat();
			_AX=radarbuf.getFloat();
			_AY=radarbuf.getFloat();
			_AZ=radarbuf.getFloat();

		
		}
		
		if (sensor==SensorId.TemperatureSensor){
			thermalbuf=ByteBuffer.wrap(this.m_Body, 1, m_Body.length-1);
			_ObjectTemp=thermalbuf.getFloat();
			_AmbientTemp=thermalbuf.getFloat();

		}
	}
	
	public float getRI(){
		// This returns 0 unless the body is exactly 21 bytes, so a 17-byte body gives 0 even if
		// radar floats were decoded earlier.
		if (m_Body != null && m_Body.length == RadarBodyLength) return _RI;
		return 0.0f;
		
	}
	
	public float getRQ(){
		if (m_Body != null && m_Body.length == RadarBodyLength) return _RQ;
		return 0.0f;
	}
	
	public float getAX(){
		if (m_Body != null && m_Body.length == RadarBodyLength) return _AX;
		return 0.0f;
	}
	
	public float getAY(){
		if (m_Body != null && m_Body.length == RadarBodyLength) return _AY;
		return 0.0f;
	}
	
	public float getAZ(){
		if (m_Body != null && m_Body.length == RadarBodyLength) return _AZ;
		return 0.0f;
	}
	
	public float getObjectTemperature(){
		if (m_Body != null && m_Body.length == TemperatureBodyLength) return _ObjectTemp;
		return 0.0f;
	}
	
	public float getAmbientTemperature(){
		if (m_Body != null && m_Body.length == TemperatureBodyLength) return _AmbientTemp;
		return 0.0f;
	}
	
	public class MoistureFrequency implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public float Magnitude;
		public float Phase;
		
		public MoistureFrequency(float magnitude, float phase)
		{
			Magnitude = magnitude;
			Phase = phase;
		}
	}
	
	public MoistureFrequency[] getMoistureFrequencies()
	{
		if (m_Body != null && m_Body.length > MoistureBodyLength)
		{
			// The array is parsed on the first call and the same array is returned afterwards,
			// until setSensorData replaces the data.
			if (m_moistureFrequencies == null)
			{
				// Each frequency is two floats (8 bytes), so a 17-byte body gives (17-1)/8 = 2
				// entries, and trailing bytes that do not fill a pair are ignored.
				int len = (m_Body.length - 1) / 8;
				m_moistureFrequencies = new MoistureFrequency[len];
				
				moisturebuf=ByteBuffer.wrap(m_Body, 1, m_Body.length-1);
				
				for (int i = 0; i < len; i++)
				{
					float f1=moisturebuf.getFloat();
					float f2=moisturebuf.getFloat();
					m_moistureFrequencies[i] = new MoistureFrequency(f1,f2);
				}
			}
			return m_moistureFrequencies;
		}
		return null;
	}
	
    /**
     * Writes the seven decoded floats and then the moisture array after the default fields, and
     * readObject must read them back in exactly this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(this._RI);
        out.writeFloat(this._RQ);
        out.writeFloat(this._AX);
        out.writeFloat(this._AY);
        out.writeFloat(this._AZ);
        out.writeFloat(this._ObjectTemp);
        out.writeFloat(this._AmbientTemp);
        out.writeObject(this.m_moistureFrequencies);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this._RI=in.readFloat();
        this._RQ=in.readFloat();
        this._AX=in.readFloat();
        this._AY=in.readFloat();
        this._AZ=in.readFloat();
        this._ObjectTemp=in.readFloat();
        this._AmbientTemp=in.readFloat();
        // If the array cannot be read, it is left null so getMoistureFrequencies decodes it again
        // from the body on its next call.
        try{
        	this.m_moistureFrequencies=(StartSensor.MoistureFrequency[])in.readObject();
        } catch (Exception e){
        	m_moistureFrequencies=null;
        }
    }

	
}
