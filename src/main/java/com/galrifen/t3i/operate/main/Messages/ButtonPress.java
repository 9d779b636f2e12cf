/*
 * Carries a button-press request or reply. The first body byte holds the button id, which reads
 * back as Unknown when the body is null or empty.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class ButtonPress extends TTMessage 
{
	private static final long serialVersionUID = 1L;

	public ButtonPress(short requestId)
	{
		super(MessageType.ButtonPress, requestId);
	}

	public ButtonPress(short responseId, ResponseStatus status)
	{
		super(MessageType.ButtonPress, responseId, status);
	}
	
	public ButtonId getButtonMask()
	{
		return (m_Body == null || m_Body.length <=0) ? ButtonId.Unknown: ButtonId.getButtonId(m_Body[0]);	
	}
	
	public void setButtonMask(ButtonId value)
	{
		// Only a missing or empty body is replaced, so any bytes after the first survive a set.
		if(m_Body == null || m_Body.length ==0)
			m_Body = new byte[1];
		
		m_Body[0] = (byte)value.getValue();
	}
}
