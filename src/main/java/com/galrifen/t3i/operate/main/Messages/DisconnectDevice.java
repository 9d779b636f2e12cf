/*
 * Builds the DisconnectDevice request from an id, or its reply from a response id and status; it
 * has no body accessors.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class DisconnectDevice extends TTMessage 
{
	private static final long serialVersionUID = 1L;

	public DisconnectDevice(short requestId)
	{
		super(MessageType.DisconnectDevice, requestId);
	}
	
	public DisconnectDevice(short responseId, ResponseStatus status)
	{
		super(MessageType.DisconnectDevice, responseId, status);
	}	
}
