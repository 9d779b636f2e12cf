/*
 * Base frame for protocol messages. AsArray writes STX, the class byte, an optional header from
 * HeaderAsArray, the body, and ETX, then appends an XOR checksum.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public abstract class Message 
{
	public TTMessage.MessageClass m_Class = TTMessage.MessageClass.Unknown;	
	public MessageDirection m_Direction = MessageDirection.Unknown;
	
	public TTMessage.MessageType m_Type;
	
	public byte[] m_Body = null;

	public static final byte ETX = 0x03;
	public static final byte STX = 0x02;
	
	public byte m_CRC = 0x00;
	
	public enum MessageDirection
	{
		Unknown(0),
		Request(1),
		Response(2);
		
		private final int id;
		
		private MessageDirection(int value)
		{
			id = value;
		}
		public int getValue()
		{
			return id;
		}
	}
	
	public enum MessageClass
	{
		Unknown(0x00),
		T3i(0x01),
		T3iTestFirmware(0x81),
		T3iBootLoader(0x82);
	
		private final int id;
		
		private MessageClass(int value)
		{
			id = value;
		}
		
		public int getValue()
		{
			return id;
		}
	}
	
	protected Message()
	{
	}
	
	protected Message(TTMessage.MessageClass messageClass)
	{
		m_Class = messageClass;
	}
	
	/**
	 * Compares only m_Class; type and body are not considered.
	 */
	public boolean IsMatching(Message rhs)
	{
		return m_Class == rhs.m_Class;
	}
	
	public byte[] AsArray()
	{
		int pos = 0;
		int length = 2; // STX + classId
		byte[] header = HeaderAsArray();
		length += (header == null) ? 0 : header.length;
		if (m_Body != null && m_Body.length > 0)
			length += m_Body.length;
		length += 2; // ETX + CRC
		
		byte[] data = new byte[length];
		
		data[pos++] = STX; 
		data[pos++] = (byte)m_Class.getValue();
		if(header != null)
		{
			System.arraycopy(header, 0, data, pos, header.length);
			pos = pos + header.length;
		}	
		if(m_Body != null && m_Body.length > 0)
		{
			System.arraycopy(m_Body, 0, data, pos, m_Body.length);
			pos = pos + m_Body.length;
		}	
		
		data[pos++] = ETX;	
		byte CRC = 0;
		// XORs every byte from the class byte through ETX, skipping STX. For example, class 0x01,
		// body {0x05} and ETX 0x03 give 0x01^0x05^0x03 = 0x07.
		for(int idx = 1; idx < pos; idx++)
		{
			CRC = (byte)(data[idx]^CRC);
		}
		
		data[pos++] = CRC;
		
		return data;
	}
	
	/**
	 * Returning null here means a plain Message frame has no bytes between the class byte and the
	 * body.
	 */
	protected byte[] HeaderAsArray()
	{		
		return null;
	}
	
	/**
	 * Keeps the leading bytes up to the new size and zero-fills the rest, so a longer body is
	 * truncated.
	 */
	protected void ResizeBody(int size)
	{
		byte[] newBody = new byte[size];
		if (m_Body != null)
			System.arraycopy(m_Body, 0, newBody, 0, Math.min(m_Body.length, size));
		m_Body = newBody;
	}
}
