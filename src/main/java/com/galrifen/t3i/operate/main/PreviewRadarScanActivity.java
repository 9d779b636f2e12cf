/*
 * Shows a captured scan as two line graphs on a SurfaceView, with a radar trace in the top half
 * and an accelerometer trace in the bottom quarter, and lets the user send it on for saving or,
 * for a stored scan, delete or sync it. onCreate reads the document, gain and mode from the intent
 * extras into static fields. In view mode it fills the details pane from the stored scan;
 * otherwise it builds a scan log from the connected device. Once the surface exists,
 * surfaceCreated sizes the paints and padding and setsensorvalue draws both traces, and each move
 * of the gain seek bar redraws them. The Sync menu item runs a background task that turns WiFi on
 * if needed, waits for a connection, checks Play Services and registration, syncs the stored scan
 * and then restores the WiFi state.
 */
package com.galrifen.t3i.operate.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Scan;
import com.galrifen.t3i.operate.main.service.TTSyncHelper;

import java.io.IOException;
import java.util.Date;

/**
 * Most state is static so that the static drawing methods can reach the document, padding, gain
 * and paints; each new instance overwrites these fields in onCreate and surfaceCreated.
 */
public class PreviewRadarScanActivity extends Activity implements SurfaceHolder.Callback {
	static SurfaceView sfv;
	static FrameLayout borderlayout;
	static SurfaceHolder sfh;
	static Activity thisActivity;
	/**
	 * Set only when savedInstanceState is null, so a recreated instance keeps the document left by
	 * the one before it, which onDestroy keeps across configuration changes.
	 */
	static ScanDocument document;
	static Button savebutton, donebutton;
	/**
	 * True when showing a stored scan: the save button becomes Delete, the details pane is shown
	 * and the Sync menu item is added.
	 */
	static boolean viewonly;
	static Paint LinegraphBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint textRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint DottedLine = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Path path = new Path();
	/**
	 * Scratch values rewritten on every redraw by the path builders; nothing is carried between
	 * draws.
	 */
	static float primaryvalmax = 0;
	static float primaryvalratio = 0;
	static float secondaryvalmax = 0;
	static float secondaryvalratio = 0;

	static int canvasColor = Color.rgb(255, 255, 255);
	static long scanid = 0;
	/**
	 * gain is the current seek bar index into radarGains; savedgain is the gain the scan arrived
	 * with, recorded in the log, and does not follow the seek bar.
	 */
	static int gain, savedgain;
	/**
	 * In view mode this is read from the stored scan, otherwise from getFlag; the Uncalibrated
	 * value makes the graph show the red notice.
	 */
	static int flag = 0;
	static float batteryvolt = 0;
	/**
	 * Filled by updateLayout from the border layout size; the drawing code subtracts them to get
	 * the plotting area.
	 */
	static int padleft = 0;
	static int padright = 0;
	static int padtop = 0;
	static int padbottom = 0;
	static SeekBar gainseekbar;
	static TextView gaintext;
	LinearLayout ScanDetailsPane;

	/**
	 * One full-scale value per gain step; the seek bar maximum is length - 1, so its progress
	 * always indexes this array.
	 */
	public static float[] radarGains = SensorTraits.getRadarGains();

	public static final float accelGainFixed = SensorTraits.getAccelGains()[0];
	public static final float accelThreshold = SensorTraits.AccelThreshold;
	static String notcalibrated = "";

	TextView area, floor, room, compass, damage, notes, serialnumber;
	TTScanLog log;

