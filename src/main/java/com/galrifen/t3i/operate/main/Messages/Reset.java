/*
 * Builds SystemReset request and response messages; a request may carry a one-byte reset flag as
 * its whole body, set through setResetFlag by the constructor.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class Reset extends TTMessage
{
    private static final long serialVersionUID = 1L;

    public Reset(short requestId)
    {
        super(MessageType.SystemReset, requestId);
    }

    public Reset(short requestId, ResetFlag resetFlag)
    {
        super(MessageType.SystemReset, requestId);
        setResetFlag(resetFlag);
    }

    public Reset(short responseId, ResponseStatus responseStatus)
    {
        super(MessageType.SystemReset, responseId, responseStatus);
    }

    private void setResetFlag(ResetFlag value)
    {
        // A body is allocated only when none exists; otherwise byte 0 is overwritten in place.
        if ( (m_Body == null) || (m_Body.length < 1) ) {
            m_Body = new byte[1];
        }
        m_Body[0] = (byte)value.getValue();
    }
}
