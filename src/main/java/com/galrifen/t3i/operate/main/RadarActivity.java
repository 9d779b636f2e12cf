/*
 * Shows live radar and accelerometer readings streamed from the device as bar graphs on a
 * SurfaceView, with optional line graphs of recent history beside the bars. onResume empties the
 * shared buffers and ScanDocument, sends StartSensor and starts a RadarConnectedThread that is
 * handed the static mHandler. The handler stores each StartSensor reading in two bounded buffers
 * and the document, then redraws the frame. The handler also blinks a clock and beeps as the
 * inactivity timeout nears, and relays the device's power, mode and action buttons. Nearly all
 * state is static, shared by the handler, the drawing helpers and the lifecycle callbacks, and
 * onPause stops the sensor again.
 */
package com.galrifen.t3i.operate.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.Ping;
import com.galrifen.t3i.operate.main.Messages.StartSensor;
import com.galrifen.t3i.operate.main.Messages.StopSensor;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;
import com.galrifen.t3i.operate.main.buffer.CircularFifoBuffer;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class RadarActivity extends Activity {
	// Message types handled by mHandler
	private static final int MESSAGE_READ = 0;
	/**
	 * Any message with this what code closes the activity; MESSAGE_READ messages carry a
	 * StartSensor in msg.obj.
	 */
	private static final int MESSAGE_ERROR = 1;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int ACTION_INITIATE_PREVIEW = 10;
	private static final int ACTION_INITIATE_OPTIONS = 11;

	/**
	 * Views and paints are static so the static handler and drawing helpers can reach them, and
	 * onCreate reassigns the views on every new instance.
	 */
	static SurfaceHolder sfh;
	static SurfaceView sfv;
	static SeekBar seekbar;

	static Paint BlueBar = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint bargraphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint DottedLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint GreenOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint LinegraphGreen = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint LinegraphBlue = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Rect primary = new Rect();
	static Rect secondary = new Rect();
	static Rect primaryoutline = new Rect();
	static Rect secondaryoutline = new Rect();
	static Rect bargraphInnerRect = new Rect();

	static TextView gain;
	static TextView framerate;
	static TextView radarvalues;
	static Button buttonsave;
	static Button buttonRadarOff;
	/**
	 * The most recently created instance, which the static handler uses to set results and finish.
	 */
	static Activity thisActivity;

	static int canvasColor = Color.rgb(255, 255, 255);
	/**
	 * Starts at 30 and is recomputed as 7% of the border frame's width inside the combined path
	 * builders, so the first combined frame uses 30. For example, a frame 1000 px wide gives 70
	 * and a vertical label x of 49.
	 */
	static int graphmargin_left = 30;

	static Path vertTextRadar = new Path();
	static Path vertTextShake = new Path();

	static Path path = new Path();

	static int m_numMessages = 0;
	static float m_msgsPerSec = 0;
	/**
	 * Slider index into radarGains, not a gain value; it is saved to preferences in onPause and
	 * onDestroy.
	 */
	static int gainvalue = 0;
	/**
	 * Read from preferences in each onResume and chooses between the two drawing layouts.
	 */
	static boolean showcombinedgraph = false;

	/**
	 * Every view and field this handler uses is a static field set in onCreate and onResume, so no
	 * message may be handled before onCreate has run.
	 */
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				int what = msg.what;

				if (what == MESSAGE_READ) {

					// A payload of another type throws ClassCastException, which the catch below
					// turns into finishing the activity.
					StartSensor ss = (StartSensor) msg.obj;
					ScanData data = new ScanData(ss);
					
					float radar = data.getRadarMagnitude();
					float accel = data.getAccelerometerMagnitude();

					// Each buffer is locked while writing because the path builders iterate it
					// under the same lock.
					synchronized (raw_primarydata) {
						raw_primarydata.add(radar);
					}

					synchronized (raw_secondarydata) {
						raw_secondarydata.add(accel);
					}
					
					synchronized(Document){
						Document.AddData(ss);
					}

					// The whole frame is redrawn on every reading, so the display refresh rate
					// follows the device's message rate.
					setsensorvalue(radar, accel);
				}

				// A ping reply hides the clock and restarts the inactivity stopwatch, but only
				// when a timeout is configured; oldtime is set to the freshly reset elapsed time.
				if (what == TTMessage.MessageType.Ping.getValue()) {
					if (tOut > 0) {
						clock.setVisibility(View.INVISIBLE);
						InactivityTimeout = TimeWatch.start();
						InactivityTimeout.reset();
						oldtime = InactivityTimeout
								.time(TimeUnit.MILLISECONDS);
					}
				}

				// This check runs on every message, not just pings, so the warning only advances
				// while messages arrive.
				if (tOut > 0) {
					if (InactivityTimeout != null) {
						long currenttime = InactivityTimeout
								.time(TimeUnit.MILLISECONDS);

						// tOut is multiplied by 60000, so it is treated as minutes. With tOut = 2
						// the limit is 120000 ms and the warning starts after 90000 ms. The
						// condition stays true past the limit until a ping reply resets the
						// stopwatch.
						if ((tOut * 60000 - currenttime) < 30000) {
							// The clock toggles at most once per elapsed second of the stopwatch
							// and beeps each time it becomes visible.
							if (currenttime - oldtime > 1000) {
								if (blinkOn) {
									clock.setVisibility(View.VISIBLE);
									playbeep();
									blinkOn = false;
								} else {
									clock.setVisibility(View.INVISIBLE);
									blinkOn = true;
								}

								oldtime = currenttime;
							}
						}
					}
				}

				// The result code is the button id itself, with the extra "buttonpress", so the
				// calling activity can tell which device button closed this screen.
				if (what == TTMessage.ButtonId.PowerButton.getValue()) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("buttonpress", "mode");
					thisActivity.setResult(TTMessage.ButtonId.PowerButton.getValue(),
							returnIntent);
					thisActivity.finish();
				}

				// The first branch catches every mask that includes thermal, plus Unknown, so All
				// and MoistureAndThermal never reach the moisture branch. The message is drawn
				// just before the activity finishes.
				if (what == TTMessage.ButtonId.ModeButton.getValue()) {
					
					// device is null when MyApplication had no device during onCreate; the call
					// then throws and the catch closes the activity.
					int devSensorMask = device.SensorMask();
					
					if ((devSensorMask == TTMessage.SensorMask.Thermal.getValue())
							|| (devSensorMask == TTMessage.SensorMask.RadarAndThermal.getValue())
							|| (devSensorMask == TTMessage.SensorMask.MoistureAndThermal.getValue())
							|| (devSensorMask == TTMessage.SensorMask.All.getValue()) 
							|| (devSensorMask == TTMessage.SensorMask.Unknown.getValue())) {
						
						switchmodetext(StartingThermalScan+"...");
						
					} else if ((devSensorMask == TTMessage.SensorMask.Moisture.getValue())
							||(devSensorMask == TTMessage.SensorMask.MoistureAndThermal.getValue()) 
							|| (devSensorMask == TTMessage.SensorMask.RadarAndMoisture.getValue()) 
							|| (devSensorMask == TTMessage.SensorMask.All.getValue())) {
						
						switchmodetext(StartingMoistureScan+"...");
					}

					Intent returnIntent = new Intent();
					returnIntent.putExtra("buttonpress", "mode");
					thisActivity.setResult(TTMessage.ButtonId.ModeButton.getValue(),
							returnIntent);
					thisActivity.finish();
				}

				if (what == TTMessage.ButtonId.ActionButton.getValue()) {
					// The device's action button behaves exactly like tapping Save.
					buttonsave.performClick();
				}
				
				if (what == MESSAGE_ERROR) {
					thisActivity.finish();
				}

			} catch (Exception e) {
				// Any failure while handling a message ends the activity rather than leaving a
				// half-updated display.
				Log.e("Radar mHandler Error", e.toString());
				thisActivity.finish();
			}
		}
	};

	/**
	 * Clears the surface to the background color and draws one line of text at mid-height, sized
	 * to the canvas width less 10 px. If lockCanvas returns null, nothing is drawn, and nothing is
	 * posted because the finally block checks c.
	 */
	private static void switchmodetext(String text) {
		Canvas c = null;
		try {
			c = sfh.lockCanvas(null);
			synchronized (sfh) {
				if (c != null) {
					c.drawRGB(Color.red(canvasColor), Color.green(canvasColor),
							Color.blue(canvasColor));
					int cWidth = c.getWidth();
					int cHeight = c.getHeight();

					textPaint.setTextSize(determineMaxTextSize(text,
							cWidth - 10));
					c.drawText(text, 0, cHeight / 2, textPaint);
				}
			}
		} catch (Exception e) {
			Log.e("switch mode drawing error", e.toString());
		} finally {
			if (c != null) {
				sfh.unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * Raises the size one step at a time from 1 and returns the first size whose measured width is
	 * not below maxWidth, so the text may be slightly wider than maxWidth. For example, if width
	 * is 295 at size 30 and 305 at size 31 with maxWidth 300, it returns 31.
	 */
	private static int determineMaxTextSize(String str, float maxWidth) {
		int size = 0;
		Paint paint = new Paint();

		do {
			paint.setTextSize(++size);
		} while (paint.measureText(str) < maxWidth);

		return size;
	}

	/**
	 * Text width scales roughly linearly with size, so a single measurement at 48 gives the size
	 * for the desired width; the result is then shrunk to 90% minus 1. With bounds 240 wide at
	 * size 48 and a desired width of 200, the size becomes 40 and then 35.
	 */
	private static void setTextSizeForWidth(Paint paint, float desiredWidth,
			String text) {

		// Pick a reasonably large value for the test.
		final float testTextSize = 48f;
		paint.setTextSize(testTextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		// Calculate the desired size as a proportion of our testTextSize.
		float desiredTextSize = testTextSize * desiredWidth / bounds.width();
		// Set the paint for that size.
		paint.setTextSize(desiredTextSize * 0.9f - 1);
	}

	/**
	 * One generator is created at class load and shared by every instance for the timeout beep.
	 */
	static final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
			ToneGenerator.MAX_VOLUME);

	private static void playbeep() {
		toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
	}

	/**
	 * Paints the background first and then the graphs, so nothing from the previous frame
	 * survives. A null canvas ends the method early with nothing posted, and any drawing exception
	 * closes the activity.
	 */
	public static void setsensorvalue(float radar, float accel) {

		Canvas c = null;
		try {
			c = sfh.lockCanvas(null);
			synchronized (sfh) {
				if (c == null) {
					return;
				}

				c.drawRGB(Color.red(canvasColor), Color.green(canvasColor),
						Color.blue(canvasColor));

				// The combined layout draws bars plus history line graphs; the other layout draws
				// only the two bars.
				if (showcombinedgraph) {
					SetDataBarGraph_Combined(c, radar, accel);
					SetDataLineGraph_Combined(c);
				} else {
					SetDataBarGraph(c, radar, accel);
				}
			}
		} catch (Exception e) {
			thisActivity.finish();
		} finally {
			if (c != null) {
				sfh.unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * Taken from MyApplication in onCreate; the handler reads its sensor mask and the clock tap
	 * sends pings through it.
	 */
	static TTDeviceClient device;
	/**
	 * Per-instance reader thread; onPause and onDestroy drop the reference so StartRadar builds a
	 * new one.
	 */
	RadarConnectedThread ctd = null;

	/**
	 * Inactivity timeout taken from the device; zero or below disables the clock warning.
	 */
	static int tOut;
	static String StartingThermalScan;
	static String StartingMoistureScan;
	static String radarStr;
	static String accelStr;
	static ImageView clock;
	/**
	 * Stays null until the first ping reply arrives with a timeout configured, so the warning
	 * check skips until then.
	 */
	static TimeWatch InactivityTimeout;
	static TimeWatch m_messageTimer;
	static FrameLayout borderlayout;

	static ImageView leftborder;
	static ImageView rightborder;
	static ImageView topborder;
	static ImageView bottomborder;
	/**
	 * Wires views, paints and listeners only; streaming starts in onResume, which runs after this.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar);
		thisActivity = this;
		sfv = (SurfaceView) findViewById(R.id.surfaceView1);
		sfh = sfv.getHolder();
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		
		// Slider positions are indexes into radarGains, so the maximum is the last index.
		seekbar.setMax(radarGains.length - 1);
		
		clock = (ImageView) findViewById(R.id.imageClock);
		clock.setVisibility(View.INVISIBLE);

		gain = (TextView) findViewById(R.id.Gain);

		BlueBar.setColor(Color.BLUE);
		BlueBar.setStyle(Paint.Style.FILL);

		bargraphPaint.setColor(canvasColor);
		bargraphPaint.setStyle(Paint.Style.FILL);

		GreenOutline.setColor(Color.BLACK);
		GreenOutline.setStyle(Paint.Style.STROKE);

		DottedLine.setARGB(100, 0, 0, 0);
		DottedLine.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));

		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(32.0f);

		LinegraphGreen.setStyle(Paint.Style.STROKE);
		LinegraphGreen.setStrokeWidth(3);
		LinegraphGreen.setColor(Color.GREEN);

		LinegraphBlue.setStyle(Paint.Style.STROKE);
		LinegraphBlue.setColor(Color.BLUE);

		path.moveTo(0, 0);

		// tOut is only updated when a device exists; otherwise it keeps whatever static value it
		// last had.
		device = MyApplication.s_TTDevice;
		if (device != null)
			tOut = device.getInactivityTimeout();

		StartingThermalScan = getString(R.string.Starting_thermal_scan);
		StartingMoistureScan = getString(R.string.Starting_moisture_scan);
		radarStr = thisActivity.getString(R.string.Radar);
		accelStr = thisActivity.getString(R.string.Accelerometer);

		borderlayout = (FrameLayout) findViewById(R.id.FrameLayoutRadarBorder);

		ViewTreeObserver vto = borderlayout.getViewTreeObserver();

		// Runs after each layout pass. Padding is 11% of the frame's width on each side and 14% of
		// its height top and bottom; a frame 1000 by 600 gets 110 and 84. Screens over 800 tall
		// and 480 wide then get larger text and thicker strokes.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				Display display = getWindowManager().getDefaultDisplay();

				Point size = new Point();

				display.getSize(size);

				int screenwidth = size.x;
				int screenheight = size.y;
				int padleft = (int) (borderlayout.getWidth() * 0.11);
				int padright = padleft;
				int padtop = (int) (borderlayout.getHeight() * 0.14);
				int padbottom = padtop;

				borderlayout.setPadding(padleft, padtop, padright, padbottom);

				if ((screenheight > 800) && (screenwidth > 480)) {
					textPaint.setTextSize(46.0f);
					LinegraphBlue.setStrokeWidth(3);
					DottedLine.setStrokeWidth(3);
					GreenOutline.setStrokeWidth(5);
				} else {
					textPaint.setTextSize(22.f);
					LinegraphBlue.setStrokeWidth(1);
					DottedLine.setStrokeWidth(1);
					GreenOutline.setStrokeWidth(3);
				}
			}
		});

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label is one-based while gainvalue keeps the zero-based index.
				gain.setText(getString(R.string.Gain) + ": "
						+ String.valueOf(progress + 1));
				gainvalue = progress;
			}
		});

		buttonRadarOff = (Button) findViewById(R.id.btnStop);
		buttonRadarOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Tapping the clock sends a ping whose reply, handled in mHandler, hides the clock and
		// restarts the inactivity stopwatch.
		clock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				device.Send(new Ping((short) 0));
			}
		});

		buttonsave = (Button) findViewById(R.id.btnSave);
		buttonsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The document is locked while it is attached so the handler cannot add a reading
				// mid-hand-off. Gain is passed as the slider index, not the gain value.
				synchronized(Document){
					Intent InitiatePreview = new Intent(
						getApplicationContext(), PreviewRadarScanActivity.class);
	
					InitiatePreview.putExtra("Document", Document);
					InitiatePreview.putExtra("Gain", seekbar.getProgress());
					InitiatePreview.putExtra("ViewOnly", false);
					InitiatePreview.putExtra("BatteryVolt", BatteryVolt);
					thisActivity.startActivityForResult(InitiatePreview,
							ACTION_INITIATE_PREVIEW);
				}
			}
		});

		clock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				device.Send(new Ping((short) 0));
			}
		});
	}

	/**
	 * Only the preview result changes behavior; OK from the preview closes this screen as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case ACTION_INITIATE_OPTIONS:

			Log.i("Radar options return", "Radar Option Return");
			break;

		case ACTION_INITIATE_PREVIEW:

			// Cancel keeps this screen open and streaming resumes through onResume. OK closes it as
			// well.
			if (resultCode == RESULT_CANCELED) {
				Log.i("radar activity result", "Result Cancelled");
			}
			if (resultCode == Activity.RESULT_OK) {
				Log.i("radar activity result", "Result OK");
				thisActivity.finish();
			}

			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_radar, menu);
		return true;
	}

	/**
	 * Statics outlive the instance, so the buffers and document are emptied here and the next
	 * instance starts with no old readings.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Radar onDestroy", "Radar onDestroy");
		ctd = null;
		m_sdMsgsProcessedPerSec = 0;
		
		
		UserPreferences.saveRadarGain(gainvalue);

		raw_primarydata.clear();
		raw_secondarydata.clear();
		Document.Clear();
		oldtime = 0;
		finish();

	}

	/**
	 * Stops the reader thread and the sensor whenever the screen leaves the foreground, including
	 * while the preview is open.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		UserPreferences.saveRadarGain(gainvalue);
		StopRadar();
		m_sdMsgsProcessedPerSec = 0;
		ctd = null;
	}

	/**
	 * Three cases: an invalid device closes the screen, a valid one restarts streaming, and no
	 * device only shows a toast, leaving the screen open without data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showcombinedgraph = UserPreferences.getRadarViewMode() == UserPreferences.RadarViewMode.Combined_Graph
				.getValue();

		if (MyApplication.s_TTDevice != null && !MyApplication.s_TTDevice.IsValidDevice()) {

			// device not found
			finish();

		} else if (MyApplication.s_TTDevice != null) {
			BatteryVolt = MyApplication.s_TTDevice.getBatteryVoltage();
			
			int savedgain = UserPreferences.getRadarGain();
			// setProgress does not call the listener when the value is unchanged, so a saved gain
			// of 0 on a fresh slider would leave the label empty; the next lines set it by hand.
			seekbar.setProgress(savedgain);
			
			if (savedgain == 0) {
				gain.setText("Gain: 1");
			}

			// onResume runs every time the activity comes to the front again, including the return
			// from the preview. Buffers and the document are therefore emptied before streaming
			// restarts.
			raw_primarydata.clear();
			raw_secondarydata.clear();
			Document.Clear();
			StartRadar();
		}

		else {
			Toast.makeText(thisActivity,
					"Error Communicating with T3i device", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Sends StartSensor through a Device wrapper on the shared socket, starts a reader thread
	 * bound to mHandler and sends a ping. The ping's reply starts the inactivity stopwatch.
	 * Without a socket nothing is started, and any exception closes the activity.
	 */
	@TargetApi(14)
	private void StartRadar() {

		BluetoothSocket mmSocket = MyApplication.mmSocket;

		try {
			if (mmSocket != null) {

				Device d = new Device(MyApplication.mmSocket);

				StartSensor ss = new StartSensor((short) 0, TTMessage.SensorId.RadarSensor);
				d.SendReceiveAsync(ss);
				Log.i("Radar Started", "Radar STARTED!!");

				// Both branches end with a new RadarConnectedThread that delivers to mHandler.
				if (ctd == null) { // only start a thread if one does not exist.
					ctd = new RadarConnectedThread(MyApplication.mmSocket,
						mHandler);
					ctd.start();
				} else {
					Log.e("restart ctd", "restart ctd");
					ctd = null;
					ctd = new RadarConnectedThread(MyApplication.mmSocket,
						mHandler);
					ctd.start();
				}

				m_messageTimer = TimeWatch.start();

				d.Send(new Ping((short) 0));
			}

		} catch (Exception e) {
			Log.e("Error starting radar", e.toString());
			thisActivity.finish();
		}
	}

	/**
	 * The reader thread is stopped before StopSensor is sent. Without a socket nothing is done,
	 * and an exception closes the activity.
	 */
	private void StopRadar() {
		Log.i("Stopping Radar", "Stopping Radar");

		if (MyApplication.mmSocket != null) {
			try {
				if (ctd != null) {
					ctd.Stop();
				}

				Device d = new Device(MyApplication.mmSocket);
				if (d != null) {
					d.Send(new StopSensor((short) 0,
							TTMessage.SensorId.RadarSensor));
				}
			} catch (Exception e) {
				Log.e("Error stopping radar", e.toString());
				thisActivity.finish();
			}
		}
	}

	// ==================================================================================================================

	private void InitiateOptions() {
		// Opens the radar options screen; its result is only logged in onActivityResult.
		Intent InitiateOptions = new Intent(this.getApplicationContext(),
				OptionsRadarActivity.class);
		startActivityForResult(InitiateOptions, ACTION_INITIATE_OPTIONS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		int id = item.getItemId();
		switch (id) {

		case R.id.MENU_RADAR_OPTIONS:
			InitiateOptions();
            ret = true;
            break;
            
        case R.id.menu_radar_exit:
			// The exit menu item reuses the stop button's handler so both close the screen the
			// same way.
			buttonRadarOff.performClick();
            ret = true;
            break;
            
		}
		return ret;
	}

	// =====================================================================================================================

	public static float[] radarGains = SensorTraits.getRadarGains();
	/**
	 * Full-scale value for the accelerometer graph; only the first accelerometer gain is ever
	 * used.
	 */
	public static final float accelGainFixed = SensorTraits.getAccelGains()[0];
	/**
	 * Accelerometer readings below this are drawn as zero in both the bars and the lines.
	 */
	public static final float accelThreshold = SensorTraits.AccelThreshold;

	static int count = 0;
	static int CanvasWidth = 0;
	static int CanvasHeight = 0;
	static float x = 0;
	static float y = 0;

	/**
	 * Capacity of both buffers and of the document, and the number of horizontal slots in each
	 * line graph: at 1000 px wide each sample moves 4 px.
	 */
	static final int maxdatapoints = 250;
	/**
	 * Static scratch values, overwritten for every sample drawn.
	 */
	static float primaryvalmax = 0;
	static float primaryvalratio = 0;
	static float secondaryvalmax = 0;
	static float secondaryvalratio = 0;

	static protected Dialog mWaitDialog;
	static final Handler waitscreenhandler = new Handler();
	static float m_sdMsgsProcessedPerSec = 0;
	static int m_sdMsgProcessedCount = 0;

	static CircularFifoBuffer raw_primarydata = new CircularFifoBuffer(
			maxdatapoints);
	static CircularFifoBuffer raw_secondarydata = new CircularFifoBuffer(
			maxdatapoints);

	/**
	 * Full-width history: radar fills the top half, accelerometer the bottom quarter, under a
	 * dashed 10 by 10 grid.
	 */
	private static void SetDataLineGraph(Canvas c) {

		path = CreatePrimaryPath(c);

		c.drawPath(path, LinegraphBlue);
		path.reset();

		path = CreateSecondaryPath(c);
		c.drawPath(path, LinegraphBlue);
		path.reset();

		c.drawText(thisActivity.getString(R.string.Radar), 10, 40, textPaint);
		c.drawText(thisActivity.getString(R.string.Accelerometer), 10,
				c.getHeight() / 2 + 40, textPaint);

		int cWidth = c.getWidth();
		int cHeight = c.getHeight();

		int Yinc = cHeight / 10;
		int Xinc = cWidth / 10;

		for (int i = 0; i <= 10; i++) {
			c.drawLine(i * Xinc, 0, i * Xinc, cHeight, DottedLine);
			c.drawLine(0, i * Yinc, cWidth, i * Yinc, DottedLine);
		}
	}

	/**
	 * The path builders also draw the vertical labels and dashed grids as they run, so this draws
	 * more than the two lines.
	 */
	private static void SetDataLineGraph_Combined(Canvas c) {
		path = CreatePrimaryPath_Combined(c);

		c.drawPath(path, LinegraphBlue);
		path.reset();

		path = CreateSecondaryPath_Combined(c);
		c.drawPath(path, LinegraphBlue);
		path.reset();
	}

	/**
	 * On an 800 px tall canvas: halfway 400, bar height 60, bar at 340, graph height 240 with
	 * bottom 320 and top 80. That places the graph 20 px above the radar bar drawn by
	 * SetDataBarGraph_Combined.
	 */
	private static Path CreatePrimaryPath_Combined(Canvas c) {
		float X = 0 + graphmargin_left;

		int CanvasHeight = c.getHeight();
		int CanvasWidth = c.getWidth();
		int CanvasHalfway = CanvasHeight / 2;
		int barHeight = (int) (CanvasHalfway * 0.15);
		int bar1Position = CanvasHalfway
				- barHeight;

		int graphWidth = CanvasWidth - graphmargin_left;

		int graphHeight = (int) (CanvasHeight * 0.3);
		int graphBottom = bar1Position - 20;
		int graphTop = graphBottom - graphHeight;

		// The longer of the two labels sets the text size, so both vertical labels end up the same
		// size.
		if (radarStr.length() > accelStr.length()) {
			setTextSizeForWidth(textPaint, graphHeight - 10,
					thisActivity.getString(R.string.Radar));
		} else {
			setTextSizeForWidth(textPaint, graphHeight - 10,
					thisActivity.getString(R.string.Accelerometer));
		}

		
		// graphWidth and X above were computed with the previous margin; the new value applies to
		// the label, grid and path from here on.
		graphmargin_left = (int) (borderlayout.getWidth() * 0.07); 
		
		int verttexthorz = (int) (graphmargin_left * 0.7);
		vertTextRadar.moveTo(verttexthorz, graphBottom);
		vertTextRadar.lineTo(verttexthorz, graphTop);

		c.drawTextOnPath(thisActivity.getString(R.string.Radar), vertTextRadar,
				0, 0, textPaint);

		int Yinc = (graphHeight) / 5;
		int Xinc = (graphWidth) / 5;

		for (int i = 0; i <= 5; i++) {
			c.drawLine(i * Xinc + graphmargin_left, 0 + graphTop, i * Xinc
					+ graphmargin_left, graphHeight + graphTop, DottedLine);
			c.drawLine(0 + graphmargin_left, i * Yinc + graphTop,
					graphmargin_left + graphWidth, i * Yinc + graphTop,
					DottedLine);
		}

		Path p = new Path();
		p.moveTo(X, graphBottom);

		// Spacing is width divided by capacity, not by the current count, so a partly filled
		// buffer covers only the left part of the graph.
		float Xincr = (float) graphWidth / raw_primarydata.maxSize();

		// The gain at the slider index is full scale. With gain 50, a sample of 25 gives ratio
		// 0.5, halfway up the graph, and anything over 50 is clipped to the top.
		primaryvalmax = radarGains[seekbar.getProgress()];

		synchronized (raw_primarydata) {
			for (Object rawY : raw_primarydata) {

				// Reassigning the loop variable clips only the local copy; the stored sample is
				// untouched.
				if ((Float) rawY > primaryvalmax) {
					rawY = primaryvalmax;
				}

				primaryvalratio = (Float) rawY / primaryvalmax;
				float Y = graphBottom - (primaryvalratio) * graphHeight;
				p.lineTo(X, Y);
				X = X + Xincr;
			}
			return p;
		}
	}

	/**
	 * Same scaling as the combined version but full width, in the top half with the baseline 5 px
	 * above the middle.
	 */
	private static Path CreatePrimaryPath(Canvas c) {
		float X = 0;

		int graphWidth = c.getWidth();
		int graphHeight = c.getHeight() / 2;
		int graphBottom = c.getHeight() / 2 - 5;

		Path p = new Path();
		p.moveTo(0, graphBottom);

		float Xincr = (float) graphWidth / raw_primarydata.maxSize();

		primaryvalmax = radarGains[seekbar.getProgress()];

		synchronized (raw_primarydata) {
			for (Object rawY : raw_primarydata) {

				if ((Float) rawY > primaryvalmax) {
					rawY = primaryvalmax;
				}

				primaryvalratio = (Float) rawY / primaryvalmax;
				float Y = graphBottom - (primaryvalratio) * graphHeight;
				p.lineTo(X, Y);
				X = X + Xincr;
			}
			return p;
		}
	}

	/**
	 * Accelerometer history in the bottom quarter of the canvas with the baseline 5 px above the
	 * bottom edge.
	 */
	private static Path CreateSecondaryPath(Canvas c) {
		int graphWidth = c.getWidth();
		int graphHeight = (c.getHeight()) / 4;
		int graphBottom = (c.getHeight()) - 5;
		float X = 0;

		Path p = new Path();
		p.moveTo(0, graphBottom);

		float Xincr = (float) graphWidth / raw_secondarydata.maxSize();

		secondaryvalmax = accelGainFixed;

		synchronized (raw_secondarydata) {
			for (Object rawY : raw_secondarydata) {

				// Readings under the threshold drop to the baseline, so small motion shows as
				// flat.
				if ((Float) rawY < accelThreshold) {
					rawY = 0f;
				}

				if ((Float) rawY > secondaryvalmax) {
					rawY = secondaryvalmax;
				}

				secondaryvalratio = (Float) rawY / secondaryvalmax;
				float Y = graphBottom - (secondaryvalratio * graphHeight);
				p.lineTo(X, Y);
				X = X + Xincr;
			}
			return p;
		}
	}

	/**
	 * On an 800 px tall canvas: bar height 60, bar at 730, graph bottom 710 and top 470, so it
	 * sits 20 px above the accelerometer bar.
	 */
	private static Path CreateSecondaryPath_Combined(Canvas c) {

		int CanvasHeight = c.getHeight();
		int CanvasHalfway = CanvasHeight / 2;
		int barHeight = (int) (CanvasHalfway * 0.15);
		int bar2Position = CanvasHeight - barHeight - 10;

		int graphWidth = c.getWidth() - graphmargin_left;

		int graphHeight = (int) (CanvasHeight * .3);
		int graphBottom = bar2Position - 20;
		int graphTop = graphBottom - graphHeight;

		graphmargin_left = (int) (borderlayout.getWidth() * 0.07); 
		
		int verttexthorz = (int) (graphmargin_left * 0.7);
		vertTextShake.moveTo(verttexthorz, graphBottom);
		vertTextShake.lineTo(verttexthorz, graphTop);

		if (radarStr.length() > accelStr.length()) {
			setTextSizeForWidth(textPaint, graphHeight - 10, radarStr);
		} else {
			setTextSizeForWidth(textPaint, graphHeight - 10, accelStr);
		}

		c.drawTextOnPath(accelStr, vertTextShake, 0, 0, textPaint);

		int Yinc = (graphHeight) / 5;
		int Xinc = (graphWidth) / 5;

		for (int i = 0; i <= 5; i++)

		{
			c.drawLine(i * Xinc + graphmargin_left, 0 + graphTop, i * Xinc
					+ graphmargin_left, graphHeight + graphTop, DottedLine);
			c.drawLine(0 + graphmargin_left, i * Yinc + graphTop,
					graphmargin_left + graphWidth, i * Yinc + graphTop,
					DottedLine);
		}
		float X = 0 + graphmargin_left;

		Path p = new Path();
		p.moveTo(X, graphBottom);

		float Xincr = (float) graphWidth / raw_secondarydata.maxSize();

		secondaryvalmax = accelGainFixed;

		synchronized (raw_secondarydata) {
			for (Object rawY : raw_secondarydata) {

				if ((Float) rawY < accelThreshold) {
					rawY = 0f;
				}

				if ((Float) rawY > secondaryvalmax) {
					rawY = secondaryvalmax;
				}

				secondaryvalratio = (Float) rawY / secondaryvalmax;
				float Y = graphBottom - (secondaryvalratio * graphHeight);
				p.lineTo(X, Y);
				X = X + Xincr;
			}
			return p;
		}
	}

	/**
	 * A radar value of zero or below draws nothing, leaving the cleared background. On an 800 px
	 * tall canvas, bars are 180 tall at 100 and 500, each split into ten outlined cells across the
	 * width.
	 */
	private static void SetDataBarGraph(Canvas c, double primaryval,
			double secondaryval) {
		if (primaryval <= 0) {

		} else
		{

			int CanvasHeight = c.getHeight();
			int CanvasWidth = c.getWidth();
			int CanvasHalfway = CanvasHeight / 2;
			int barHeight = (int) (CanvasHalfway * 0.45);
			int bar1Position = (CanvasHalfway / 2) - (barHeight / 2);
			int bar2Position = (CanvasHalfway / 2) + CanvasHalfway
					- (barHeight / 2);

			for (int i = 0; i < 10; i++) {
				if (i == 0) {
					primaryoutline.left = 2;
				} else {
					primaryoutline.left = (CanvasWidth / 10 * i);
				}
				primaryoutline.top = bar1Position;
				primaryoutline.bottom = bar1Position + barHeight;
				primaryoutline.right = (CanvasWidth / 10 * (i + 1));
				c.drawRect(primaryoutline, GreenOutline);
			}

			for (int i = 0; i < 10; i++) {
				if (i == 0) {
					secondaryoutline.left = 2;
				} else {
					secondaryoutline.left = (CanvasWidth / 10 * i);
				}
				secondaryoutline.top = bar2Position;
				secondaryoutline.bottom = bar2Position + barHeight;
				secondaryoutline.right = (CanvasWidth / 10 * (i + 1));
				c.drawRect(secondaryoutline, GreenOutline);
			}

			// The inner fill covers the cells except 15% at top and bottom, so only short tick
			// marks of the cell borders remain visible.
			int tickheight = (int) (primaryoutline.height() * 0.15);

			bargraphInnerRect.top = primaryoutline.top + tickheight;
			bargraphInnerRect.bottom = primaryoutline.bottom - tickheight;

			bargraphInnerRect.left = 15;
			bargraphInnerRect.right = CanvasWidth - 15;

			c.drawRect(bargraphInnerRect, bargraphPaint);

			bargraphInnerRect.top = secondaryoutline.top + tickheight;
			bargraphInnerRect.bottom = secondaryoutline.bottom - tickheight;

			bargraphInnerRect.left = 15;
			bargraphInnerRect.right = CanvasWidth - 15;

			c.drawRect(bargraphInnerRect, bargraphPaint);

			primary.top = bar1Position + tickheight;
			primary.left = 2;
			primary.bottom = bar1Position + barHeight - tickheight;

			float primaryvalmax = radarGains[seekbar.getProgress()];
			float primaryvalratio = (float) (primaryval / primaryvalmax);

			// Bar length is the reading's fraction of the current radar gain times the canvas
			// width.
			primary.right = (int) (CanvasWidth * primaryvalratio);

			secondary.top = bar2Position + tickheight;
			secondary.left = 0;
			secondary.bottom = bar2Position + barHeight - tickheight;

			double d = secondaryval;

			if (d < accelThreshold) {
				d = 0;
			}

			float secondaryvalmax = accelGainFixed;
			float secondaryvalratio = (float) (d / secondaryvalmax);
			secondary.right = (int) (CanvasWidth * secondaryvalratio);

			c.drawText(thisActivity.getString(R.string.Radar), 10,
					bar1Position - 10, textPaint);
			c.drawText(thisActivity.getString(R.string.Accelerometer), 10,
					bar2Position - 10, textPaint);

			c.drawRect(primary, BlueBar);
			c.drawRect(secondary, BlueBar);
		}
	}

	/**
	 * Thin bars (15% of half the height) placed under the combined line graphs and offset by the
	 * left margin, with 25% tick marks. Zero or negative radar input draws nothing.
	 */
	private static void SetDataBarGraph_Combined(Canvas c, double primaryval,
			double secondaryval) {
		if (primaryval <= 0) {

		} else
		{

			int startingpointX = graphmargin_left;

			int CanvasHeight = c.getHeight();
			int CanvasWidth = c.getWidth();
			int barWidth = CanvasWidth - startingpointX;
			int CanvasHalfway = CanvasHeight / 2;
			int barHeight = (int) (CanvasHalfway * 0.15);
			int bar1Position = CanvasHalfway
					- barHeight;
			int bar2Position = CanvasHeight - barHeight - 10;

			for (int i = 0; i < 10; i++) {
				if (i == 0) {
					primaryoutline.left = startingpointX;
				} else {
					primaryoutline.left = ((barWidth / 10) * i)
							+ startingpointX;
				}
				primaryoutline.top = bar1Position;
				primaryoutline.bottom = bar1Position + barHeight;
				primaryoutline.right = ((barWidth / 10) * (i + 1))
						+ startingpointX;
				c.drawRect(primaryoutline, GreenOutline);
			}

			for (int i = 0; i < 10; i++) {
				if (i == 0) {
					secondaryoutline.left = startingpointX;
				} else {
					secondaryoutline.left = ((barWidth / 10) * i)
							+ startingpointX;
				}
				secondaryoutline.top = bar2Position;
				secondaryoutline.bottom = bar2Position + barHeight;
				secondaryoutline.right = ((barWidth / 10) * (i + 1))
						+ startingpointX;
				c.drawRect(secondaryoutline, GreenOutline);
			}

			int tickheight = (int) (primaryoutline.height() * 0.25);

			bargraphInnerRect.top = primaryoutline.top + tickheight;
			bargraphInnerRect.bottom = primaryoutline.bottom - tickheight;

			bargraphInnerRect.left = startingpointX + 15;
			bargraphInnerRect.right = CanvasWidth - 15;

			c.drawRect(bargraphInnerRect, bargraphPaint);

			bargraphInnerRect.top = secondaryoutline.top + tickheight;
			bargraphInnerRect.bottom = secondaryoutline.bottom - tickheight;

			bargraphInnerRect.left = startingpointX + 15;
			bargraphInnerRect.right = CanvasWidth - 15;

			c.drawRect(bargraphInnerRect, bargraphPaint);

			primary.top = bar1Position + tickheight;
			primary.left = startingpointX;
			primary.bottom = bar1Position + barHeight - tickheight;

			float primaryvalmax = radarGains[seekbar.getProgress()];
			float primaryvalratio = (float) (primaryval / primaryvalmax);

			primary.right = (int) (barWidth * primaryvalratio)
					+ startingpointX;

			secondary.top = bar2Position + tickheight;
			secondary.left = startingpointX;
			secondary.bottom = bar2Position + barHeight - tickheight;

			double d = secondaryval;

			if (d < accelThreshold) {
				d = 0;
			}

			float secondaryvalmax = accelGainFixed;
			float secondaryvalratio = (float) (d / secondaryvalmax);
			secondary.right = (int) (barWidth * secondaryvalratio)
					+ startingpointX;


			c.drawRect(primary, BlueBar);
			c.drawRect(secondary, BlueBar);
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled and schedules its removal after 5 seconds on
	 * waitscreenhandler.
	 */
	protected static void showWaitScreen() {
		mWaitDialog = new Dialog(thisActivity, R.style.WaitScreen);
		mWaitDialog.setContentView(R.layout.activity_wait_screen);
		mWaitDialog.setCancelable(false);
		mWaitDialog.show();
		waitscreenhandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				removeWaitScreen();
			}
		}, 5 * 1000);
	}

	/**
	 * The null check lets the delayed removal run harmlessly if the dialog is already gone.
	 */
	protected static void removeWaitScreen() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/**
	 * Stopwatch time of the last clock toggle, used to pace the blinking at one second.
	 */
	static long oldtime = 0;

	/**
	 * True means the next toggle shows the clock and beeps.
	 */
	static boolean blinkOn = false;
	
	/**
	 * Read from the device in onResume and passed to the preview on save.
	 */
	static float BatteryVolt = 0;

	/**
	 * Receives every StartSensor reading, up to maxdatapoints. It is emptied in onResume and
	 * onDestroy and handed to the preview when saving.
	 */
	static ScanDocument Document = new ScanDocument(TTMessage.SensorId.RadarSensor, maxdatapoints);
	
	@Override
	public void onBackPressed() {
		// Back closes the screen without setting a result, unlike the device's power and mode
		// buttons.
		finish();
	}

}
