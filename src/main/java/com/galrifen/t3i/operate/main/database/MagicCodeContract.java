/*
 * Names the magiccode table and its columns for magic-code rows; _ID comes from BaseColumns.
 */
package com.galrifen.t3i.operate.main.database;

import android.provider.BaseColumns;

public final class MagicCodeContract {
	
	public static abstract class MagicCodeTable implements BaseColumns{
		public static final String TABLE_NAME = "magiccode";
		public static final String DEVICESERIALNUMBER = "deviceserialnumber";
		public static final String DESCRIPTION = "description";
		public static final String CODE = "code";
		public static final String CODEEXPIRY = "codeexpiry";
		public static final String MSGID = "msgid";
		/**
		 * The order matches the MagicCode full constructor's parameters: id, serial number,
		 * description, code, expiry, message id.
		 */
		public static final String[] Columns = {_ID, DEVICESERIALNUMBER, DESCRIPTION, CODE, CODEEXPIRY, MSGID };
	}
}
