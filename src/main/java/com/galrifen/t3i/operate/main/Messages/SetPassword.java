/*
 * Builds SetPassword requests and responses whose body is a one-byte password id followed by the
 * password bytes. The id must be set before the password, because setPassword reads the current id
 * and rebuilds the body around it.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class SetPassword extends TTMessage
{
    private static final long serialVersionUID = 1L;

    public SetPassword(short requestId)
    {
        super(MessageType.SetPassword, requestId);
    }

    public SetPassword(short responseId, ResponseStatus responseStatus)
    {
        super(MessageType.SetPassword, responseId, responseStatus);
    }

    public PasswordId getPasswordId()
    {
        return ((m_Body != null) && (m_Body.length > 0))
                ? PasswordId.getPasswordId(m_Body[0])
                : PasswordId.Unknown;
    }

    public void setPasswordId(PasswordId value)
    {
        if ((m_Body == null) || (m_Body.length == 0)) {
            m_Body = new byte[1];
        }
        m_Body[0] = (byte) value.getValue();
    }

    public byte[] getPassword()
    {
        byte[] result;

        // Only an exact 17-byte body (the id plus 16 bytes) yields a password; other sizes give
        // null, so a password of any other length can be set but not read back here.
        if ((m_Body != null) && (m_Body.length == 17)) {
            short len = 16;
            result = new byte[len];
            System.arraycopy(m_Body, 1, result, 0, len);
        } else {
            result = null;
        }
        return result;
    }

    public void setPassword(byte[] value)
    {
        // our PasswordId goes first, then the raw password follows that...
        byte id = (byte) getPasswordId().getValue();
        // A null value leaves a body of just the id byte; a 16-byte password gives 17 bytes.
        int requiredLen = 1 + ((value != null) ? value.length : 0);

        m_Body = new byte[requiredLen];
        m_Body[0] = id;

        if (value != null) {
            System.arraycopy(value, 0, m_Body, 1, requiredLen - 1);
        }
    }
}