	GoogleCloudMessaging gcm;
	public static final int MENU_SYNC = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewradarscan);
		thisActivity = this;
		Bundle extras;
		sfv = (SurfaceView) findViewById(R.id.surfaceViewPreview);
		sfv.getHolder().addCallback(this);

		// Alpha 100 of 255 keeps the grid faint; the dash pattern is 5 px drawn and 5 px skipped.
		DottedLine.setARGB(100, 0, 0, 0);
		DottedLine.setPathEffect(new DashPathEffect(
				new float[] { 5, 5 }, 0));

		LinegraphBlue.setStyle(Paint.Style.STROKE);
		LinegraphBlue.setColor(Color.BLUE);
		textPaint.setTextSize(24);
		textRedPaint.setTextSize(24);
		textRedPaint.setColor(Color.RED);
		// setColor also sets alpha from the colour, so the alpha must be set after it; 20 of 255
		// leaves the notice as a faint watermark.
		textRedPaint.setAlpha(20);

		area = (TextView) findViewById(R.id.PreviewRadarScan_text_AreaValue);
		floor = (TextView) findViewById(R.id.PreviewRadarScan_text_FloorValue);
		room = (TextView) findViewById(R.id.PreviewRadarScan_text_RoomValue);
		compass = (TextView) findViewById(R.id.PreviewRadarScan_text_CompassValue);
		damage = (TextView) findViewById(R.id.PreviewRadarScan_text_DamageVisibleValue);
		notes = (TextView) findViewById(R.id.PreviewRadarScan_text_NotesValue);
		serialnumber = (TextView) findViewById(R.id.PreviewRadarScan_text_SerialNumberValue);

		savebutton = (Button) findViewById(R.id.PreviewRadarScan_SaveButton);
		donebutton = (Button) findViewById(R.id.PreviewRadarScan_DoneButton);
		gainseekbar = (SeekBar) findViewById(R.id.PreviewRadarScan_Seek_Gain);
		gainseekbar.setMax(radarGains.length - 1);
		gaintext = (TextView) findViewById(R.id.PreviewRadarScan_text_Gain);

		ScanDetailsPane = (LinearLayout) findViewById(R.id.PreviewRadarScan_LinearLayout_ScanDetails);

		notcalibrated = this.getString(R.string.Not_Calibrated);

		// Only a fresh launch reads the extras; on recreation the static fields from the previous
		// instance still hold document, gain, viewonly and scanid.
		if (savedInstanceState == null) {
			viewonly = false;
			extras = getIntent().getExtras();
			if (extras == null) {
				document = null;
				gain = 0;
				savedgain = gain;
			} else {
				document = (ScanDocument) extras.getSerializable("Document");
				gain = extras.getInt("Gain");
				savedgain = gain;
				viewonly = extras.getBoolean("ViewOnly");
				scanid = extras.getLong("ScanId");
				batteryvolt = extras.getFloat("BatteryVolt");

			}
		}
		// The listener is attached further down, so this setProgress does not trigger a redraw
		// before the surface exists.
		gainseekbar.setProgress(gain);
		// Gain is shown 1-based, so index 0 reads "Gain: 1".
		gaintext.setText(this.getString(R.string.Gain) + ": "
				+ String.valueOf(gain + 1));
		if (viewonly == true) {
			savebutton.setText(this.getString(R.string.Delete));
			donebutton.setText(this.getString(R.string.Done));
			ScanDetailsPane.setVisibility(View.VISIBLE);
			Scan s = ttcontentproviderhelper.GetScan(scanid);
			String Damage = this.getString(R.string.None);
			if (s.getDamageVisible())
				Damage = this.getString(R.string.Damage_Visible);
			area.setText(s.getScanArea());
			floor.setText(s.getFloor());
			room.setText(s.getRoom());
			compass.setText(s.getCompass());
			damage.setText(Damage);
			notes.setText(s.getNotes());
			flag = s.getFlags();
			serialnumber.setText("");
			String sn = s.getDeviceSerialNumber();

			// Only the part before the first 'B' is shown: "1234B7" shows "1234", while "B12"
			// splits into "" and "12" and shows an empty field.
			if (sn != null && !sn.isEmpty()) {
				String[] snsplit = sn.split("B");
				sn = snsplit[0];
				serialnumber.setText(sn);
			}

		} else {
			// reset the log
			if (MyApplication.s_TTDevice != null) {
				// With a connected device the log records its serial number, firmware, the flag
				// from getFlag, the document's sensor id, the gain the scan arrived with, the
				// current time, the document and the battery voltage; with no device, log stays
				// null.
				TTMessage.ScanLogFlags Flag = getFlag();
				flag = Flag.getValue();
				String SerialNumber = MyApplication.s_TTDevice
						.getSerialNumber();
				String FwVer = MyApplication.s_TTDevice.getFirmwareVersion();
				log = new TTScanLog(SerialNumber, FwVer, Flag,
						TTMessage.SensorId.getSensorId(document.getSensorId()),
						savedgain, new Date(), document, batteryvolt);
			}

			// INVISIBLE keeps the pane's space in the layout, so the graph area does not grow.
			ScanDetailsPane.setVisibility(View.INVISIBLE);

		}
		donebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!viewonly) {

				}
				// Done always returns RESULT_CANCELED, in both modes.
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			}
		});

		savebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!viewonly) {
					// If not View mode then save the document
					Intent InitiateSaveLog = new Intent(
							getApplicationContext(), SavelogActivity.class);

					// The log is handed to SavelogActivity as an extra, and this activity returns
					// RESULT_OK and finishes at once, without waiting for that save.
					InitiateSaveLog.putExtra("Log", log);
					thisActivity.startActivity(InitiateSaveLog);
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				} else {
					// /////////////////////////////////////////////
					// Is View Mode, delete on click
					// ////////////////////////////////////////////
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
							thisActivity);
					dlgAlert.setMessage(thisActivity
							.getString(R.string.Confirm_Delete) + "?");
					dlgAlert.setTitle(thisActivity
							.getString(R.string.Confirm_Delete));
					dlgAlert.setPositiveButton(
							getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// The activity returns RESULT_OK and closes only if the delete
									// succeeds; otherwise the dialog closes and the preview stays
									// open.
									boolean deleted = ttcontentproviderhelper
											.DeleteScan(scanid);
									// return them to the pane
									Intent resultIntent = new Intent();
									if (deleted) {
										setResult(Activity.RESULT_OK,
												resultIntent);
										finish();
									}
								}
							});

					dlgAlert.setNegativeButton(getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					dlgAlert.setCancelable(true);
					dlgAlert.create().show();

				}
			}
		});

		gainseekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Redraws through sfh, which surfaceCreated sets, scaling the radar trace
						// to the newly chosen gain.
						gain = progress;
						gaintext.setText(getString(R.string.Gain) + ": "
								+ String.valueOf(gain + 1));
						setsensorvalue(sfh);

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

				});

		borderlayout = (FrameLayout) findViewById(R.id.FrameLayoutPreviewRadarScan);

	}

	/**
	 * With a device whose days remaining are zero or fewer, a Leased mode gives Expired, Purchased
	 * gives Uncalibrated and Unknown gives Unknown. Positive days give None. No device, another
	 * mode or an exception leaves Unknown.
	 */
	private com.galrifen.t3i.operate.main.TTMessage.ScanLogFlags getFlag() {
		com.galrifen.t3i.operate.main.TTMessage.ScanLogFlags Flag = com.galrifen.t3i.operate.main.TTMessage.ScanLogFlags.Unknown;
		try {
			if (MyApplication.s_TTDevice != null) {
				if (MyApplication.s_TTDevice.getDaysRemaining() <= 0) {
					TTMessage.UsageModeId usagemode = MyApplication.s_TTDevice
							.getUsageMode();
					if (usagemode == TTMessage.UsageModeId.Leased) {
						Flag = TTMessage.ScanLogFlags.Expired;
					}
					if (usagemode == TTMessage.UsageModeId.Purchased) {
						Flag = TTMessage.ScanLogFlags.Uncalibrated;
					}
					if (usagemode == TTMessage.UsageModeId.Unknown) {
						Flag = TTMessage.ScanLogFlags.Unknown;
					}

				} else {
					Flag = TTMessage.ScanLogFlags.None;

				}

			}
		} catch (Exception e) {
			Log.e("Error getting flag", e.toString());
		}
		return Flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// document is static, so it is cleared here and not left for the next instance; a recreated
		// instance (a turn of the screen) keeps it.
		if (document != null && !isChangingConfigurations()) {
			document.Clear();
			document = null;
		}
		if (log != null) {
			log = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Sync item is added only in view mode, because it syncs the stored scan identified by
		// scanid.
		if (viewonly)
			menu.add(Menu.NONE, MENU_SYNC, Menu.NONE,
					thisActivity.getString(R.string.Sync));

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_previewradarscan, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == MENU_SYNC) {
			new LongOperation().execute("");
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * onPreExecute runs on the UI thread and records the WiFi state before doInBackground changes
	 * it, and onPostExecute puts it back; the outcome is passed as one of four strings matched in
	 * onPostExecute.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {
		WifiManager wifiManager;
		boolean wasWIFIOn;

		@Override
		protected String doInBackground(String... params) {
			boolean ConnectWifiTimedOut = false;
			if (!wifiManager.isWifiEnabled())
				wifiManager.setWifiEnabled(true);

			// Polls once a second; after 15 failed checks the task gives up with "no wifi", and if
			// the device is already connected the loop is skipped.
			int timeout = 15; // 15 seconds
			try {
				while (!isConnected(thisActivity)) {
					Thread.sleep(1 * 1000);
					timeout--;
					if (timeout == 0) {
						ConnectWifiTimedOut = true;
						break;
					}

				}

			} catch (Exception e) {
				Log.e("WiFi", e.getMessage());
				ConnectWifiTimedOut = true;
			}
			if (!ConnectWifiTimedOut) {
				String result = "Failed Execution";
				try {
					// Waits a further 5 s after the connection is reported; an interruption here
					// ends the task with "Failed Execution".
					Thread.sleep(5 * 1000);
				} catch (Exception e) {
					return result;
				}
				if (checkPlayServices()) {
					String regid = getRegistrationId(MyApplication
							.getContext());

					// Registration is started in the background but not awaited; the sync goes
					// ahead either way.
					if (regid.isEmpty())
						registerInBackground();
					Log.i("registration ID", regid);
					Scan sc = ttcontentproviderhelper.GetScan(scanid);
					// If syncScan returns false, result stays "Failed Execution".
					if (TTSyncHelper.syncScan(sc))

						result = "Executed";
				} else {
					result = "No Google Play";
				}
				return result;
			} else
				return "no wifi";
		}

		@Override
		protected void onPostExecute(String result) {
			wifiManager.setWifiEnabled(wasWIFIOn);
			if (result.contentEquals("Executed")) {
				showToastMessage(thisActivity
						.getString(R.string.Syncing_successful));

			}
			if (result.contentEquals("no wifi")) {
				showToastMessage(thisActivity
						.getString(R.string.Could_not_turn_on_WiFi));
			}
			if (result.contentEquals("Failed Execution")) {
				showToastMessage(thisActivity
						.getString(R.string.Syncing_not_successful));
			}
			// The Play Services check is repeated on the UI thread so its error dialog can be
			// shown, with request code 9000.
			if (result.contentEquals("No Google Play")) {
				int resultCode = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(thisActivity);
				GooglePlayServicesUtil.getErrorDialog(resultCode, thisActivity,
						9000).show();
			}

		}

		@Override
		protected void onPreExecute() {
			showToastMessage(thisActivity
					.getString(R.string.Syncing_Please_wait));
			wifiManager = (WifiManager) thisActivity
					.getSystemService(Context.WIFI_SERVICE);
			wasWIFIOn = wifiManager.isWifiEnabled();

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * update layout
	 */

	private void updateLayout() {
		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int height = size.y;
		int width = size.x;

		// Only displays larger than 800 by 480, in both sizes strictly, get 46 px text and 3 px
		// lines.
		if (height > 800 && width > 480) {
			textPaint.setTextSize(46);
			textRedPaint.setTextSize(46);
			LinegraphBlue.setStrokeWidth(3);
			DottedLine.setStrokeWidth(3);
		} else {
			textPaint.setTextSize(24);
			textRedPaint.setTextSize(24);
			LinegraphBlue.setStrokeWidth(1);
			DottedLine.setStrokeWidth(1);
		}

		// 11% of the width and 14% of the height on each side: a 1000×600 layout gives padleft 110
		// and padtop 84, leaving 780×432 to plot in.
		padleft = (int) ((double) borderlayout.getWidth() * 0.11);
		padright = padleft;
		padtop = (int) ((double) borderlayout.getHeight() * 0.14);
		padbottom = padtop;
		borderlayout.setPadding(padleft, padtop, padright, padbottom);

	}

	/**
	 * lockCanvas gives null while the surface is not ready, and then nothing is drawn; finally
	 * posts only a canvas that was locked. Any exception while drawing finishes the activity.
	 */
	public static void setsensorvalue(SurfaceHolder sfh) {
		Canvas c = null;

		try {
			c = sfh.lockCanvas();
			synchronized (sfh) {
				if (c == null)
					return;
				c.drawRGB(Color.red(canvasColor), Color.green(canvasColor),
						Color.blue(canvasColor));

				SetDataLineGraph(c);
			}
		} catch (Exception e) {
			Log.e("Error drawing preview", e.toString());
			thisActivity.finish();
		} finally {
			if (c != null)
				sfh.unlockCanvasAndPost(c);
		}
	}

	private static void SetDataLineGraph(Canvas c) {

		path = CreatePrimaryPath(c);
		c.drawPath(path, LinegraphBlue);
		path.reset();

		path = CreateSecondaryPath(c);
		c.drawPath(path, LinegraphBlue);
		path.reset();

		// Labels sit at fixed spots: "Radar" at (10, 40) and the accelerometer label at half the
		// layout height plus 10.
		c.drawText(thisActivity.getString(R.string.Radar), 10, 40, textPaint);
		c.drawText(thisActivity.getString(R.string.Accelerometer), 10, borderlayout.getHeight()/2+10, textPaint);

		// padleft is subtracted twice, which matches because padright equals padleft, and the same
		// holds for the top and bottom.
		int cWidth = borderlayout.getWidth() - padleft - padleft;
		int cHeight = borderlayout.getHeight() - padtop - padtop;

		// Integer tenths: a 780 px width gives Xinc 78, and the loop draws 11 lines each way, from
		// 0 to 10 steps.
		int Yinc = cHeight / 10;
		int Xinc = cWidth / 10;

		// The notice is sized to almost fill the plotting width and drawn at its vertical middle.
		if (flag == TTMessage.ScanLogFlags.Uncalibrated.getValue()) {
			textRedPaint.setTextSize(determineMaxTextSize(notcalibrated,
					cWidth - 10));
			c.drawText(notcalibrated, 0, cHeight / 2, textRedPaint);
		}

		for (int i = 0; i <= 10; i++) {
			c.drawLine(i * Xinc, 0, i * Xinc, cHeight, DottedLine);
			c.drawLine(0, i * Yinc, cWidth, i * Yinc, DottedLine);
		}
	}

	/**
	 * Raises the size from 1 until the measured width reaches maxfontSize, a width in pixels, and
	 * returns the first size that reaches it, so the text can be a little wider than the limit.
	 */
	private static int determineMaxTextSize(String msg, float maxfontSize) {
		int size = 0;
		Paint paint = new Paint();
		do {
			size++;
			paint.setTextSize(size);
		} while (paint.measureText(msg) < maxfontSize);
		return size;
	}

	/**
	 * The path starts at the radar baseline, 5 px above half the plotting height. X advances by
	 * the width divided by document.getSize() for each of the document.getCount() records.
	 */
	private static Path CreatePrimaryPath(Canvas c) {

		float X = 0;
		float Y;
		int graphWidth = borderlayout.getWidth() - padleft - padleft;
		int graphHeight = (borderlayout.getHeight() - padtop - padtop) / 2;
		int graphBottom = (graphHeight - 5) ;
		Path p = new Path();
		p.moveTo(0, graphBottom);

		float Xincr = (float) graphWidth / (float) document.getSize();
		// The full-scale value comes from the current seek bar gain, so a larger table entry
		// flattens the trace.
		primaryvalmax = SensorTraits.getRadarGains()[gain];
		for (int i = 0; i < document.getCount(); i++) {
			ScanData d = document.GetRecord(i);
			Y = d.getPrimaryY();
			// Values are clipped to full scale. With graphHeight 216, baseline 211 and a maximum
			// of 100, a sample of 50 gives Y = 211 - 108 = 103, and a sample of 150 is clipped and
			// gives Y = -5.
			if (Y > primaryvalmax)
				Y = primaryvalmax;
			primaryvalratio = Y / primaryvalmax;
			Y = (float) graphBottom
					- (primaryvalratio * (float) graphHeight);
			p.lineTo(X, Y);
			X = X + Xincr;
		}
		return p;
	}

	/**
	 * The baseline is 5 px above the bottom of the plotting area and full scale is a quarter of
	 * its height, so a 432 px area gives baseline 427 and a peak at 319.
	 */
	private static Path CreateSecondaryPath(Canvas c) {
		int graphWidth = borderlayout.getWidth() - padleft - padleft;
		int graphHeight = (borderlayout.getHeight() - padtop - padtop) / 4;
		int graphBottom = (borderlayout.getHeight() - padtop - padtop) - 5;
		float X = 0;
		float Y;
		Path p = new Path();
		p.moveTo(0, graphBottom);

		float Xincr = (float) graphWidth / (float) document.getSize();
		// The accelerometer always uses gain index 0; the seek bar does not change this trace.
		secondaryvalmax = SensorTraits.getAccelGains()[0];

		for (int i = 0; i < document.getCount(); i++) {
			ScanData d = document.GetRecord(i);
			Y = d.getSecondaryY();
			// Samples below the threshold are drawn as zero, so small movements stay on the
			// baseline.
			if (Y < SensorTraits.AccelThreshold)
				Y = 0;
			if (Y > secondaryvalmax)
				Y = secondaryvalmax;
			secondaryvalratio = Y / secondaryvalmax;
			Y = (float) graphBottom
					- (secondaryvalratio * (float) graphHeight);
			p.lineTo(X, Y);
			X = X + Xincr;
		}
		return p;
	}

	/**
	 * Size changes after creation neither redraw nor recompute the padding.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The holder is kept for seek bar redraws, and updateLayout must run first so the padding
		// and paint sizes are set before drawing.
		sfh = holder;

		updateLayout();

		setsensorvalue(holder);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

	/**
	 * Uses the toast's own message view, setting the text, black text colour, no shadow, a light
	 * grey background and centred placement.
	 */
	private void showToastMessage(String message) {
		Toast toast = Toast.makeText(thisActivity,
				R.layout.activity_previewradarscan, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.getView().setBackgroundColor(Color.LTGRAY);
		TextView v = (TextView) toast.getView().findViewById(
				android.R.id.message);

		v.setShadowLayer(0, 0, 0, 0);
		v.setText(message);
		v.setTextColor(Color.BLACK);
		toast.show();

	}

	/**
	 * True only when an active network is in the CONNECTED state; any network type counts, not
	 * only WiFi.
	 */
	public static boolean isConnected(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		if (connectivityManager != null)
			networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
	}

	/**
	 * Any result other than SUCCESS returns false, but only errors the user cannot recover from
	 * are logged.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(thisActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i("Google Play", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Creates the GoogleCloudMessaging instance on first use, registers, and stores the id with
	 * the app version; an IOException only sets the message, stores nothing, and the result is
	 * ignored.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(MyApplication.getContext());
					}
					String SENDER_ID = "YOUR_GCM_SENDER_ID";
					String regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					Log.i("New Registration Id", regid);

					storeRegistrationId(MyApplication.getContext(), regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	private void storeRegistrationId(Context context, String regId) {

		// The id is stored with the app version so getRegistrationId can tell when the app was
		// updated.
		int appVersion = MyApplication.getAppVersion(context);
		Log.i("Save Registration Details", "Saving regId on app version "
				+ appVersion);
		UserPreferences.setRegistrationId(regId);
		UserPreferences.setRegisteredAppVersion(appVersion);
	}

	/**
	 * @return the stored registration ID, or an empty string if there is
	 *         none or the app version has changed.
	 */
	private String getRegistrationId(Context context) {

		String registrationId = UserPreferences.getRegistrationId();
		if (registrationId.isEmpty()) {
			Log.i("Google Play", "Registration not found.");
			registrationId = "";
		} else {

			// Check if app was updated; if so, clear the registration ID
			int registeredVersion = UserPreferences
					.getRegisteredAppVersion();
			int currentVersion = MyApplication.getAppVersion(context);
			// For example, an id stored under version 3 when the app is now version 4 is treated
			// as absent, which makes the sync task register again.
			if (registeredVersion != currentVersion) {
				Log.i("Error", "App version changed.");
				registrationId = "";
			}

		}
		return registrationId;
	}

}
