/*
 * Runs the moisture scan screen. It starts the moisture sensor over the shared Bluetooth socket,
 * receives each sample through the static mHandler from a MoistureConnectedThread, and redraws a
 * SurfaceView once per sample. Each sample's per-frequency magnitudes and phases are reduced by
 * trapezoid sums to two numbers, which are appended to two 150-entry circular buffers and to a
 * ScanDocument. The newest document record is then drawn either as a relative bar graph against a
 * touch-set baseline or, in direct mode, as a calibrated moisture-content gauge. The first 10 ×
 * scanrate samples are a calibration countdown; its final frame pins the baseline and compares the
 * reading with the device's free-air reference to raise interference or low-battery warnings.
 * onResume loads thresholds, creates the buffers and document, and starts the sensor and beep
 * loop; onPause stops them, onDestroy resets the mostly static shared state.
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
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.Ping;
import com.galrifen.t3i.operate.main.Messages.StartSensor;
import com.galrifen.t3i.operate.main.Messages.StopSensor;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;
import com.galrifen.t3i.operate.main.buffer.CircularFifoBuffer;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class MoistureActivity extends Activity
{

	/**
	 * Full-scale value for the primary line graph, indexed by the seekbar progress; onCreate sets
	 * the seekbar maximum to length - 1, so the ten entries match the ten gain steps. The bar
	 * graph reads its scale from SensorTraits.getMoistureGains() instead.
	 */
	public static float[] moistureGains = { 100000, 85000, 70000, 60000, 50000, 40000, 30000, 20000, 10000, 1000, };

	/**
	 * Full-scale value for the secondary line graph, indexed by the same seekbar progress as
	 * moistureGains.
	 */
	public static float[] phaseGains = { 100000, 50000, 10000, 5000, 1000, 500, 200, 90, 40, 10, };

	/**
	 * Two-line message built in onCreate from string resources and joined with a newline so
	 * drawString can print it as two rows.
	 */
	static String interferenceWarning;

	static String lowbatteryWarning;

	/**
	 * Request code for the preview screen; onActivityResult finishes this activity when the
	 * preview returns RESULT_OK.
	 */
	private static final int ACTION_INITIATE_PREVIEW = 10;

	/**
	 * Alpha used for the zone bands behind the relative bar graph, fainter than the gauge arcs.
	 */
	private static final int relativetransparency = 40;

	/**
	 * Alpha used for the pale gauge arc paints in direct mode.
	 */
	private static final int transparency = 150;

	/**
	 * Request code for both options screens; onActivityResult takes no action for it.
	 */
	private static final int INITIATE_OPTIONS = 1;

	/**
	 * These paints are static and configured in onCreate; SetDirectMoisture also switches the four
	 * pale paints to STROKE with fixed widths each time it draws the gauge.
	 */
	static Paint PaleGreenBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint PaleYellowBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint PaleRedBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint DeepGreenBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint DeepYellowBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint DeepRedBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint BrightRedBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint DeepOrangeBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint PaleOrangeBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint RelativePaleGreenBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint RelativePaleYellowBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint RelativePaleOrangeBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint RelativePaleRedBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint DirectMoistureTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint DirectMoistureTextPaintSmall = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint BlueBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint RedBar = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint bargraphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint DottedLine = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint Tickline = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint GreenOutline = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint LEDoutline = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint smalltextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint calibratingtextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint deltawarningtextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static Paint LinegraphBlue = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Lower and upper moisture-content limits, reloaded from preferences in onResume; every
	 * computed content is clamped into this range, and their difference is the gauge's span.
	 */
	private static float minMoistureContent;

	private static float maxMoistureContent;

	/**
	 * Relative zone thresholds as fractions of full scale: onResume divides the stored preference
	 * by 10, so a stored 3 becomes 0.3 and is compared with the absolute bar ratio.
	 */
	private static float relativewetvaluepercent;

	private static float relativewettervaluepercent;

	private static float relativeverywetvaluepercent;

	/**
	 * Direct zone thresholds in moisture-content percent, compared with the clamped content value
	 * and mapped onto the gauge arc.
	 */
	private static float directwetvaluepercent;

	private static float directwettervaluepercent;

	private static float directverywetvaluepercent;

	/**
	 * Rectangles reused on each bar-graph frame; every field that is drawn is rewritten before
	 * use.
	 */
	static Rect primary = new Rect();

	static Rect notwetRect = new Rect();

	static Rect wetRect = new Rect();

	static Rect wetterRect = new Rect();

	static Rect verywetRect = new Rect();

	static Rect secondary = new Rect();

	static Rect primaryoutline = new Rect();

	static Rect secondaryoutline = new Rect();

	static Rect bargraphInnerRect = new Rect();

	static int canvasColor = Color.rgb(255, 255, 255);

	static Rect deltawarningbounds = new Rect();

	/**
	 * Baseline subtracted from each primary value; set by pin() to the running average of recent
	 * samples and reset by a touch in relative mode.
	 */
	static float pinvalue = 0;

	static int settlingtime = 0;

	static DecimalFormat df = new DecimalFormat("##");

	static DecimalFormat df1 = new DecimalFormat("##.##");

	/**
	 * Padding computed by the layout listener as 11% of the border width and 14% of its height.
	 */
	static int padleft = 0;

	static int padright = 0;

	static int padtop = 0;

	static int padbottom = 0;

	/**
	 * Linear calibration read from the device in onResume: content = slope × value + offset. A
	 * slope and offset that are both zero disable direct mode.
	 */
	private static Float moistureoffset = 0f;

	private static Float moistureslope = (float) 0;

	/**
	 * Device's free-air reading; onResume sets it, and the end of calibration compares it with the
	 * live value.
	 */
	private static Float moisturefreeair_ref = (float) 0;

	/**
	 * moisturedelta = freeair_ref − reading at the end of calibration and is added to every later
	 * reading; deltaRatio = delta / ref. Example: ref 1000 and reading 1100 give delta −100 and
	 * ratio −0.1.
	 */
	private static Float moisturedelta = (float) 0;

	private static Float deltaRatio = (float) 0;

	/**
	 * Battery voltage read once in onResume; it is compared with
	 * SensorTraits.MoistureLowBatteryWarning to choose the low-battery beep and message.
	 */
	static float BatteryVolt = 0;

	/**
	 * Negative fraction set in onCreate as −(preference / 100); a stored 20 becomes −0.2, and a
	 * deltaRatio below it triggers the interference beep and message.
	 */
	static float InterferenceWarning = 1;

	static float LowBatteryWarning = 1;

	MoistureConnectedThread connectedThread = null;

	/**
	 * Start point for the frame-rate average; StartSensor sets it and FrameRate restarts it every
	 * 20 s.
	 */
	static TimeWatch m_messageTimer;

	static int m_numMessages = 0;

	static float m_msgsPerSec = 0;

	/**
	 * Last seekbar progress (0–9), saved to preferences in onPause and onDestroy.
	 */
	static int gainvalue = 0;

	/**
	 * Sample buffers that onResume creates with capacity 10 × scanrate. The handler and the path
	 * builders lock each buffer while they use it.
	 */
	static CircularFifoBuffer raw_primarydata;

	static CircularFifoBuffer raw_secondarydata;

	/**
	 * When true, setsensorvalue draws the two line graphs instead of the bar graph or gauge.
	 */
	static boolean showlinegraph = false;

	/**
	 * Message codes the connection thread sends to mHandler; the handler also compares msg.what
	 * with TTMessage ping and button values.
	 */
	private static final int MESSAGE_READ = 0;

	private static final int MESSAGE_ERROR = 1;

	/**
	 * Copied from arg2 of each read message and zeroed in onPause and onDestroy.
	 */
	static float m_sdMsgsProcessedPerSec = 0;

	static int m_sdMsgProcessedCount = 0;

	/**
	 * Record of the scan: the handler adds each sample, setsensorvalue draws its newest record,
	 * and Save passes it to the preview screen.
	 */
	static ScanDocument Document = null;

	/**
	 * Elapsed-time watch that restarts on each ping reply; it drives the inactivity countdown in
	 * mHandler.
	 */
	static TimeWatch InactivityTimeout;

	static TTDeviceClient device;

	/**
	 * Inactivity timeout read from the device, in minutes (the handler multiplies it by 60 000 to
	 * compare with milliseconds); zero or less disables the countdown.
	 */
	static int tOut;

	/**
	 * Samples per second assumed by the calibration code; onResume sets it to 15, giving a
	 * 150-sample calibration window.
	 */
	static int scanrate = 0;

	static boolean directmoistureON;

	/**
	 * Time of the last clock blink toggle in timer milliseconds; blinkOn is the phase to apply on
	 * the next toggle.
	 */
	static long oldtime = 0;

	static boolean blinkOn = false;

	static TextView framerate;

	static SurfaceView surfaceView;

	static SurfaceHolder surfaceHolder;

	static SeekBar seekbar;

	static TextView gain;

	static FrameLayout CalibrationImage;

	static ProgressBar CalibrationProgress;

	static FrameLayout borderlayout;

	static Button buttonMoistureOff;

	static Button buttonSave;

	static Switch DirectMoistureToggle;

	/**
	 * Runs BeepRunnable on the thread that created the activity.
	 */
	Handler beepHandler = new Handler();

	static String AlertsON;

	static ImageView clock;

	static int count = 0;

	static int CanvasWidth = 0;

	static int CanvasHeight = 0;

	static float x = 0;

	static float y = 0;

	/**
	 * Full scale and last ratio from the line-graph path builders; SetDataBarGraph declares locals
	 * with the same names, so these fields hold only line-graph values.
	 */
	static float primaryvalmax = 0;

	static float primaryvalratio = 0;

	static float secondaryvalmax = 0;

	static float secondaryvalratio = 0;

	/**
	 * One alarm-stream tone generator at maximum volume, shared by every playbeep call.
	 */
	final static ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);

	/**
	 * Tone choices for playbeep. low, med and high also set how often BeepRunnable repeats.
	 */
	enum tonelevel {
		lowbattery, interference, normal, low, med, high, silent
	}

	/**
	 * Current repeating tone; the drawing methods set it on each frame and BeepRunnable plays it.
	 */
	private static tonelevel beeptone = tonelevel.silent;

	/**
	 * Set in onCreate so static handlers and drawing code can read resources and finish the
	 * screen.
	 */
	static Activity thisActivity;

	static Path path = new Path();

	/**
	 * Bounding square filled by getSemicircle for the gauge arcs.
	 */
	static RectF oval = new RectF();

	/**
	 * Scratch rectangle for text measurement in drawString.
	 */
	static Rect bounds = new Rect();

	final static Handler waitscreenhandler = new Handler();

	protected static Dialog mWaitDialog;

	/**
	 * Receives messages posted by MoistureConnectedThread. Every code is checked on each message,
	 * and any exception thrown while handling one finishes the activity.
	 */
	private final static Handler mHandler = new Handler() {
		public void handleMessage(Message msg)
		{
			try {
				// A read carries a StartSensor whose frequencies become magnitude d[0] and phase
				// d[1]. The document must be updated before setsensorvalue, which draws its newest
				// record.
				if (msg.what == MESSAGE_READ) {
					m_sdMsgsProcessedPerSec = msg.arg2;

					StartSensor s = (StartSensor) msg.obj;
					StartSensor.MoistureFrequency[] mfs = s.getMoistureFrequencies();

					float d[] = MoistureMagnitudePhase(mfs);

					synchronized (raw_primarydata) {
						raw_primarydata.add(d[0]);
					}

					synchronized (raw_secondarydata) {
						raw_secondarydata.add(d[1]);
					}

					synchronized (Document) {
						Document.AddData(s);
					}

					setsensorvalue(d[0], d[1]);
				}

				// A ping reply hides the clock and restarts the inactivity timer, so the countdown
				// starts over.
				if (msg.what == TTMessage.MessageType.Ping.getValue()) {
					if (tOut > 0) {
						clock.setVisibility(View.INVISIBLE);
						InactivityTimeout = TimeWatch.start();
						InactivityTimeout.reset();
						oldtime = InactivityTimeout.time(TimeUnit.MILLISECONDS);
					}
				}

				// Runs on every message, not only pings. In the last 30 s before the timeout it
				// toggles the clock about once a second, beeping when it shows. Example: tOut 5
				// gives 300 000 ms, so blinking starts after 270 000 ms.
				if (tOut > 0) {
					if (InactivityTimeout != null) {
						long currenttime = InactivityTimeout.time(TimeUnit.MILLISECONDS);

						if ((tOut * 60 * 1000 - currenttime) < (30 * 1000)) {
							if ((currenttime - oldtime) > 1000) {
								if (blinkOn) {
									clock.setVisibility(View.VISIBLE);
									playbeep(tonelevel.normal);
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

				// Power and mode buttons both close the screen, returning the button's value as
				// the result code with the same "mode" extra.
				if (msg.what == TTMessage.ButtonId.PowerButton.getValue()) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("buttonpress", "mode");
					thisActivity.setResult(TTMessage.ButtonId.PowerButton.getValue(), returnIntent);
					thisActivity.finish();
				}

				if (msg.what == TTMessage.ButtonId.ModeButton.getValue()) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("buttonpress", "mode");
					thisActivity.setResult(TTMessage.ButtonId.ModeButton.getValue(), returnIntent);
					thisActivity.finish();
				}

				// The device's action button acts exactly like tapping Save.
				if (msg.what == TTMessage.ButtonId.ActionButton.getValue())
					buttonSave.performClick();

				if (msg.what == MESSAGE_ERROR) {
					Log.e("moisture ctd thread error", "message_error");
					thisActivity.finish();
				}

			} catch (Exception e) {
				// Any failure while handling a message ends the screen rather than continuing with
				// partial state.
				thisActivity.finish();
			}
		}
	};

	/**
	 * Builds the views and listeners and sets the shared paints. Sensor start and data buffers are
	 * left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_moisture);

		thisActivity = this;

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		surfaceHolder = surfaceView.getHolder();

		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		// Ten gain steps, one per entry of moistureGains.
		seekbar.setMax(moistureGains.length - 1);

		interferenceWarning = getString(R.string.Interference_detected) + "\n" + getString(R.string.Restart_sensor);
		lowbatteryWarning = getString(R.string.Low_Batteries) + "\n" + getString(R.string.percent_may_vary);

		CalibrationProgress = (ProgressBar) findViewById(R.id.MoistureCalibrationProgressBar);

		clock = (ImageView) findViewById(R.id.MoistureTimeoutClock);
		clock.setVisibility(View.INVISIBLE);

		gain = (TextView) findViewById(R.id.Gain);

		// The paints are static, so each onCreate sets them up again.
		BlueBar.setColor(Color.BLUE);
		BlueBar.setStyle(Paint.Style.FILL);

		RedBar.setColor(Color.RED);
		RedBar.setStyle(Paint.Style.FILL);

		DeepGreenBar.setARGB(255, 0, 255, 0);
		PaleGreenBar.setARGB(transparency, 0, 255, 0);

		DeepYellowBar.setARGB(255, 255, 255, 0);
		PaleYellowBar.setARGB(transparency, 255, 255, 0);

		DeepRedBar.setARGB(255, 255, 0, 0);
		PaleRedBar.setARGB(transparency, 255, 0, 0);

		DeepOrangeBar.setARGB(255, 255, 128, 0);
		PaleOrangeBar.setARGB(transparency, 255, 128, 0);

		RelativePaleGreenBar.setStyle(Paint.Style.FILL);
		RelativePaleYellowBar.setStyle(Paint.Style.FILL);
		RelativePaleRedBar.setStyle(Paint.Style.FILL);
		RelativePaleOrangeBar.setStyle(Paint.Style.FILL);

		RelativePaleGreenBar.setARGB(relativetransparency, 0, 255, 0);
		RelativePaleYellowBar.setARGB(relativetransparency, 255, 255, 0);
		RelativePaleRedBar.setARGB(relativetransparency, 255, 0, 0);
		RelativePaleOrangeBar.setARGB(relativetransparency, 255, 128, 0);

		bargraphPaint.setColor(canvasColor);
		bargraphPaint.setStyle(Paint.Style.FILL);

		GreenOutline.setColor(Color.BLACK);
		GreenOutline.setStyle(Paint.Style.STROKE);

		LEDoutline.setColor(Color.BLACK);
		LEDoutline.setStyle(Paint.Style.STROKE);

		DottedLine.setARGB(255, 0, 0, 0);
		DottedLine.setPathEffect(new DashPathEffect(new float[] { 15, 5 }, 0));

		Tickline.setColor(Color.BLACK);
		Tickline.setStyle(Paint.Style.STROKE);

		DirectMoistureTextPaint.setColor(Color.BLACK);
		DirectMoistureTextPaint.setTextAlign(Paint.Align.CENTER);

		DirectMoistureTextPaintSmall.setColor(Color.BLACK);
		DirectMoistureTextPaintSmall.setTextAlign(Paint.Align.CENTER);
		DirectMoistureTextPaintSmall.setTextSize(14);

		DirectMoistureToggle = (Switch) findViewById(R.id.MoistureActivity_Switch_Toggle);
		DirectMoistureToggle.setChecked(false);
		directmoistureON = false;

		CalibrationImage = (FrameLayout) findViewById(R.id.FrameLayoutMoistureCalibrationMessage);

		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(32);

		smalltextPaint.setColor(Color.GRAY);
		smalltextPaint.setTextSize(14);

		calibratingtextPaint.setColor(Color.BLACK);
		calibratingtextPaint.setTextAlign(Paint.Align.CENTER);

		deltawarningtextPaint.setColor(Color.RED);
		deltawarningtextPaint.setStrokeWidth(3);

		LinegraphBlue.setStyle(Paint.Style.STROKE);
		LinegraphBlue.setStrokeWidth(3);
		LinegraphBlue.setColor(Color.BLUE);

		path.moveTo(0, 0);

		// The timeout is read only when a device exists; otherwise tOut keeps its previous static
		// value.
		device = MyApplication.s_TTDevice;
		if (device != null)
			tOut = device.getInactivityTimeout();

		AlertsON = getString(R.string.Alerts_ON);

		// Converts the stored percentage into the negative ratio threshold compared with
		// deltaRatio.
		InterferenceWarning = ((float) UserPreferences.getMoistInterferenceWarning() / 100) * -1;

		borderlayout = (FrameLayout) findViewById(R.id.FrameLayoutMoistureBorder);
		ViewTreeObserver vto = borderlayout.getViewTreeObserver();
		// Runs on every layout pass. It chooses text sizes and stroke widths from the display
		// size, then pads the border: a 720-pixel-wide border gets 79 pixels of left and right
		// padding.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout()
			{
				Display display = getWindowManager().getDefaultDisplay();

				Point size = new Point();
				display.getSize(size);

				int screenwidth = size.x;

				// Larger text and strokes are used only when the display is taller than 800 and
				// wider than 480 pixels.
				if ((size.y > 800) && (screenwidth > 480)) {
					textPaint.setTextSize(46);
					calibratingtextPaint.setTextSize(48);
					DirectMoistureTextPaint.setTextSize(64);
					GreenOutline.setStrokeWidth(5);
					LEDoutline.setStrokeWidth(8);
				} else {
					textPaint.setTextSize(24);
					calibratingtextPaint.setTextSize(36);
					DirectMoistureTextPaint.setTextSize(42);
					GreenOutline.setStrokeWidth(3);
					LEDoutline.setStrokeWidth(4);
				}

				padleft = (int) (borderlayout.getWidth() * 0.11);
				padright = padleft;
				padtop = (int) (borderlayout.getHeight() * 0.14);
				padbottom = padtop;

				borderlayout.setPadding(padleft, padtop, padright, padbottom);
			}
		});

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Displays the gain 1-based, so progress 0 shows "Gain: 1".
				gain.setText(getString(R.string.Gain) + ": " + String.valueOf(progress + 1));
				gainvalue = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		buttonMoistureOff = (Button) findViewById(R.id.MoistureScan_btnStop);

		buttonMoistureOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
			}
		});

		buttonSave = (Button) findViewById(R.id.MoistureScan_btnSave);

		// Passes the scan and the calibration needed to recompute content to the preview; a
		// RESULT_OK reply closes this screen.
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Intent InitiatePreview = new Intent(getApplicationContext(), PreviewMoistureScanActivity.class);

				InitiatePreview.putExtra("Document", Document);
				InitiatePreview.putExtra("Gain", seekbar.getProgress());
				InitiatePreview.putExtra("ViewOnly", false);
				InitiatePreview.putExtra("MoistureOffset", moistureoffset);
				InitiatePreview.putExtra("MoistureSlope", moistureslope);
				InitiatePreview.putExtra("MoistureDelta", moisturedelta);
				InitiatePreview.putExtra("MoistureMin", UserPreferences.getDirectMoistureMinPercent());
				InitiatePreview.putExtra("MoistureMax", UserPreferences.getDirectMoistureMaxPercent());
				InitiatePreview.putExtra("BatteryVolt", BatteryVolt);

				thisActivity.startActivityForResult(InitiatePreview, ACTION_INITIATE_PREVIEW);
			}
		});

		// Saves the chosen view mode at once. Direct mode hides the gain controls because the
		// gauge does not use gain.
		DirectMoistureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				directmoistureON = isChecked;
				if (isChecked) {
					UserPreferences.saveMoistViewMode(UserPreferences.MoistViewMode.Direct.getValue());
					seekbar.setVisibility(View.INVISIBLE);
					gain.setVisibility(View.INVISIBLE);
				} else {
					UserPreferences.saveMoistViewMode(UserPreferences.MoistViewMode.Relative.getValue());
					seekbar.setVisibility(View.VISIBLE);
					gain.setVisibility(View.VISIBLE);
				}
			}
		});

		// In relative mode a touch re-pins the baseline to the current average. Returning false
		// leaves the event unconsumed.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (directmoistureON == false)
					pin();
				return false;
			}
		});

		// Tapping the clock sends a ping; its reply restarts the inactivity timer in mHandler.
		clock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				device.Send(new Ping((short) 0));
			}
		});
	}

	/**
	 * Sets the baseline to the running average of the primary buffer and beeps to confirm. An
	 * empty buffer leaves the baseline as it was, and any exception is swallowed.
	 */
	private static void pin()
	{
		try {
			synchronized (raw_primarydata) {
				if ((raw_primarydata != null) && (!raw_primarydata.isEmpty())) {
					pinvalue = runningaverage(raw_primarydata);
					playbeep(tonelevel.normal);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_moisture, menu);
		return true;
	}

	/**
	 * Cancels the beep loop, saves gain and view mode, and zeroes the shared buffers, document and
	 * calibration values, which are static and would otherwise carry into the next instance.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.i("On Destroy", "On Destroy");

		beepHandler.removeCallbacks(BeepRunnable);
		BeepRunnable = null;
		beepHandler = null;
		beeptone = tonelevel.silent;

		connectedThread = null;
		m_sdMsgsProcessedPerSec = 0;
		UserPreferences.saveMoistureGain(gainvalue);
		UserPreferences.saveMoistViewMode(DirectMoistureToggle.isChecked() ? UserPreferences.MoistViewMode.Direct.getValue() : UserPreferences.MoistViewMode.Relative.getValue());

		raw_primarydata.clear();
		raw_secondarydata.clear();
		Document.Clear();
		oldtime = 0;
		deltaRatio = (float) 0;
		moisturedelta = (float) 0;
		moisturefreeair_ref = (float) 0;
		moistureslope = (float) 0;
		moistureoffset = (float) 0;
	}

	/**
	 * Silences and cancels beeps, then sends the stop command and stops the reader thread before
	 * dropping it.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		Log.i("On Pause", "On Pause");
		UserPreferences.saveMoistureGain(gainvalue);
		m_sdMsgsProcessedPerSec = 0;
		beeptone = tonelevel.silent;
		beepHandler.removeCallbacks(BeepRunnable);

		StopMoisture();

		if (connectedThread != null) {
			connectedThread.Stop();
		}

		connectedThread = null;
	}

	/**
	 * Shows the calibration overlay again and rebuilds the scan state. Progress runs to 10, one
	 * step per scanrate samples.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		CalibrationImage.setVisibility(View.VISIBLE);

		CalibrationProgress.setProgress(0);
		CalibrationProgress.setMax(10);

		minMoistureContent = UserPreferences.getDirectMoistureMinPercent();
		maxMoistureContent = UserPreferences.getDirectMoistureMaxPercent();
		// Relative thresholds are stored in tenths and become fractions of full scale here.
		relativewetvaluepercent = (float) UserPreferences.getRelativeMoistureWet() / 10;
		relativewettervaluepercent = (float) UserPreferences.getRelativeMoistureWetter() / 10;
		relativeverywetvaluepercent = (float) UserPreferences.getRelativeMoistureVeryWet() / 10;
		directwetvaluepercent = UserPreferences.getDirectMoistureWet();
		directwettervaluepercent = UserPreferences.getDirectMoistureWetter();
		directverywetvaluepercent = UserPreferences.getDirectMoistureVeryWet();

		TTDeviceClient device = MyApplication.s_TTDevice;

		if (device != null) {
			moistureoffset = device.getMoistureOffset();
			moistureslope = device.getMoistureSlope();
			moisturefreeair_ref = device.getMoistureFreeAir();
			BatteryVolt = device.getBatteryVoltage();

			// Direct mode needs firmware 2.7 or later and a nonzero calibration. Otherwise the
			// switch is hidden and relative mode is saved.
			if ((device.MeetMinimumfwVer(2, 7) == false) || ((moistureoffset == 0) && (moistureslope == 0))) {
				DirectMoistureToggle.setChecked(false);
				DirectMoistureToggle.setVisibility(View.INVISIBLE);
				UserPreferences.saveMoistViewMode(UserPreferences.MoistViewMode.Relative.getValue());
			}

			// With scanrate 15 the buffers and document hold 150 samples, the length of the
			// calibration window.
			scanrate = 15;

			settlingtime = 10 * scanrate;

			raw_primarydata = new CircularFifoBuffer(10 * scanrate);
			raw_secondarydata = new CircularFifoBuffer(10 * scanrate);

			Document = new ScanDocument(TTMessage.SensorId.MoistureSensor, (scanrate * 10));

			if (UserPreferences.getRelativeMoistureEnableSound() == false)
				beeptone = tonelevel.silent;

			int moisturegain = UserPreferences.getMoistureGain();
			seekbar.setProgress(moisturegain);
			// setProgress does not call the listener when the value matches the current progress,
			// so the label for gain 0 is set here.
			if (moisturegain == 0)
				gain.setText(getString(R.string.Gain) + ": 1");

			// Buffers and document start empty, so calibration restarts on each resume.
			raw_primarydata.clear();
			raw_secondarydata.clear();
			Document.Clear();

			// Restores the saved view mode; setChecked may fire the toggle listener, which saves
			// the same mode again.
			if (UserPreferences.getMoistViewMode() == UserPreferences.MoistViewMode.Direct.getValue()) {
				seekbar.setVisibility(View.INVISIBLE);
				gain.setVisibility(View.INVISIBLE);
				DirectMoistureToggle.setChecked(true);
				directmoistureON = true;
			} else {
				seekbar.setVisibility(View.VISIBLE);
				gain.setVisibility(View.VISIBLE);
				DirectMoistureToggle.setChecked(false);
				directmoistureON = false;
			}

			// The sensor is started first, then a ping starts the inactivity timer, then the beep
			// loop begins.
			StartSensor();

			Ping();

			beepHandler.post(BeepRunnable);
		} else
			Toast.makeText(thisActivity, "Error Communicating with T3i device", Toast.LENGTH_LONG).show();
	}

	/**
	 * The reply is handled in mHandler, which restarts the inactivity timer.
	 */
	private void Ping()
	{
		device.Send(new Ping((short) 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.menu_moisture_options:
			InitiateOptions();
			return true;
		case R.id.menu_moisture_exit:
			buttonMoistureOff.performClick();
			return true;
		default:
			return false;
		}
	}

	/**
	 * Opens the options screen that matches the current view mode.
	 */
	private void InitiateOptions()
	{

		if (DirectMoistureToggle.isChecked()) {
			Intent InitiateOptions = new Intent(getApplicationContext(), OptionsMoistureDirectActivity.class);
			startActivityForResult(InitiateOptions, INITIATE_OPTIONS);
		} else {
			Intent InitiateOptions = new Intent(getApplicationContext(), OptionsMoistureActivity.class);
			startActivityForResult(InitiateOptions, INITIATE_OPTIONS);
		}
	}

	/**
	 * Linear calibration map. Example: slope 0.01 and offset 5 turn 1000 into 15.
	 */
	private static float MoistureContent(float x)
	{
		return ((moistureslope * x) + moistureoffset);
	}

	/**
	 * Zone levels play 20 ms tones, and the warning levels play 1000 ms tones. silent plays
	 * nothing, and tone errors are ignored.
	 */
	private static void playbeep(tonelevel t)
	{
		try {
			if (t == tonelevel.normal)
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
			else if (t == tonelevel.lowbattery)
				toneGenerator.startTone(ToneGenerator.TONE_CDMA_INTERCEPT, 1000);
			else if (t == tonelevel.interference)
				toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
			else if (t == tonelevel.low)
				toneGenerator.startTone(ToneGenerator.TONE_CDMA_LOW_L, 20);
			else if (t == tonelevel.med)
				toneGenerator.startTone(ToneGenerator.TONE_CDMA_MED_L, 20);
			else if (t == tonelevel.high)
				toneGenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_L, 20);
			else if (t == tonelevel.silent) {
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the start command for the moisture sensor and starts a new reader thread that posts to
	 * mHandler. A new thread is created whether or not one is already referenced. Any failure logs
	 * and finishes.
	 */
	@TargetApi(14)
	private void StartSensor()
	{
		BluetoothSocket mmSocket = MyApplication.mmSocket;

		try {
			if (mmSocket != null) {
				Device d = new Device(MyApplication.mmSocket);
				StartSensor ss = new StartSensor((short) 0, TTMessage.SensorId.MoistureSensor);
				d.SendReceiveAsync(ss);
				if (connectedThread == null) {
					Log.i("ctd is null", "ctd is null");
					connectedThread = new MoistureConnectedThread(MyApplication.mmSocket, mHandler);
					connectedThread.start();
				} else {
					Log.e("restart ctd", "restart ctd");
					connectedThread = null;
					connectedThread = new MoistureConnectedThread(MyApplication.mmSocket, mHandler);
					connectedThread.start();
				}

				m_messageTimer = TimeWatch.start();
			}
		} catch (Exception e) {
			Log.e("Error Starting Moisture", e.toString());
			finish();
		}
	}

	/**
	 * Stops the reader thread and sends the stop command, only when a socket exists; failures are
	 * ignored.
	 */
	private void StopMoisture()
	{

		if (MyApplication.mmSocket != null)
			try {
				connectedThread.Stop();
				Device d = new Device(MyApplication.mmSocket);
				d.Send(new StopSensor((short) 0, TTMessage.SensorId.MoistureSensor));
			} catch (Exception e) {
			}
	}

	/**
	 * Messages per second since the timer started, for example 300 messages over 20 000 ms give
	 * 15. The count and timer restart once more than 20 s have passed, so the rate tracks recent
	 * traffic.
	 */
	private static float FrameRate()
	{
		m_numMessages++;
		m_msgsPerSec = 1000 * ((float) m_numMessages / m_messageTimer.time(TimeUnit.MILLISECONDS));

		if (m_messageTimer.time(TimeUnit.MILLISECONDS) > 20000) {
			m_numMessages = 0;
			m_messageTimer = TimeWatch.start();
		}

		return m_msgsPerSec;
	}

	/**
	 * Draws one frame after each sample. A null canvas means the surface is not ready, and the
	 * frame is skipped. The graphs get the newest document record's primary value, not the raw
	 * magnitude.
	 */
	public static void setsensorvalue(float magnitude, float phase)
	{
		Canvas c = null;

		try {
			// A null canvas is handled inside the block: the frame returns early and the finally
			// block has nothing to post.
			c = surfaceHolder.lockCanvas(null);

			synchronized (surfaceHolder) {
				if (c == null)
					return;

				c.drawRGB(Color.red(canvasColor), Color.green(canvasColor), Color.blue(canvasColor));

				if (showlinegraph) {
					SetDataLineGraph(c);
				} else {
					// The handler adds a record before calling here, so the document is not empty
					// when this runs from the handler.
					ScanData sd = Document.GetRecord(Document.getCount() - 1);
					double avgMoistVal = sd.getPrimaryY();
					if (directmoistureON == false)
						SetDataBarGraph(c, avgMoistVal, phase);
					else
						SetDirectMoisture(c, avgMoistVal, phase);
				}
			}
		} catch (Exception e) {
			// A drawing failure finishes the screen.
			thisActivity.finish();
		} finally {
			// The canvas is posted only when it was locked; posting also releases the lock.
			if (c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Draws primary in the upper half and secondary in the bottom quarter. The frame rate and
	 * primary path length are printed, with a 10 × 10 dotted grid on top.
	 */
	private static void SetDataLineGraph(Canvas c)
	{
		path = CreatePrimaryPath(c);
		PathMeasure pm = new PathMeasure(path, false);

		c.drawPath(path, LinegraphBlue);

		path.reset();

		path = CreateSecondaryPath(c);
		c.drawPath(path, LinegraphBlue);

		path.reset();

		c.drawText("Rate: " + Float.toString(FrameRate()), 0, 30, textPaint);

		c.drawText("Length: " + Float.toString(pm.getLength()), 0, 60, textPaint);

		int cWidth = c.getWidth();

		int cHeight = c.getHeight();

		int Yinc = cHeight / 10;

		int Xinc = cWidth / 10;

		for (int i = 0; i < 10; i++) {
			c.drawLine(i * Xinc, 0, i * Xinc, cHeight, DottedLine);
			c.drawLine(0, i * Yinc, cWidth, i * Yinc, DottedLine);
		}
	}

	/**
	 * Spaces points by width / buffer capacity, so a full buffer spans the canvas. Each value
	 * minus the baseline is capped at the gain's full scale and rises from the middle line.
	 * Example: full scale 100000 and offset 50000 put the point halfway up the upper half.
	 * Negative offsets fall below the middle.
	 */
	private static Path CreatePrimaryPath(Canvas c)
	{
		float X = 0;
		int graphWidth = c.getWidth();
		int graphHeight = c.getHeight() / 2;
		int graphBottom = c.getHeight() / 2;
		Float tempOffset;

		Path p = new Path();
		p.moveTo(0, graphBottom);

		float Xincr = (float) graphWidth / raw_primarydata.maxSize();

		primaryvalmax = moistureGains[seekbar.getProgress()];

		synchronized (raw_primarydata) {
			for (Object rawY : raw_primarydata) {
				tempOffset = (Float) rawY - pinvalue;

				if (tempOffset > primaryvalmax) {
					tempOffset = primaryvalmax;
				}

				primaryvalratio = tempOffset / primaryvalmax;

				float Y = graphBottom - (primaryvalratio * graphHeight);

				p.lineTo(X, Y);

				X += Xincr;
			}

			return p;
		}
	}

	/**
	 * Same scheme as the primary path, but values rise from the bottom edge over a quarter of the
	 * height. The same baseline, pinvalue, is subtracted, and the full scale comes from
	 * phaseGains.
	 */
	private static Path CreateSecondaryPath(Canvas c)
	{
		int graphWidth = c.getWidth();
		int graphHeight = c.getHeight() / 4;
		int graphBottom = c.getHeight();
		Float tempOffset;
		float X = 0;

		Path p = new Path();
		p.moveTo(0, graphBottom);

		float Xincr = (float) graphWidth / raw_secondarydata.maxSize();

		secondaryvalmax = phaseGains[seekbar.getProgress()];

		synchronized (raw_secondarydata) {
			for (Object rawY : raw_secondarydata) {
				tempOffset = (Float) rawY - pinvalue;

				if (tempOffset > secondaryvalmax) {
					tempOffset = secondaryvalmax;
				}

				secondaryvalratio = tempOffset / secondaryvalmax;

				float Y = graphBottom - (secondaryvalratio * graphHeight);

				p.lineTo(X, Y);

				X += Xincr;
			}

			return p;
		}
	}

	/**
	 * Relative view. Until the buffer holds 10 × scanrate samples it shows a countdown. After that
	 * it draws a ten-cell bar, optional alert zones and a bar for the baseline offset; when
	 * calibration exists it also draws the content value and warnings.
	 */
	private static void SetDataBarGraph(Canvas c, double primaryval, double secondaryval)
	{
		int CanvasHeight = c.getHeight();
		int CanvasWidth = c.getWidth();
		int CanvasHalfway = CanvasHeight / 2;
		int barHeight = CanvasHalfway / 2;
		int horzCenter = CanvasWidth / 2;

		int bar1Position = CanvasHalfway - (barHeight / 2);

		// Reset on each frame so the zone checks below start from silence.
		beeptone = tonelevel.silent;

		if (raw_primarydata.size() < (10 * scanrate)) {
			// Seconds left, from whole seconds of data: 45 samples at scanrate 15 give 10 − 3 = 7,
			// and progress 4.
			int timeleft = (10 - raw_primarydata.size() / scanrate);
			String calibratingsensor = (thisActivity.getString(R.string.Calibrating_Sensor) + "...");

			// Sized with "10" appended so the widest countdown fits the canvas.
			calibratingtextPaint.setTextSize(determineMaxTextSize(calibratingsensor + "10", (CanvasWidth - 10)));

			c.drawText(calibratingsensor + timeleft, horzCenter, CanvasHalfway, calibratingtextPaint);

			CalibrationProgress.setProgress((raw_primarydata.size() / scanrate) + 1);

			// True only at 149 samples, the last calibration frame. It pins the baseline and takes
			// the free-air delta from this frame's reading.
			if (raw_primarydata.size() > ((10 * scanrate) - 2)) {
				pin();
				CalibrationImage.setVisibility(View.INVISIBLE);

				moisturedelta = (float) 0;
				deltaRatio = (float) 0;

				if (MyApplication.s_TTDevice.MeetMinimumfwVer(2, 7)) {
					// Interference takes priority; the low-battery beep plays only when no
					// interference is flagged.
					if (moisturefreeair_ref != 0) {
						float freeair_value = (float) primaryval;
						moisturedelta = moisturefreeair_ref - freeair_value;
						deltaRatio = moisturedelta / moisturefreeair_ref;

						if (deltaRatio < InterferenceWarning)
							playbeep(tonelevel.interference);
						else {
							if (BatteryVolt < SensorTraits.MoistureLowBatteryWarning)
								playbeep(tonelevel.lowbattery);
						}
					} else {
						if (BatteryVolt < SensorTraits.MoistureLowBatteryWarning)
							playbeep(tonelevel.lowbattery);
					}
				}
			}
		} else {

			// With firmware 2.7 or later and a nonzero slope and offset, the relative view also
			// shows the clamped content, corrected by the free-air delta.
			if ((MyApplication.s_TTDevice.MeetMinimumfwVer(2, 7)) && (moistureoffset != 0) && (moistureslope != 0)) {
				float adjPrimaryval = (float) primaryval + moisturedelta;

				float mc = MoistureContent(adjPrimaryval);

				if (mc > maxMoistureContent)
					mc = maxMoistureContent;

				if (mc < minMoistureContent)
					mc = minMoistureContent;

				deltawarningtextPaint.setTextSize(determineMaxTextSize("Interference detected", CanvasWidth));
				deltawarningtextPaint.setTextAlign(Paint.Align.CENTER);

				// Interference has priority over low battery; the message is centred one eighth of
				// the way down.
				if (deltaRatio < InterferenceWarning)
					drawString(c, deltawarningtextPaint, interferenceWarning, (CanvasWidth / 2), (CanvasHeight / 8));
				else if (BatteryVolt < SensorTraits.MoistureLowBatteryWarning)
					drawString(c, deltawarningtextPaint, lowbatteryWarning, (CanvasWidth / 2), (CanvasHeight / 8));

				c.drawText(Math.round(mc) + "%", (CanvasWidth / 2), (float) (CanvasHeight * .8), DirectMoistureTextPaint);
			}

			double primaryOffset = primaryval - pinvalue;

			// Ten outlined cells across the full width, with the outer edges inset 2 pixels.
			for (int i = 0; i < 10; i++) {
				if (i == 0)
					primaryoutline.left = 2;
				else
					primaryoutline.left = ((CanvasWidth / 10) * i);

				primaryoutline.top = (bar1Position);
				primaryoutline.bottom = (bar1Position + barHeight);

				if (i == 9)
					primaryoutline.right = CanvasWidth - 2;
				else
					primaryoutline.right = ((CanvasWidth / 10) * (i + 1));

				c.drawRect(primaryoutline, GreenOutline);
			}

			// The inner fill covers the middle 70% of the cells, leaving cell borders visible only
			// as short ticks at the top and bottom.
			int tickheight = (int) ((primaryoutline.height()) * .15);

			bargraphInnerRect.top = primaryoutline.top + tickheight;
			bargraphInnerRect.bottom = primaryoutline.bottom - tickheight;
			bargraphInnerRect.left = 15;
			bargraphInnerRect.right = CanvasWidth - 15;

			c.drawRect(bargraphInnerRect, bargraphPaint);

			primary.top = bar1Position + tickheight;

			primary.bottom = (bar1Position + barHeight) - tickheight;

			float primaryvalmax = (SensorTraits.getMoistureGains())[seekbar.getProgress()];

			// Offset as a fraction of full scale: 20000 over a 40000 scale gives 0.5, filling half
			// the width.
			float primaryvalratio = (float) (primaryOffset / primaryvalmax);

			notwetRect.top = bar1Position;
			notwetRect.bottom = bar1Position + barHeight;
			notwetRect.left = 0;
			notwetRect.right = 0;

			wetRect.top = notwetRect.top;
			wetRect.bottom = notwetRect.bottom;
			wetRect.left = 0;
			wetRect.right = 0;

			wetterRect.top = wetRect.top;
			wetterRect.bottom = wetRect.bottom;
			wetterRect.left = 0;
			wetterRect.right = 0;

			verywetRect.top = wetRect.top;
			verywetRect.bottom = wetRect.bottom;
			verywetRect.left = 0;
			verywetRect.right = 0;

			if (UserPreferences.getRelativeMoistureEnableSound()) {

				// An absolute ratio exactly equal to the wet threshold matches none of these
				// checks and stays silent from the reset above.
				if (Math.abs(primaryvalratio) < relativewetvaluepercent) {
					beeptone = tonelevel.silent;
				}

				if ((Math.abs(primaryvalratio) > relativewetvaluepercent) && (Math.abs(primaryvalratio) <= relativewettervaluepercent)) {
					beeptone = tonelevel.low;
				}

				if ((Math.abs(primaryvalratio) > relativewettervaluepercent) && (Math.abs(primaryvalratio) <= relativeverywetvaluepercent)) {
					beeptone = tonelevel.med;
				}

				if (Math.abs(primaryvalratio) > relativeverywetvaluepercent) {
					beeptone = tonelevel.high;
				}

				// Zone bands run left to right for a positive offset and are mirrored from the
				// right edge for a negative one. A 0.3 wet threshold on a 1000-pixel canvas gives
				// a not-wet band from 0 to 300.
				if (primaryvalratio >= 0) {

					notwetRect.left = 0;
					notwetRect.right = ((int) (relativewetvaluepercent * CanvasWidth));

					wetRect.left = notwetRect.right;
					wetRect.right = ((int) (relativewettervaluepercent * CanvasWidth));

					wetterRect.left = wetRect.right;
					wetterRect.right = ((int) (relativeverywetvaluepercent * CanvasWidth));

					verywetRect.left = wetterRect.right;
					verywetRect.right = (CanvasWidth);
				} else {

					notwetRect.left = ((int) (CanvasWidth - (relativewetvaluepercent * CanvasWidth)));
					notwetRect.right = CanvasWidth;

					wetRect.left = ((int) (CanvasWidth - (relativewettervaluepercent * CanvasWidth)));
					wetRect.right = notwetRect.left;

					wetterRect.left = ((int) (CanvasWidth - (relativeverywetvaluepercent * CanvasWidth)));
					wetterRect.right = wetRect.left;

					verywetRect.left = 0;
					verywetRect.right = wetterRect.left;

				}

				c.drawRect(notwetRect, RelativePaleGreenBar);
				c.drawRect(wetRect, RelativePaleYellowBar);
				c.drawRect(wetterRect, RelativePaleOrangeBar);
				c.drawRect(verywetRect, RelativePaleRedBar);

				c.drawText(AlertsON, 10, bar1Position + barHeight + 20, smalltextPaint);
			} else
				beeptone = tonelevel.silent;

			// A positive offset grows a blue bar from the left. Zero or negative grows a red bar
			// from the right by the same ratio.
			if (primaryOffset > 0) {
				primary.right = (int) (CanvasWidth * (primaryvalratio));
				primary.left = 0;
			} else {
				primary.left = (int) (CanvasWidth - (Math.abs(primaryvalratio) * CanvasWidth));
				primary.right = CanvasWidth;
			}

			c.drawText(thisActivity.getString(R.string.Relative) + ":", 10, bar1Position - 10, textPaint);

			if (primaryOffset > 0)
				c.drawRect(primary, BlueBar);
			else
				c.drawRect(primary, RedBar);
		}
	}

	/**
	 * Chooses which chord endpoint getSemicircle measures its start angle from.
	 */
	enum Side {
		LEFT, RIGHT;
	}

	/**
	 * Fills ovalRectOUT with the square around the circle whose diameter is the chord from start
	 * to end, and returns the chosen endpoint's angle from the centre in degrees. Example: a
	 * horizontal chord from x 100 to 900 gives centre 500, radius 400 and a LEFT angle of 180°, so
	 * a 180° arc sweeps over the top.
	 */
	public static float getSemicircle(float xStart, float yStart, float xEnd, float yEnd, RectF ovalRectOUT, Side direction)
	{
		double xLen, yLen, radStartAngle;

		float centerX = xStart + (xEnd - xStart) / 2;
		float centerY = yStart + (yEnd - yStart) / 2;
		xLen = (xEnd - xStart);
		yLen = (yEnd - yStart);
		float radius = (float) (Math.sqrt(xLen * xLen + yLen * yLen) / 2);
		ovalRectOUT.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		if (direction == Side.LEFT) {
			radStartAngle = Math.atan2((yStart - centerY), (xStart - centerX));
		} else {
			radStartAngle = Math.atan2((yEnd - centerY), (xEnd - centerX));
		}
		return (float) Math.toDegrees(radStartAngle);
	}

	/**
	 * Angle is measured from the left end of the gauge. Adding 180° makes 0 point left and 90
	 * point up in screen coordinates. The radius, 0.4 × width, matches the gauge arc, and the tick
	 * covers the outer 10% of it.
	 */
	private static void DrawTick(Canvas c, float angle)
	{
		int CanvasHeight = c.getHeight();
		int CanvasWidth = c.getWidth();
		int horzCenter = CanvasWidth / 2;

		float originX = (float) horzCenter;
		float originY = (float) (CanvasHeight * .75);
		float radius = (float) horzCenter - (float) (CanvasWidth * .1);

		float f = (float) Math.toRadians(180 + angle);

		Point p = new Point();
		Point p1 = new Point();

		float Ticklength = (float) (radius * .1);

		p = calculateEndPoint(f, originX, originY, radius - Ticklength);

		p1 = calculateEndPoint(f, p.x, p.y, Ticklength);

		Tickline.setStrokeWidth(2);

		c.drawLine(p.x, p.y, p1.x, p1.y, Tickline);
	}

	/**
	 * Polar-to-point conversion; coordinates are truncated to whole pixels.
	 */
	private static Point calculateEndPoint(float angle, float startx, float starty, float length)
	{
		Point p = new Point();

		float X = (float) (startx + (length * Math.cos(angle)));
		float Y = (float) (starty + (length * Math.sin(angle)));

		p.x = (int) X;
		p.y = (int) Y;

		return p;
	}

	/**
	 * Direct view. It uses the same calibration countdown as the bar graph but without the
	 * firmware check. It then draws a half-circle gauge with coloured threshold arcs, a needle for
	 * the clamped content, min and max labels, and threshold beeps.
	 */
	private static void SetDirectMoisture(Canvas c, double primaryval, double secondaryval)
	{
		int CanvasHeight = c.getHeight();
		int CanvasWidth = c.getWidth();
		int CanvasHalfway = CanvasHeight / 2;
		int horzCenter = CanvasWidth / 2;

		if (raw_primarydata.size() < (10 * scanrate)) {
			int timeleft = (10 - raw_primarydata.size() / scanrate);

			String calibratingsensor = (thisActivity.getString(R.string.Calibrating_Sensor) + "...");

			calibratingtextPaint.setTextSize(determineMaxTextSize(calibratingsensor + "10", (CanvasWidth - 10)));

			c.drawText(calibratingsensor + timeleft, horzCenter, CanvasHalfway, calibratingtextPaint);

			CalibrationProgress.setProgress((raw_primarydata.size() / scanrate) + 1);

			if (raw_primarydata.size() > ((10 * scanrate) - 2)) {
				pin();
				CalibrationImage.setVisibility(View.INVISIBLE);

				moisturedelta = (float) 0;
				deltaRatio = (float) 0;

				if (moisturefreeair_ref != 0) {
					float freeair_value = (float) primaryval;
					moisturedelta = moisturefreeair_ref - freeair_value;
					deltaRatio = moisturedelta / moisturefreeair_ref;

					if (deltaRatio < InterferenceWarning)
						playbeep(tonelevel.interference);
					else {
						if (BatteryVolt < SensorTraits.MoistureLowBatteryWarning)
							playbeep(tonelevel.lowbattery);

					}
				} else {
					if (BatteryVolt < SensorTraits.MoistureLowBatteryWarning)
						playbeep(tonelevel.lowbattery);
				}
			}
		} else {

			// Thresholds become fractions of the min–max span, floored at zero. Example: min 5,
			// max 40 and wet 15 give 10/35 ≈ 0.29, so the green arc is about 51°.
			float range = maxMoistureContent - minMoistureContent;

			float directwetvalueratio = ((directwetvaluepercent - minMoistureContent) / range);
			float directwettervalueratio = ((directwettervaluepercent - minMoistureContent) / range);
			float directverywetvalueratio = ((directverywetvaluepercent - minMoistureContent) / range);

			if (directwetvalueratio < 0)
				directwetvalueratio = (0);

			if (directwettervalueratio < 0)
				directwettervalueratio = 0;

			if (directverywetvalueratio < 0)
				directverywetvalueratio = 0;

			deltawarningtextPaint.setTextSize(determineMaxTextSize("Accuracy maybe affected", (CanvasWidth / 2)));
			deltawarningtextPaint.setTextAlign(Paint.Align.CENTER);

			// Warnings are centred at mid-height, above the gauge pivot.
			if (deltaRatio < InterferenceWarning)
				drawString(c, deltawarningtextPaint, interferenceWarning, (CanvasWidth / 2), (CanvasHeight / 2));
			else if (BatteryVolt < SensorTraits.MoistureLowBatteryWarning)
				drawString(c, deltawarningtextPaint, lowbatteryWarning, (CanvasWidth / 2), (CanvasHeight / 2));

			float mc = MoistureContent((float) primaryval + moisturedelta);

			float primaryvalmax = (float) 180;

			if (mc > maxMoistureContent)
				mc = maxMoistureContent;

			if (mc < minMoistureContent)
				mc = minMoistureContent;

			// Maps content onto 0–180°: with min 5 and max 40, a content of 22.5 gives 90°,
			// pointing the needle straight up.
			float angle = (((mc - minMoistureContent) / (range)) * primaryvalmax);

			if (angle < 0)
				angle = 0;

			if (angle > primaryvalmax)
				angle = primaryvalmax;

			c.drawText(Math.round(mc) + "%", horzCenter, (float) (CanvasHeight * .93), DirectMoistureTextPaint);

			int textsize = determineMaxTextSize("Min: 10%", (float) (CanvasWidth * .08));
			DirectMoistureTextPaintSmall.setTextSize(textsize);

			c.drawText("Min: " + minMoistureContent + "%", (float) (CanvasWidth * .08), (float) (CanvasHeight * .8), DirectMoistureTextPaintSmall);
			c.drawText("Max: " + maxMoistureContent + "%", (float) (CanvasWidth) - (float) (CanvasWidth * .08), (float) (CanvasHeight * .8), DirectMoistureTextPaintSmall);

			angle = (float) Math.toRadians(180 + angle);

			// The needle is 2% of the width short of the half-width and pivots three quarters of
			// the way down.
			float needleLength = (float) horzCenter - (float) (CanvasWidth * .02);

			float startX = (float) horzCenter;
			float startY = (float) (CanvasHeight * .75);
			float endX = (float) (startX + (needleLength * Math.cos(angle)));
			float endY = (float) (startY + (needleLength * Math.sin(angle)));

			PaleGreenBar.setStyle(Paint.Style.STROKE);
			PaleGreenBar.setStrokeWidth(60);

			float greenangle = 0;

			// Green covers 0 to wet, yellow wet to wetter, orange wetter to very wet, and red the
			// rest. Each arc is cut so the running total stays at most 180°. Stroke widths shrink
			// from 60 to 30 so later arcs sit inside earlier ones.
			if (directwetvalueratio > 0) {
				greenangle = 180 * directwetvalueratio;

				if (greenangle > 180)
					greenangle = 180;
			}

			PaleYellowBar.setStyle(Paint.Style.STROKE);
			PaleYellowBar.setStrokeWidth(50);

			float yellowangle = 0;

			if (directwettervalueratio > 0) {
				yellowangle = 180 * (directwettervalueratio - directwetvalueratio);

				if ((greenangle + yellowangle) > 180)
					yellowangle = 180 - greenangle;

				if (yellowangle < 0)
					yellowangle = 0;
			}

			PaleOrangeBar.setStyle(Paint.Style.STROKE);
			PaleOrangeBar.setStrokeWidth(40);

			float orangeangle = 0;

			if (directverywetvalueratio > 0) {
				orangeangle = 180 * (directverywetvalueratio - directwettervalueratio);

				if ((orangeangle + yellowangle + greenangle) > 180)
					orangeangle = 180 - (greenangle + yellowangle);

				if (orangeangle < 0)
					orangeangle = 0;
			}

			PaleRedBar.setStyle(Paint.Style.STROKE);
			PaleRedBar.setStrokeWidth(30);

			// With no positive very-wet ratio, red fills the whole half-circle.
			float redangle = 180;

			if (directverywetvalueratio > 0) {
				redangle = 180 * (1 - directverywetvalueratio);

				if ((redangle + orangeangle + yellowangle + greenangle) > 180)
					redangle = 180 - (orangeangle + yellowangle + greenangle);

				if (redangle < 0)
					redangle = 0;
			}

			// The chord runs from 10% to 90% of the width, so the arc radius is 0.4 × width,
			// centred on the needle pivot.
			float startAngle = getSemicircle((float) (CanvasWidth * .1), (float) (CanvasHeight * .75), (float) (CanvasWidth * .9), (float) (CanvasHeight * .75), oval, Side.LEFT);

			c.drawCircle(startX, startY, 5, LEDoutline);

			c.drawArc(oval, startAngle, 180, false, GreenOutline);

			c.drawArc(oval, startAngle, greenangle, false, PaleGreenBar);
			c.drawArc(oval, startAngle + greenangle, (float) yellowangle, false, PaleYellowBar);
			c.drawArc(oval, startAngle + greenangle + yellowangle, (float) orangeangle, false, PaleOrangeBar);
			c.drawArc(oval, startAngle + greenangle + yellowangle + orangeangle, (float) redangle, false, PaleRedBar);

			c.drawLine(startX, startY, endX, endY, GreenOutline);

			// Nine ticks 18° apart divide the half-circle into ten equal steps.
			DrawTick(c, 18);
			DrawTick(c, 36);
			DrawTick(c, 54);
			DrawTick(c, 72);
			DrawTick(c, 90);
			DrawTick(c, 108);
			DrawTick(c, 126);
			DrawTick(c, 144);
			DrawTick(c, 162);

			// Unlike the bar graph, beeptone is not reset at the start of this method, so content
			// exactly equal to the wet threshold keeps the previous frame's tone.
			if (UserPreferences.getDirectMoistureEnableSound()) {
				if (mc < directwetvaluepercent)
					beeptone = tonelevel.silent;

				if ((mc > directwetvaluepercent) && (mc <= directwettervaluepercent))
					beeptone = tonelevel.low;

				if ((mc > directwettervaluepercent) && (mc <= directverywetvaluepercent))
					beeptone = tonelevel.med;

				if (mc > directverywetvaluepercent)
					beeptone = tonelevel.high;

				c.drawText(AlertsON, startX + 15, startY, smalltextPaint);
			} else
				beeptone = tonelevel.silent;
		}
	}

	/**
	 * Splits text on newlines and draws each line below the previous one by its measured height
	 * plus 10 pixels, all centred on x when the paint is centre-aligned.
	 */
	static void drawString(Canvas canvas, Paint paint, String str, int x, int y)
	{
		String[] lines = str.split("\n");
		int yoff = 0;

		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, y + yoff, paint);
			paint.getTextBounds(lines[i], 0, lines[i].length(), MoistureActivity.bounds);
			yoff += MoistureActivity.bounds.height();
			yoff += 10;
		}
	}

	/**
	 * Raises the size one step at a time from 1 and returns the first size at which the text is at
	 * least maxWidth wide. A maxWidth of zero or less returns 1.
	 */
	private static int determineMaxTextSize(String str, float maxWidth)
	{
		int size = 0;
		Paint paint = new Paint();

		do {
			paint.setTextSize(++size);
		} while (paint.measureText(str) < maxWidth);

		return size;
	}

	// Calculate the running average over the last 10 values
	private static float runningaverage(CircularFifoBuffer cb)
	{
		// The count comes from raw_primarydata even though values are read from cb. With
		// AverageMoistureCount 10 and 150 samples, indices 140–149 are averaged; with 4 samples,
		// all 4 are divided by 4.
		int AverageCount = SensorTraits.AverageMoistureCount;
		int Count = raw_primarydata.size();
		float temp = 0;

		int start = Math.max(0, Count - AverageCount);

		for (int i = start, count = Math.min(AverageCount, Count), n = start + count; i < n; i++) {
			float rawY = (float) cb.toArray()[i];

			temp += rawY;
		}

		return temp / Math.min(AverageCount, Count);
	}

	/**
	 * Shows a non-cancelable wait dialog and removes it after 5 seconds.
	 */
	protected static void showWaitScreen()
	{
		mWaitDialog = new Dialog(thisActivity, R.style.WaitScreen);
		mWaitDialog.setContentView(R.layout.activity_wait_screen);
		mWaitDialog.setCancelable(false);
		mWaitDialog.show();

		Runnable noCommThread = new Runnable() {
			public void run()
			{
				removeWaitScreen();
			}
		};

		waitscreenhandler.postDelayed(noCommThread, 5000);
	}

	protected static void removeWaitScreen()
	{
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/**
	 * Indexes past the end count as zero; values are taken as absolute magnitudes.
	 */
	static float magnitudeAt(int x, float m[])
	{
		return (x < m.length ? Math.abs(m[x]) : 0);
	}

	/**
	 * Trapezoid area between two indexes: width 1 with values 2 and 4 gives 3.
	 */
	static float rectangle(int x1, int x2, float m[])
	{
		float width = x2 - x1;
		float height = (magnitudeAt(x1, m) + magnitudeAt(x2, m)) / 2;

		return width * height;
	}

	/**
	 * Sums n − 1 adjacent trapezoids starting at x1: values [2, 4, 6] give 3 + 5 = 8. A single
	 * value gives 0.
	 */
	static float rectangle_sum(int x1, int dx, int n, float m[])
	{
		float sum = 0.0f;

		for (int i = 0; i < n - 1; i++) {
			int x2 = x1 + dx;
			sum += rectangle(x1, x2, m);
			x1 = x2;
		}

		return sum;
	}

	/**
	 * Trapezoid sum of the absolute magnitudes over frequency index; an empty array gives 0.
	 */
	public static float MoistureMagnitude(StartSensor.MoistureFrequency[] mfs)
	{
		int i = 0;
		float[] mags = new float[mfs.length];

		for (StartSensor.MoistureFrequency mf : mfs) {
			mags[i++] = mf.Magnitude;
		}

		float value = 0.0f;

		if (mags != null && mags.length > 0) {
			value = rectangle_sum(0, 1, mags.length, mags);
		}

		return value;
	}

	/**
	 * Trapezoid sum of the absolute phases over frequency index; an empty array gives 0.
	 */
	public static float MoisturePhase(StartSensor.MoistureFrequency[] mfs)
	{
		int i = 0;
		float[] phss = new float[mfs.length];

		for (StartSensor.MoistureFrequency mf : mfs) {
			phss[i++] = mf.Phase;
		}

		float value = 0.0f;

		if (phss != null && phss.length > 0) {
			value = rectangle_sum(0, 1, phss.length, phss);
		}

		return value;
	}

	/**
	 * Fills magnitude and phase arrays in one pass and returns {magnitude area, phase area}, the
	 * pair the handler buffers and draws.
	 */
	public static float[] MoistureMagnitudePhase(StartSensor.MoistureFrequency[] mfs)
	{
		int i = 0;
		float[] mags = new float[mfs.length];
		float[] phss = new float[mfs.length];
		float[] result = new float[2];

		float resultmag = 0.0f;
		float resultphs = 0.0f;

		for (StartSensor.MoistureFrequency mf : mfs) {
			mags[i] = mf.Magnitude;
			phss[i++] = mf.Phase;
		}

		if (mags != null && mags.length > 0) {
			resultmag = rectangle_sum(0, 1, mags.length, mags);
		}

		if (phss != null && phss.length > 0) {
			resultphs = rectangle_sum(0, 1, phss.length, phss);
		}

		result[0] = resultmag;
		result[1] = resultphs;

		return result;
	}

	/**
	 * Plays the current tone, then reposts itself after 500, 300 or 150 ms for low, medium and
	 * high, and after 100 ms while silent. Any other level plays once without reposting.
	 * removeCallbacks first keeps a single repeating chain when onResume posts it again.
	 */
	private Runnable BeepRunnable = new Runnable() {
		public void run()
		{
			try {
				playbeep(beeptone);

				beepHandler.removeCallbacks(BeepRunnable);

				if (beeptone == tonelevel.low)
					beepHandler.postDelayed(BeepRunnable, 500);

				if (beeptone == tonelevel.med)
					beepHandler.postDelayed(BeepRunnable, 300);

				if (beeptone == tonelevel.high)
					beepHandler.postDelayed(BeepRunnable, 150);

				if (beeptone == tonelevel.silent)
					beepHandler.postDelayed(BeepRunnable, 100);
			} catch (Exception e) {
				if (e.getMessage() == null) {
					Log.e("beepRunnable Error", e.toString());
				} else
					Log.e("beepRunnable Error", e.getMessage());
			}
		}
	};

	/**
	 * A preview that returns RESULT_OK also closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ACTION_INITIATE_PREVIEW:
			if (resultCode == RESULT_OK)
				thisActivity.finish();
			break;
		default:
			break;
		}
	}
}
