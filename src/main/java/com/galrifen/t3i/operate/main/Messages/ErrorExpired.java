/*
 * Reply-only message built with the Unknown message type, holding just a response id and status.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class ErrorExpired extends TTMessage 
{
	private static final long serialVersionUID = 1L;

	public ErrorExpired(short responseId, ResponseStatus status)
	{
		super(MessageType.Unknown, responseId, status);
	}	
}
