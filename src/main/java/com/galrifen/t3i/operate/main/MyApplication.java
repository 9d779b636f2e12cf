/*
 * Holds app-wide state in static fields and provides static helpers that other screens call
 * directly. onCreate fills the context, preferences, database, package name and database path, so
 * backup and anything that uses db or JOBdB_PATH must run after the application has started.
 * Login, Logout, FailedLoginCount and ChangePassword all use the static Bluetooth socket mmSocket.
 * Each one checks the connection, wraps the socket in a new Device, sends one message and reports
 * the outcome as a value rather than throwing. backup copies the database file into a dated
 * folder, then prunes old folders through cleanupRestoreFiles, listFilesForFolder and
 * removeDirectory.
 */
package com.galrifen.t3i.operate.main;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.galrifen.t3i.operate.main.Messages.GetProperty;
import com.galrifen.t3i.operate.main.Messages.Login;
import com.galrifen.t3i.operate.main.Messages.Logout;
import com.galrifen.t3i.operate.main.Messages.PropertyMessage;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;
import com.galrifen.t3i.operate.main.Messages.UpdateOprPassword;
import com.galrifen.t3i.operate.main.database.Database;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MyApplication extends Application {

	static public TTDeviceClient s_TTDevice = null;
	/**
	 * Upper bound on backup folders kept under JOB_BACKUP_PATH; cleanupRestoreFiles deletes the
	 * lowest-numbered folders beyond this count.
	 */
	public static final int MAXRESTOREPOINTS = 5;
	// Constants
	public static final String PROPERTY_REG_ID = "registration_id";
	public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String LOGFILE_PATH = Environment
			.getExternalStorageDirectory() + "/galrifen/logs/";
	public static UserPreferences userprefs;
	final public static long TIMEOUT = 1000;
	/**
	 * The single connection used by every device call below; each call treats null or unconnected
	 * as failure and returns its default value.
	 */
	static public BluetoothSocket mmSocket = null;
	static public BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	static public Database db = null;
	public static boolean SaveDBFlag = false;
	public static final SimpleDateFormat dateformat = new SimpleDateFormat(
			"dd, MMM, yyyy");
	public static final SimpleDateFormat logTimeFormat = new SimpleDateFormat(
			"dd-MMM-yyyy HH:mm");
	static private Context mContext;
	public static final int keepAliveIntervalSec = 4;
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	// The check-in web service; the system property galrifen.online.url points runs and tests elsewhere.
	static public final String GALRIFEN_ONLINE_URL = System.getProperty("galrifen.online.url", "https://scandata.example/checkin");
	public static final String EXTRA_MESSAGE = "message";
	public static final String JOB_BACKUP_PATH = Environment.getExternalStorageDirectory() + "/galrifen/databases/";
	public static String PACKAGE_NAME = "";
	/**
	 * Path of the live database file, set by onCreate; backup copies from it.
	 */
	public static String JOBdB_PATH = "";
	public static int daysremaining = 0;
	public static final String newlinedelimiter = "\r\n";
	public static final String tabdelimiter = "\t";

	// Sync Messages relative to each record
	public enum Syncstatus {
		NOTSENT, SENT, RESEND, UNKNOWN
	};

	// Additional Constants
	public final static String LOG_SIZE_ROTATION = "100";
	public final static String LOG_ROTATIONS = "4";

	/**
	 * Returns true only when the copy completes without an exception; the result of the pruning
	 * step is ignored.
	 */
	public static boolean backup() {
		boolean result = false;
		String outFileName = "";
		try {
			String inFileName = MyApplication.JOBdB_PATH;
			File dbFile = new File(inFileName);
			FileInputStream fis = new FileInputStream(dbFile);

			// Backups are stored in a sub folder named after the current date
			String today = Long.toString(db.toDBDate(new Date()));
			// Example: if toDBDate returns 123, the copy goes to JOB_BACKUP_PATH + "123/" + the
			// database name, and a second backup with the same value overwrites that file.
			outFileName = MyApplication.JOB_BACKUP_PATH + today + "/" + db.DatabaseName();
			File f = new File(outFileName);
			// Creates the dated folder and any missing parents, which FileOutputStream needs to
			// open the file.
			f.getParentFile().mkdirs();

			// Open the empty db as the output stream
			OutputStream output = new FileOutputStream(outFileName);

			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fis.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}

			// Close the streams
			output.flush();
			output.close();
			fis.close();

			if (f.getParentFile().isDirectory()) { // make sure we write only
													// to the folder we want
				cleanupRestoreFiles();
			}

			result = true;
		} catch (Exception e) {
			Log.e("Error writing file", "Error writing to " + outFileName
					+ "\n" + e.toString());
		}
		return result;
	}

	/**
	 * Starts logcat writing debug-level and higher output to log.txt with rotation. It then reads
	 * the process's standard output until that stream ends and appends it to the same file as one
	 * line, with no separators between the lines read. Any failure is logged and swallowed.
	 */
	static public void createLog() {
		try {
			String filename = LOGFILE_PATH + "log.txt";
			File file = new File(filename);
			file.getParentFile().mkdirs();
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException exception) {
					Log.e("Log Error", exception.getMessage());
					return;
				}
			}
			// logcat options: -r rotates the file after LOG_SIZE_ROTATION kilobytes, -n keeps
			// LOG_ROTATIONS rotated files, and *:D sets debug as the minimum priority for every
			// tag.
			String[] cmd = { "logcat", "-f", filename, "-v", "time", "-r",
					LOG_SIZE_ROTATION, "-n", LOG_ROTATIONS, "*:D" };
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			StringBuilder logline = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				logline.append(line);
			}

			BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
			buf.append(logline.toString());
			buf.newLine();
			buf.close();
		} catch (Exception e) {
			Log.e("Log Error", e.getMessage());
		}
	}

	/**
	 * Returns true when at least one numeric backup folder was found, whether or not any was
	 * removed.
	 */
	private static boolean cleanupRestoreFiles() {
		boolean result = false;
		try {
			List<Long> listOfBackupSubDirs = listFilesForFolder(new File(
					JOB_BACKUP_PATH));
			if (listOfBackupSubDirs.size() != 0) { // have we create something?
				// Ascending order puts the smallest number first. Example: with folders 1 to 7 and
				// a limit of 5, folders 1 and 2 are removed.
				Collections.sort(listOfBackupSubDirs);
				File dir;
				// the oldest backup is always first after sorting
				while (listOfBackupSubDirs.size() > MAXRESTOREPOINTS) {
					dir = new File(JOB_BACKUP_PATH
							+ String.valueOf(listOfBackupSubDirs.get(0)));
					// The result of removeDirectory is ignored, so a folder that is only partly
					// deleted still leaves the list and the loop goes on.
					removeDirectory(dir);
					listOfBackupSubDirs.remove(0);
				}
				result = true;
			}
		} catch (Exception e) { // any exception we assume it deleted
		}

		return result;
	}

	/**
	 * Deletes a folder tree depth first. Returns true if the folder is gone or never existed.
	 * Returns false for null, for a plain file, or at the first entry that cannot be deleted;
	 * entries already removed stay removed.
	 */
	public static boolean removeDirectory(File directory) {
		boolean removed = false;
		if (directory == null) {
			return false;
		}
		// check if the directory does not exist
		if (!directory.exists()) {
			return true;
		}
		// a plain file is not removed here
		if (!directory.isDirectory()) {
			return false;
		}
		// clean the directory of files and sub directories recursively
		String[] list = directory.list();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File entry = new File(directory, list[i]);
				if (entry.isDirectory()) {
					if (!removeDirectory(entry)) {
						return false;
					}
				} else {
					if (!entry.delete()) {
						return false;
					}
				}
			}
		}
		// remove the directory
		if (!directory.delete()) {
			return false;
		}
		return true;
	}

	/**
	 * Collects the names of subfolders, parsed as long values, and skips plain files. If any
	 * folder name is not a number, or listFiles returns null, the result is an empty list, so
	 * nothing is pruned.
	 */
	public static List<Long> listFilesForFolder(final File folder) {
		List<Long> dirList = null;
		try {
			dirList = new ArrayList<Long>();
			dirList.clear();

			for (final File fileEntry : folder.listFiles()) {
				if (fileEntry.isDirectory()) {
					String name = fileEntry.getName();
					long epochtime = Long.parseLong(name);
					dirList.add(new Long(epochtime));
				}
			}
		} catch (Exception e) {
			dirList = new ArrayList<Long>();
		}
		return dirList;
	}

	public static boolean isJellyBean43OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Encodes each byte as two upper-case hex digits, high nibble first. Example: {0x0A,
	 * (byte)0xFF} gives "0AFF", or "0A FF " with spaces, because a space follows every pair,
	 * including the last.
	 */
	public static String bytesToHex(byte[] bytes, boolean insertspaces)
	{
		final char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ )
	    {
	        // Masking turns a negative byte such as -1 into 255, so both indexes stay within 0 to
	        // 15.
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
		String s = new String(hexChars);
		if(insertspaces)
			s = s.replaceAll(".{2}","$0 ");
		return s;
	}


	
	/**
	 * The order matters: JOBdB_PATH is derived from db.DatabaseName(), so db must be created
	 * first.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		userprefs=new UserPreferences(getApplicationContext());
		db = new Database(getApplicationContext());
		PACKAGE_NAME = getApplicationContext().getPackageName();
		JOBdB_PATH = getDatabasePath(db.DatabaseName()).getPath();
				
	}


	/**
	 * Unboxes each element as a Byte. If an element is null or not a Byte, the stack trace is
	 * printed and that slot and every later slot stay zero.
	 */
	public static byte[] ObjectArraytoByteArray(Object[] os) {
		byte[] result = new byte[os.length];
		try {
			int i = 0;
			for (Object obj : os) {
				result[i] = (Byte) obj;
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isConnected() {
		return (mmSocket != null && mmSocket.isConnected());
	}
	public static Context getContext() {
		return mContext;
	}


	public static boolean Connected() {
		return (mmSocket != null && mmSocket.isConnected());
	}

	/**
	 * True only when the device acknowledges and the failed-login count of Id has not risen.
	 * Returns false when disconnected or on any exception.
	 */
	public static boolean Login(String strPassword, TTMessage.PasswordId Id) {
		boolean result = false;
		if ((mmSocket != null && mmSocket.isConnected())) {
			try {
				Device device = new Device(mmSocket);
				byte[] PasswordBytes = PasswordBytes(strPassword);
				// The count is read before sending, so a rejected password that raises it can be
				// told apart from an accepted one.
				int failedlogincountBefore = FailedLoginCount(Id);
				Login Response = (Login) device.SendReceiveAsync(new Login(
						(short) 0x00, Id, PasswordBytes));

				if (Response != null && Response.ResponseOk())
				{
					// a rising failure count means the login was rejected
					int failedlogincountAfter = FailedLoginCount(Id);
					// Example: 2 failures before and 3 after means rejection, while 2 and 2 means
					// success. FailedLoginCount returns 0 on its own errors.
					if (failedlogincountAfter <= failedlogincountBefore)
						result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public boolean Logout() {
		boolean result = false;
		if ((mmSocket != null && mmSocket.isConnected()))
		{
			try {
				Device device = new Device(mmSocket);
				Logout Response = (Logout) device.SendReceiveAsync(new Logout(
						(short) 0x00));
				if (Response != null && Response.ResponseOk()) {
					result = true;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Uses the platform default charset. Example: "abc" becomes 3 bytes followed by 13 zero bytes.
	 */
	private static byte[] PasswordBytes(String strPassword) {
		byte[] l_PasswordBytes = strPassword.getBytes();
		ByteBuffer bBuffer = ByteBuffer.allocate(l_PasswordBytes.length);
		bBuffer.put(l_PasswordBytes);

		// passwords are sent padded or truncated to 16 bytes
		return Arrays.copyOf(bBuffer.array(), 16);
	}

	/**
	 * Returns the device's failure counter for the given password slot, or -1 for an unhandled id.
	 * Returns 0 when disconnected, when the reply is missing or not OK, or on an exception.
	 */
	public static int FailedLoginCount(TTMessage.PasswordId passwordId) {
		byte result = 0;
		if ((mmSocket != null && mmSocket.isConnected()))
		{
			try {
				Device device = new Device(mmSocket);
				GetProperty Response = (GetProperty) device
						.SendReceiveAsync(new GetProperty((short) 0x00,
								TTMessage.PropertyId.FailedLoginCount));
				if (Response != null && Response.ResponseOk()) {
					PropertyMessage.LoginCounts counts = Response.getFailedLoginCount();
					switch (passwordId) {
					case ManufPassword:
						result = counts.ManufFailures;
						break;
					case AdminPassword:
						result = counts.AdminFailures;
						break;
					case OperatorPassword:
						result = counts.OperateFailures;
						break;
					default:
						result = -1;
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	public Date GetLastConnectedDateTime() {
		long UnixDateTime = UserPreferences.getLastConnectedDateAndTime();
		Date d = new Date();
		d.setTime(UnixDateTime);
		return d;
	}

	/**
	 * Sends the old and new passwords for one slot in a single message, each padded or cut to 16
	 * bytes; returns true only on an OK reply.
	 */
	public static boolean ChangePassword(String newPassword,
			String oldPassword, TTMessage.PasswordId txpasswordidentifier) {

		boolean result = false;

		if ((mmSocket != null && mmSocket.isConnected())) {
			try {
				Log.i("Connected", "Connected");
				Device device = new Device(mmSocket);
				UpdateOprPassword response = (UpdateOprPassword) device
						.SendReceiveUpdateOprPassword(new UpdateOprPassword(
								(short) 0x00, txpasswordidentifier,
								PasswordBytes(oldPassword),
								PasswordBytes(newPassword)));

				if (response != null && response.ResponseOk()) {
					result = true;
				} else if (response == null) {
					Log.i("null message", "null message");
				}

			} catch (Exception e) {
				Log.e("Change Password Error", e.getMessage());
			}

		}
		return result;
	}
}
