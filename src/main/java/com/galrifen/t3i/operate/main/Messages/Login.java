/*
 * Login request and reply. The request body is a password id byte followed by a 16-byte password,
 * 17 bytes in all. A one-byte reply body holds the login fail count.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class Login extends TTMessage {

	private static final long serialVersionUID = 1L;

	public Login(short requestId) {
		super(MessageType.Login, requestId);
	}
	
	public Login(short requestId, PasswordId id, byte[] password ) {
		super(MessageType.Login, requestId);
		setPassword(password);
		setPasswordId(id);
	}

	public Login(short responseId, ResponseStatus status) {
		super(MessageType.Login, responseId, status);
	}

	public PasswordId getPasswordId() 
	{
		return (m_Body == null || m_Body.length <= 0) ? PasswordId.Unknown : PasswordId.getPasswordId(m_Body[0]);
	}

	public void setPasswordId(PasswordId value) 
	{
		if (m_Body == null || m_Body.length == 0)
			m_Body = new byte[1];

		m_Body[0] = (byte) value.getValue();
	}

	public byte[] getPassword() 
	{
		byte[] data = null;
		
		if (m_Body != null && m_Body.length == 17) {
			final short sz = 16;
			data = new byte[sz];
			System.arraycopy(m_Body, 1, data, 0, sz);
		}
		
		return data;
	}

	public void setPassword(byte[] value) 
	{

		byte id = (byte) getPasswordId().getValue();

		// A password that is not exactly 16 bytes is ignored, so the constructor then leaves the
		// body as only the id byte.
		if (value != null && value.length == 16) 
		{
			m_Body = new byte[17];
			m_Body[0] = id;
			System.arraycopy(value, 0, m_Body, 1, value.length);
		}

	}
	
	public byte getLoginFailCount()
	{
		// 0xFF is returned whenever the body is not exactly one byte, for example a 17-byte login
		// request.
		return (m_Body == null || m_Body.length != 1) ? (byte)0xFF : m_Body[0];
	}

	public void setLoginFailCount(byte value)
	{
		if(m_Body == null || m_Body.length == 0)
			m_Body = new byte[1];
		m_Body[0] = value;
	}	 

}
