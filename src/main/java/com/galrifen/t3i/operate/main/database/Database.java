/*
 * Wraps the shared DatabaseHelper singleton, stored in a static field on construction, to report
 * the database name and version and to convert dates to and from stored seconds.
 */
package com.galrifen.t3i.operate.main.database;

import android.content.Context;

import java.util.Date;

public class Database {
	private static DatabaseHelper _db;

	public Database(Context context) {
		_db = DatabaseHelper.getInstance(context);
	}

	public String DatabaseName()
	{
		if (_db != null)
			return DatabaseHelper.DATABASE_NAME;
		else
			return "";
	}
	
	public int DatabaseVersion()
	{
		if (_db != null)
			return DatabaseHelper.DATABASE_VERSION;
		else
			return 0;
	}
	
	public long toDBDate(Date d) {
		return DatabaseHelper.toDBdate(d);
	}
	
	public Date fromDBDate(long d) {
		return _db.fromDBdate(d);
	}
}
