/*
 * Carries an opaque SecureCmdD2 request whose body is the command bytes, stored and returned as
 * the same array reference with no copy.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class SecureCmdD2 extends TTMessage
{
    private static final long serialVersionUID = 1L;

    public SecureCmdD2(short requestId)
    {
        super(MessageType.SecureCmdD2,requestId);
    }


    public byte[] getSecureCmd()
    {
        return m_Body;
    }
    public void setSecureCmd(byte[] value)
    {
        m_Body = value;
    }
}
