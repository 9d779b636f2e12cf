/*
 * Carries a stop-sensor request or response whose body is only the one-byte sensor id.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class StopSensor extends TTMessage {
	
	private static final long serialVersionUID = 1L;

	public StopSensor(short requestId)
	{
		super(MessageType.StopSensor,requestId);
	}
	
	public StopSensor(short requestId, SensorId sensor)
	{
		super(MessageType.StopSensor,requestId);
		setSensorMask(sensor);
	}
	
	public StopSensor(short responseId, ResponseStatus status) {
		super(MessageType.StopSensor, responseId, status);
	}
	
	public SensorId getSensorMask()
	{
		// Only a body of exactly one byte is read as a mask, so longer bodies yield Unknown,
		// whereas StartSensor reads byte 0 of any body.
		if (m_Body != null && m_Body.length == 1) {
			return SensorId.getSensorId(m_Body[0]);
		}
		return SensorId.Unknown;
	}

	public void setSensorMask(SensorId value)
	{
		if (m_Body == null || m_Body.length != 1) m_Body = new byte[1];
		m_Body[0] = (byte)value.getValue();
	}
	
}
