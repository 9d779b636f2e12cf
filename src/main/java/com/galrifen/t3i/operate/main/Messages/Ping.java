/*
 * Builds the Ping request from an id, or its reply from a response id and status.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class Ping extends TTMessage 
{
	private static final long serialVersionUID = 1L;

	public Ping(short requestId)
	{
		super(MessageType.Ping, requestId);
	}
	
	public Ping(short responseId, ResponseStatus status)
	{
		super(MessageType.Ping, responseId, status);
	}
}
