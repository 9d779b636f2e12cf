/*
 * Reads and writes the body of an internal-state query or reply, where byte 0 names the internal
 * state and the following bytes hold its value. getValue and setValue treat those following bytes
 * as raw data. The typed accessors use fixed layouts: battery level at byte 1 with a 4-byte
 * voltage at bytes 2–5 in a 6-byte body, operational state at byte 1 in a 2-byte body, and a
 * 4-byte self-test in a 5-byte body.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.Converter;
import com.galrifen.t3i.operate.main.TTMessage;

public class GetInternalState extends TTMessage 
{
	private static final long serialVersionUID = 1L;

	public GetInternalState(short requestId)
	{
		super(MessageType.GetInternalState, requestId);
	}

	public GetInternalState(short requestId, InternalStateId internalStateId)
	{
		super(MessageType.GetInternalState, requestId);
		setInternalStateId(internalStateId);
	}

	public GetInternalState(short responseId, ResponseStatus status)
	{
		super(MessageType.GetInternalState, responseId, status);
	}
	
	public InternalStateId getInternalStateId()
	{
		return (m_Body == null || m_Body.length <=0) ? InternalStateId.Unknown: InternalStateId.getInternalStateId(m_Body[0]);	
	}
	
	public void setInternalStateId(InternalStateId value)
	{
		if(m_Body == null || m_Body.length ==0)
			m_Body = new byte[1];
		
		m_Body[0] = (byte)value.getValue();
	}
	
	public byte[] getValue() 
	{
		byte[] data = null;
		
		// A body holding only the id byte yields null rather than an empty array.
		if (m_Body != null && m_Body.length > 1) 
		{
			final int length = m_Body.length - 1;
			data = new byte[length];
			System.arraycopy(m_Body, 1, data, 0, data.length);
		}
		return data;
	}
	
	public void setValue(byte[] value) 
	{
		// The id is read before m_Body is replaced, so it carries over; on a null or empty body it
		// is the Unknown id's value.
		byte id = (byte) getInternalStateId().getValue();
		
		if (value == null) 
		{
			m_Body = new byte[1];
			m_Body[0] = id;
		} 
		else 
		{
			m_Body = new byte[value.length + 1];
			m_Body[0] = id;
			System.arraycopy(value, 0, m_Body, 1, value.length);
		}
	}	
	
	public byte getBatteryLevel()
	{
		byte level = 0;
		
		if(m_Body != null && m_Body.length >= 2)
			level = m_Body[1];
		
		return level;
	}
	
	public void setBatteryLevel(byte value)
	{
		// ResizeBody keeps any existing leading bytes, so level and voltage can be set in either
		// order without losing the other.
		ResizeBody(6);
		m_Body[0] = (byte)InternalStateId.BatteryLevel.getValue();
		m_Body[1] = value;
	}
	
	public float getBatteryVoltage()
	{
		float level = 0;		
		if(m_Body != null && m_Body.length >= 6)
		{	
			level = Converter.bytearray2float(m_Body);		
		}
		return level;
	}
	
	public void setBatteryVoltage(float value)
	{
		ResizeBody(6);
		m_Body[0] = (byte)InternalStateId.BatteryLevel.getValue();
		byte[] buffer = Converter.float2ByteArray(value);
		System.arraycopy(buffer, 0, m_Body, 2, 4);
	}

	public OperationalStateId getOperationalStateId()
	{
		// The length must be exactly 2, so a longer body, such as a 6-byte battery reply, reads as
		// Unknown.
		return (m_Body == null || m_Body.length !=2) ? OperationalStateId.Unknown: OperationalStateId.getOperationalStateId(m_Body[1]);	
	}
	
	public void setOperationalStateId(OperationalStateId value)
	{
		// The whole body is replaced, which drops any earlier value bytes.
		m_Body = new byte[2];
		m_Body[0] = (byte)InternalStateId.OperationalState.getValue();
		m_Body[1] = (byte)value.getValue();
	}
	
	public byte[] getSelfTest()
	{
		byte[] data = null;
		
		if (m_Body != null && m_Body.length == 5) 
		{
			final short selfTestSz = 4;
			data = new byte[selfTestSz];
			System.arraycopy(m_Body, 1, data, 0, selfTestSz);
		}
		return data;
	}
	
	public void setSelfTest(byte[] value)
	{
		byte id = (byte) getInternalStateId().getValue();
		
		// A value that is not exactly 4 bytes long is ignored and leaves the body unchanged.
		if (value != null && value.length == 4) 
		{
			m_Body = new byte[5];
			m_Body[0] = id;
			System.arraycopy(value, 0, m_Body, 1, value.length);
		} 
	}	
}
