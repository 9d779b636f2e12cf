/*
 * Fixes the message type to SetProperty and inherits all body encoding from PropertyMessage, so a
 * request is filled in through those setters.
 */
package com.galrifen.t3i.operate.main.Messages;

public class SetProperty extends PropertyMessage
{
    private static final long serialVersionUID = 1L;

    public SetProperty(short requestId)
    {
        super(MessageType.SetProperty, requestId);
    }

    public SetProperty(short responseId, ResponseStatus responseStatus)
    {
        super(MessageType.SetProperty, responseId, responseStatus);
    }


}
