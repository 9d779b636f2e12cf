/*
 * Builds and reads the body of a password-change message laid out as 33 bytes: byte 0 holds the
 * password id, bytes 1–16 the old password and bytes 17–32 the new one. Each password setter
 * rebuilds the whole body and copies the other password back in, so both survive whichever order
 * they are set in.
 */
package com.galrifen.t3i.operate.main.Messages;

import com.galrifen.t3i.operate.main.TTMessage;

public class UpdateOprPassword extends TTMessage {
	private static final long serialVersionUID = 1L;

	public UpdateOprPassword(short requestId) {
		super(MessageType.UpdateOprPassword, requestId);
	}
	public UpdateOprPassword(short requestId,PasswordId id,byte[] oldpassword,byte[] newpassword)
	{
		super(MessageType.UpdateOprPassword,requestId);
		setPasswordId(id);
		setOldPassword(oldpassword);
		setNewPassword(newpassword);
	}

	public UpdateOprPassword(short responseId, ResponseStatus status) {
		super(MessageType.UpdateOprPassword, responseId, status);
	}
	public PasswordId getPasswordId(){
		// Reads byte 0 at any body length, so the id survives while the passwords are set.
		return (this.m_Body!=null &&this.m_Body.length>0) ? PasswordId.getPasswordId(this.m_Body[0]) : PasswordId.Unknown;
	}


	public void setPasswordId(PasswordId value) {
		if ( this.m_Body == null || this.m_Body.length == 0 )
			this.m_Body = new byte[1];
		this.m_Body[0] = (byte)value.getValue();
	}

	public byte[] getNewPassword()
	{
		byte[] bytes=null;
		// Only a full 33-byte body yields a password; any other length gives null.
		if (m_Body!=null&& m_Body.length==33)
		{
			int len=16;
			bytes=new byte[len];
			System.arraycopy(m_Body, 17, bytes, 0, len);
		}
		return bytes;
	}
	public void setNewPassword(byte[] value) {
		byte id=(byte)getPasswordId().getValue();
		byte[] oldPassword = getOldPassword();
		// A value that is not exactly 16 bytes leaves the body untouched; if no old password is
		// set yet, bytes 1–16 stay zero.
		if (value!=null&& value.length==16)
		{
			m_Body=new byte[33];
			m_Body[0]=id;
			if(oldPassword!=null){
				System.arraycopy(oldPassword, 0, m_Body,1 ,oldPassword.length);
			}
			System.arraycopy(value, 0, m_Body, 17, value.length);
		}
	}

	public byte[] getOldPassword() {
		byte[] bytes=null;
		if (m_Body!=null&& m_Body.length==33)
		{
			int len=16;
			bytes=new byte[len];
			System.arraycopy(m_Body, 1, bytes, 0, len);
		}
		return bytes;
	}

	public void setOldPassword(byte[] value) {
		byte id=(byte)getPasswordId().getValue();
		// Read before the body is replaced, so a new password set earlier is copied back into
		// bytes 17–32.
		byte[] newPassword = getNewPassword();
		if (value!=null&& value.length==16)
		{
			m_Body=new byte[33];
			m_Body[0]=id;
			System.arraycopy(value, 0, m_Body, 1, value.length);
			if(newPassword!=null){
				System.arraycopy(newPassword, 0, m_Body,17 ,newPassword.length);
			}
		}
	}

}
