/*
 * Property query message built on PropertyMessage. The two-argument request constructor sets the
 * property id right after the base constructor, and the status constructor builds the reply.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class GetProperty extends PropertyMessage
 {
	private static final long serialVersionUID = 1L;

	public GetProperty(short requestId)
	{
		super(TTMessage.MessageType.GetProperty, requestId);
	}

	public GetProperty(short requestId, TTMessage.PropertyId propertyId)
	{
		super(TTMessage.MessageType.GetProperty, requestId);
		setPropertyId(propertyId);
	}

	public GetProperty(short responseId, TTMessage.ResponseStatus status)
	{
		super(TTMessage.MessageType.GetProperty, responseId, status);
	}
}
