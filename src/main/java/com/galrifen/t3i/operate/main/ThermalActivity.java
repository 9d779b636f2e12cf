/*
 * Streams temperature readings from the connected sensor device and draws them live on a
 * SurfaceView, either as a bar showing how far the surface temperature has moved from a pinned
 * reference or as a line graph of recent history. A ThermalConnectedThread is handed the static
 * mHandler, and each reading that reaches the handler is stored in two ring buffers and the scan
 * document, then drawn through setsensorvalue. The same handler resets and runs a blinking
 * inactivity clock with beeps, and reacts to device button codes by finishing with a result or
 * opening the save preview. onResume clears the buffers, sends the start command, starts the
 * reader thread and pings the device; onPause saves the gain and stops the sensor. Nearly all
 * state is static, so the handler, the drawing methods and the view listeners share it through
 * thisActivity and the static fields.
 */
package com.galrifen.t3i.operate.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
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
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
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
import com.galrifen.t3i.operate.main.TTMessage.ButtonId;
import com.galrifen.t3i.operate.main.TTMessage.SensorId;
import com.galrifen.t3i.operate.main.TTMessage.SensorMask;
import com.galrifen.t3i.operate.main.buffer.CircularFifoBuffer;

import java.util.concurrent.TimeUnit;

public class ThermalActivity extends Activity {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int ACTION_INITIATE_PREVIEW = 10;
    private static final int ACTION_INITIATE_OPTIONS = 11;
    /**
     * msg.what values the handler treats as a sensor reading and as a fatal error; each handler
     * check is a separate if, so a value equal to more than one constant runs every matching
     * branch.
     */
    private static final int MESSAGE_READ = 0;
    private static final int MESSAGE_ERROR = 1;
    /**
     * Localized labels loaded in onCreate so the static drawing code can use them without a
     * Context.
     */
    static String StartingMoistureScan,Surface,SurfaceAreaRange,Ambient,Change;
    /**
     * Paints shared by all drawing; the layout listener and the bar graph code change their text
     * sizes at run time.
     */
    static Paint BlueBar = new Paint(Paint.ANTI_ALIAS_FLAG), RedBar = new Paint(Paint.ANTI_ALIAS_FLAG), bargraphPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            DottedLine = new Paint(Paint.ANTI_ALIAS_FLAG), GreenOutline = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            TempChangeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG), LinegraphGreen = new Paint(Paint.ANTI_ALIAS_FLAG), LinegraphBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rectangles reused for every bar graph frame; their edges are overwritten on each draw before
     * use.
     */
    static Rect primary = new Rect(),
                secondary = new Rect(),
                primaryoutline = new Rect(),
                secondaryoutline = new Rect(),
                 bargraphInnerRect = new Rect();

    static FrameLayout borderlayout;

    static int canvasColor = Color.rgb(255,255,255);

    /**
     * Collects every reading for saving; the handler adds to it under its own lock and the save
     * button passes it to the preview screen.
     */
    static ScanDocument Document = new ScanDocument(SensorId.TemperatureSensor, SensorTraits.TemperatureDocumentSize);
    static Button buttonThermalOff;
    static Button buttonThermalSave;
    static TextView gain;

    static SeekBar seekbar;

    static SurfaceView sfv;
    static SurfaceHolder sfh;
    /**
     * Reference object temperature in Celsius; the bar graph shows the current reading minus this
     * value.
     */
    static float pinvalue = 0;
    /**
     * The bar graph stays blank until the primary buffer holds this many readings.
     */
    static int settlingtime = 5;
    static Path path = new Path();
    static int m_numMessages = 0;
    static float m_msgsPerSec = 0;
    /**
     * Seekbar index into the gain tables, written by the seekbar listener and persisted on pause
     * and destroy.
     */
    static int gainvalue = 0;

    public static final float accelThreshold = 6000;
    public static final float accelGainFixed = 150000;
    /**
     * Chooses between the line graph and the bar graph in setsensorvalue.
     */
    static boolean showlinegraph = false;
    static boolean showfahrenheit = false;
    /**
     * Dispatches everything the reader thread sends; any exception thrown while handling a message
     * finishes the activity.
     */
    private static final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                float objtemp;
                float ambtemp;
                int what = msg.what;
                if (what == MESSAGE_READ)
                {
                    StartSensor s = (StartSensor) msg.obj;
                    objtemp = s.getObjectTemperature();
                    ambtemp = s.getAmbientTemperature();

                    // The size is checked before adding, so the reading that arrives while three
                    // are already buffered becomes the pin, e.g. readings 20.1, 20.3, 20.2, 20.4
                    // pin 20.4.
                    synchronized (raw_primarydata)
                    {
                        if (raw_primarydata.size() == 3)
                            pinvalue = objtemp;
                    }

                    // Each buffer is changed under its own lock because the drawing and pin code
                    // iterate and copy them under the same locks.
                    synchronized (raw_primarydata)
                    {
                        raw_primarydata.add(objtemp);
                    }

                    synchronized (raw_secondarydata)
                    {
                        raw_secondarydata.add(ambtemp);
                    }

                    synchronized (Document)
                    {
                        Document.AddData(s);
                    }

                    // Redraws with the raw Celsius values; unit conversion happens inside
                    // setsensorvalue.
                    setsensorvalue(objtemp,ambtemp);
                }
                // A ping reply restarts the inactivity stopwatch and hides the warning clock, but
                // only when the device reported a timeout.
                if (what == TTMessage.MessageType.Ping.getValue() && tOut > 0) {
                    //reset timer, reset timer clock
                    clock.setVisibility(View.INVISIBLE);
                    InactivityTimeout = TimeWatch.start();
                    InactivityTimeout.reset();
                    oldtime = InactivityTimeout.time(TimeUnit.MILLISECONDS);
                }
                // Runs on every message, so the clock only blinks while messages keep arriving.
                if (tOut > 0 && InactivityTimeout != null) {
                    long currenttime = InactivityTimeout.time(TimeUnit.MILLISECONDS);
                    // tOut is in minutes, so the limit is tOut × 60000 ms; the clock toggles once
                    // the remaining time is under 30 s and at least 1 s has passed since the last
                    // toggle. Example: tOut 5 gives 300000 ms, and at 271000 ms elapsed 29000 ms
                    // remain, so it toggles, showing and beeping on one pass and hiding on the
                    // next, which gives one beep every two toggles.
                    if ((tOut * 60000) - (currenttime) < 30000 && ((currenttime - oldtime) > 1000)) {

                        if (blinkOn) {
                            //make clock visible, play beep
                            clock.setVisibility(View.VISIBLE);
                            playbeep();
                            blinkOn = false;
                        } else {
                            //make clock invisible
                            clock.setVisibility(View.INVISIBLE);
                            blinkOn = true;
                        }
                        oldtime = currenttime;
                    }
                }
                //if power button is pressed, return the result and finish activity
                if (what == ButtonId.PowerButton.getValue()) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("buttonpress", "mode");
                    thisActivity.setResult(ButtonId.PowerButton.getValue(), returnIntent);
                    thisActivity.finish();
                }
                //if mode button is pressed, return the result and finish activity
                if (what == ButtonId.ModeButton.getValue()) {
                    // For masks that include moisture, or an unknown mask, the surface shows the
                    // starting-moisture text before the activity finishes.
                    int devSensorMask = device.SensorMask();
                    if (devSensorMask == SensorMask.Moisture.getValue() ||
                            devSensorMask == SensorMask.MoistureAndThermal.getValue() ||
                            devSensorMask == SensorMask.RadarAndMoisture.getValue() ||
                            devSensorMask == SensorMask.All.getValue() ||
                            devSensorMask == SensorMask.Unknown.getValue()) {
                        //update screen to show starting moisture
                        switchmodetext(StartingMoistureScan + "...");

                    }
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("buttonpress", "mode");
                    thisActivity.setResult(ButtonId.ModeButton.getValue(), returnIntent);
                    thisActivity.finish();
                }
                //if action button is pressed, open the save preview
                if (what == ButtonId.ActionButton.getValue())
                {
                    // Reuses the save button's listener to open the preview; a failure here is
                    // ignored so it does not reach the outer catch and finish the activity.
                    try
                    {
                        buttonThermalSave.performClick();
                    }
                    catch(Exception e)
                    {
                        e.toString();
                    }

                }
                if (what == MESSAGE_ERROR)
                {
                    thisActivity.finish();
                }
            }
            catch(Exception e)
            {
                thisActivity.finish();
            }
        }
    };

    /**
     * Full-scale temperature change per gain step, indexed by seekbar progress 0 to 9; each
     * Fahrenheit entry is the Celsius one times 1.8 (120 × 1.8 = 216), since a temperature
     * difference converts without the 32° offset. Higher progress means a smaller full scale and a
     * more sensitive bar.
     */
    public static float[] thermalGainsC = {120.0f, 60.0f, 40.0f, 20.0f, 10.0f, 8.0f, 6.0f, 4.0f, 2.0f, 1.0f};
    public static float[] thermalGainsF = {216.0f, 108.0f, 72.0f, 36.0f, 18.0f, 14.4f, 10.8f, 7.2f, 3.6f, 1.8f};
    /**
     * Reader thread that posts device messages to mHandler; StartThermal replaces it and
     * StopThermal stops it.
     */
    ThermalConnectedThread ctd = null;

    /**
     * Most recent object and ambient temperatures in Celsius, sized to the document; the buffers
     * also serve as the locks around their own use.
     */
    static CircularFifoBuffer raw_primarydata = new CircularFifoBuffer(SensorTraits.TemperatureDocumentSize);
    static CircularFifoBuffer raw_secondarydata = new CircularFifoBuffer(SensorTraits.TemperatureDocumentSize);
    static CircularFifoBuffer T3iResponse = new CircularFifoBuffer(12);
    static float m_sdMsgsProcessedPerSec = 0;
    static int m_sdMsgProcessedCount = 0;
    static int CanvasWidth, CanvasHeight;
    static TTDeviceClient device;
    static float x = 0;
    static float y = 0;
    static float primaryvalmax = 0;
    static float primaryvalratio = 0;
    static float secondaryvalmax = 0;
    static float secondaryvalratio = 0;
    static TextView framerate;
    protected static Dialog mWaitDialog;
    /**
     * Started by StartThermal; FrameRate divides the message count by its elapsed time.
     */
    static TimeWatch m_messageTimer;
    /**
     * Restarted on each ping reply; its elapsed time drives the timeout warning.
     */
    static TimeWatch InactivityTimeout;
    static float BatteryVolt = 0;
    static ImageView clock;
    /**
     * Inactivity timeout in minutes read from the device; at zero or below, the warning clock
     * logic is skipped.
     */
    static int tOut;
    /**
     * Elapsed time of the last clock toggle, used to space toggles at least 1 s apart.
     */
    static long oldtime = 0;
    static boolean blinkOn = false;

    final static ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    /**
     * The current instance, so the static handler and drawing code can finish it and read
     * resources.
     */
    static Activity thisActivity;
    static final Handler waitscreenhandler = new Handler();
    static int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds views, sets up paints and strings, and wires listeners; the sensor itself is
        // started in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermal);
        thisActivity = this;

        Log.i("creating thermal activity","creating thermal");
        sfv = (SurfaceView) this.findViewById(R.id.surfaceView1);
        sfh = sfv.getHolder();

        seekbar = (SeekBar) this.findViewById(R.id.seekBar1);
        // Keeps progress within the ten gain table entries.
        seekbar.setMax(thermalGainsC.length - 1);

        clock = (ImageView) findViewById(R.id.ThermalTimeoutClock);
        clock.setVisibility(View.INVISIBLE);

        gain = (TextView) this.findViewById(R.id.ThermalGain);

        BlueBar.setColor(Color.BLUE);
        BlueBar.setStyle(Paint.Style.FILL);

        RedBar.setColor(Color.RED);
        RedBar.setStyle(Paint.Style.FILL);

        bargraphPaint.setColor(canvasColor);
        bargraphPaint.setStyle(Paint.Style.FILL);

        GreenOutline.setColor(Color.BLACK);
        GreenOutline.setStyle(Paint.Style.STROKE);

        DottedLine.setARGB(255, 0, 0, 0);
        DottedLine.setPathEffect(new DashPathEffect(new float[]{15, 5}, 0));

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(32);

        TempChangeTextPaint.setColor(Color.BLACK);
        TempChangeTextPaint.setTextAlign(Paint.Align.CENTER);

        LinegraphGreen.setStyle(Paint.Style.STROKE);
        LinegraphGreen.setStrokeWidth(3);
        LinegraphGreen.setColor(Color.GREEN);

        LinegraphBlue.setStyle(Paint.Style.STROKE);
        LinegraphBlue.setStrokeWidth(3);
        LinegraphBlue.setColor(Color.BLUE);

        StartingMoistureScan = getString(R.string.Starting_moisture_scan);
        SurfaceAreaRange = getString(R.string.Surface_Area_Range);
        Surface = getString(R.string.Surface);
        Ambient = getString(R.string.Ambient);
        Change = getString(R.string.Change);
        path.moveTo(0, 0);

        device = MyApplication.s_TTDevice;

        // With no device, tOut keeps whatever value the static field already held.
        if (device != null)
            tOut = device.getInactivityTimeout();

        borderlayout = (FrameLayout)findViewById(R.id.FrameLayoutThermalBorder);
        ViewTreeObserver vto = borderlayout.getViewTreeObserver();
        // Runs after each layout pass: picks text sizes and stroke width from the display size,
        // then pads the border 11% of its width on each side and 14% of its height top and bottom,
        // e.g. 720 × 1000 gives 79 px and 140 px.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int borderhorzpadding;
                int bordervertpadding;
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();

                display.getSize(size);
                int height, width;
                height = size.y;
                width = size.x;

                //sets resolution specific settings for the display
                //if this is a large device
                if (height > 800 && width > 480)
                {
                    textPaint.setTextSize(46);
                    TempChangeTextPaint.setTextSize(64);
                    GreenOutline.setStrokeWidth(5);
                }
                else
                {
                    textPaint.setTextSize(24);
                    TempChangeTextPaint.setTextSize(42);
                    GreenOutline.setStrokeWidth(3);
                }

                borderhorzpadding = (int)(borderlayout.getWidth() * 0.11);
                bordervertpadding = (int)(borderlayout.getHeight() * 0.14);
                borderlayout.setPadding(borderhorzpadding, bordervertpadding, borderhorzpadding, bordervertpadding);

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
                // The label is one-based, so "Gain: 1" is progress 0, the 120° full scale.
                gain.setText(getText(R.string.Gain) + ": " + String.valueOf(progress + 1));
                gainvalue = progress;
            }
        });

        buttonThermalOff = (Button) findViewById(R.id.ThermalScan_btnStop);
        buttonThermalOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                finish();
            }
        });
        buttonThermalSave = (Button) findViewById(R.id.ThermalScan_btnSave);

        // Opens the preview with the document, gain index and battery voltage; a RESULT_OK return
        // finishes this activity in onActivityResult.
        buttonThermalSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Intent InitiatePreview = new Intent( getApplicationContext(), PreviewThermalScanActivity.class);
                InitiatePreview.putExtra("Document", Document);
                InitiatePreview.putExtra("Gain", seekbar.getProgress());
                InitiatePreview.putExtra("ViewOnly", false);
                InitiatePreview.putExtra("BatteryVolt", BatteryVolt);
                thisActivity.startActivityForResult(InitiatePreview, ACTION_INITIATE_PREVIEW);
            }
        });

        // Tapping the clock sends a ping, and its reply resets the inactivity timer.
        clock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Ping();
            }
        });

        // Any touch on the surface pins the current reading; returning false leaves the event
        // unconsumed.
        sfv.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pin();
                return false;
            }

        });
    }

    /**
     * Makes the newest object temperature the reference by copying the buffer to an array and
     * taking its last element, then beeps; an empty buffer leaves the pin unchanged.
     */
    private static void pin()
    {
        try
        {
            synchronized (raw_primarydata)
            {
                if (raw_primarydata != null && !raw_primarydata.isEmpty())
                {
                    pinvalue = (float) raw_primarydata.toArray()[raw_primarydata.size()-1];

                    playbeep();
                }
            }
        }
        catch(Exception e)
        {
            Log.e("Pin: Error playing beep", e.toString());
        }
    }

    /**
     * Both orientation branches are empty, so only the superclass handling runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;

        switch (item.getItemId())
        {
            // Reuses the stop button's listener so the menu exit and the button share one path.
            case R.id.menu_thermal_exit:
                buttonThermalOff.performClick();
                result = true;
                break;
            case R.id.MENU_THERMAL_OPTIONS:
                InitiateOptions();
                result = true;
                break;
        }
        return result;
    }

    private void InitiateOptions() {
        Intent InitiateOptions = new Intent( getApplicationContext(), OptionsThermalActivity.class);
        startActivityForResult(InitiateOptions, ACTION_INITIATE_OPTIONS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_thermal, menu);

        return true;
    }
    /**
     * Saves the gain and clears the static buffers and document, since they outlive this instance
     * and would otherwise carry old readings into the next one.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.ctd = null;
        m_sdMsgsProcessedPerSec = 0;

        UserPreferences.saveThermalGain(gainvalue);

        raw_primarydata.clear();
        raw_secondarydata.clear();
        Document.Clear();
        oldtime = 0;

        finish();
    }

    @Override
    protected void onPause()
    {
        // Stops the sensor and drops the thread reference; onResume starts both again.
        super.onPause();
        UserPreferences.saveThermalGain(gainvalue);
        m_sdMsgsProcessedPerSec = 0;
        this.StopThermal();
        this.ctd = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("starting thermal activity","starting thermal");
        int thermalgain = UserPreferences.getThermalGain();

        // setProgress calls the listener, which sets the label and gainvalue, when the value
        // changes.
        seekbar.setProgress(thermalgain);

        TTDeviceClient device = MyApplication.s_TTDevice;
        if (device != null)
        {
            BatteryVolt = device.getBatteryVoltage();

            // setProgress(0) on a bar already at 0 calls no listener, so the label is set here for
            // that case.
            if (thermalgain == 0)
            {
                gain.setText(getString(R.string.Gain) + ": 1");
            }

            showfahrenheit = UserPreferences.getTemperatureUnit().equals("f");

            // Clearing the buffers restarts the settling count and the automatic pin for this
            // session.
            raw_primarydata.clear();
            raw_secondarydata.clear();
            Document.Clear();
            StartThermal();
            Ping();
        }
        else
        {
            Toast.makeText(ThermalActivity.this, "Error Communicating with T3i device", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tone failures are swallowed so a beep never interrupts the caller.
     */
    private static void playbeep()
    {
        try
        {
            tg.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        catch(Exception e)
        {}
    }

    /**
     * Sends StartSensor for the temperature sensor through a Device wrapping the shared socket,
     * then starts a fresh reader thread bound to mHandler and restarts the rate timer; with no
     * socket, nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void StartThermal()
    {
        if (MyApplication.mmSocket != null)
        {
            try
            {
                Device d = new Device(MyApplication.mmSocket);
                StartSensor ss = new StartSensor((short)0, SensorId.TemperatureSensor);
                d.SendReceiveAsync(ss);

                    Log.i("Thermal Started","Thermal STARTED!!");
                    if(ctd == null) {
                        ctd = new ThermalConnectedThread(MyApplication.mmSocket, mHandler);
                        Log.i("thread Start......","Thread START");
                        ctd.start();
                    } else {
                        Log.i("restart ctd","restart ctd");
                        ctd = null;
                        ctd = new ThermalConnectedThread(MyApplication.mmSocket, mHandler);
                        ctd.start();
                    }
                m_messageTimer = TimeWatch.start();
            }
            catch (InterruptedException e)
            {
                Log.e("error starting thermal",e.getMessage());
            }
            catch (Exception e)
            {
                Log.e("error starting thermal", "error starting thermal");
            }
        }
    }

    /**
     * Uses the static device; the reply comes back to mHandler as a Ping message.
     */
    private void Ping() {
        device.Send(new Ping((short)0));
    }

    /**
     * Stops the reader thread before sending StopSensor over the socket; any error is ignored.
     */
    private void StopThermal()
    {
        if (MyApplication.mmSocket != null)
        {
            try
            {
                ctd.Stop();

                Device d = new Device(MyApplication.mmSocket);
                StopSensor ss = new StopSensor((short)0, SensorId.TemperatureSensor);
                d.Send(ss);
            }
            catch (Exception e)
            {}
        }
    }

    /**
     * Clears the surface and draws one line of text at half height, sized to the canvas width
     * minus 10 px.
     */
    private static void switchmodetext(String text)
    {
        Canvas c = null;
        try
        {
            c = sfh.lockCanvas(null);
            // Holds the same lock setsensorvalue uses while drawing on the surface.
            synchronized (sfh)
            {
                if(c != null) {
                    c.drawRGB(Color.red(canvasColor), Color.green(canvasColor), Color.blue(canvasColor));
                    int cWidth = c.getWidth();
                    int cHeight = c.getHeight();

                    textPaint.setTextSize(determineMaxTextSize(text, cWidth-10));
                    c.drawText(text, 0, cHeight / 2, textPaint);
                }
            }
        }
        catch(Exception e)
        {
            Log.e("switch mode drawing error", e.toString());
        }
        finally
        {
            // Posts the canvas only if lockCanvas returned one.
            if (c != null)
                sfh.unlockCanvasAndPost(c);
        }
    }

    /**
     * Raises the size by 1 from 1 until the measured width reaches maxWidth and returns that size,
     * one step past the last one that fit. Example: 598 px at 40 and 613 px at 41 with maxWidth
     * 600 returns 41.
     */
    private static int determineMaxTextSize(String str, float maxWidth)
    {
        int size = 0;

        Paint paint = new Paint();

        do
        {
            paint.setTextSize(++size);
        }
        while(paint.measureText(str) < maxWidth);

        return size;
    }

    /**
     * Scales linearly from a trial size: measures at 48, then sets 90% of the size that would fill
     * desiredWidth, minus 1. Example: 400 px wide at 48 with desiredWidth 360 gives 48 × 360 / 400
     * × 0.9 = 38.88, set as 37.88.
     */
    private static void setTextSizeForWidth(Paint paint, float desiredWidth,
                                            String text) {

        // Measure the text at a test size, then scale to the desired width.
        final float testTextSize = 48f;

        paint.setTextSize(testTextSize);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        float desiredTextSize = testTextSize * desiredWidth / bounds.width() * 0.90f;

        // Set the paint for that size.
        paint.setTextSize(desiredTextSize - 1);
    }

    /**
     * Messages per second since the timer started: count / elapsed ms × 1000, e.g. 150 calls over
     * 10000 ms gives 15. After 20 s the count and timer restart so the rate follows recent
     * traffic.
     */
    private static float FrameRate()
    {
        m_numMessages++;

        m_msgsPerSec = (m_numMessages/(float)(m_messageTimer.time(TimeUnit.MILLISECONDS))) * 1000f;
        if (m_messageTimer.time(TimeUnit.MILLISECONDS) > 20000)
        {
            m_numMessages = 0;
            m_messageTimer = TimeWatch.start();
        }

        return m_msgsPerSec;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){

            case ACTION_INITIATE_PREVIEW:
                if(resultCode == RESULT_OK){
                    thisActivity.finish();
                }
                break;

            case ACTION_INITIATE_OPTIONS:
                Log.i("thermal options return","thermal Option Return");
                break;
        }

    }
    /**
     * Draws one frame. In bar mode the reading, ambient and pin are converted to Fahrenheit first
     * when chosen, and the bar gets reading minus pin, e.g. pin 20.0 and reading 22.5 °C give
     * +2.5. A null canvas skips drawing; any exception finishes the activity.
     */
    public static void setsensorvalue(float objectTemp, float ambientTemp)
    {

        Canvas c = null;
        try
        {
            c = sfh.lockCanvas(null);
            synchronized (sfh)
            {
                if(c == null) {
                    return;
                }
                c.drawRGB(Color.red(canvasColor), Color.green(canvasColor), Color.blue(canvasColor));

                if (showlinegraph)
                {
                    SetDataLineGraph(c);
                }
                else
                {
                    float pin = pinvalue;

                    if (showfahrenheit)
                    {
                        objectTemp = Converter.Celcius2Fahrenheit(objectTemp);
                        ambientTemp = Converter.Celcius2Fahrenheit(ambientTemp);
                        pin = Converter.Celcius2Fahrenheit(pinvalue);
                    }

                    float tempOffset = objectTemp - pin;

                    SetDataBarGraph(c, tempOffset, ambientTemp);
                }
            }
        }
        catch(Exception e)
        {
            thisActivity.finish();
        }
        finally
        {
            if (c != null)
                sfh.unlockCanvasAndPost(c);
        }
    }

    public void onBackPressed() {

        finish();
    }

    /**
     * Draws both history paths, the message rate and the primary path length, then a 10 × 10
     * dotted grid.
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

        // Integer division, so the grid spacing rounds down and the last lines may stop short of
        // the edges.
        int Yinc = cHeight / 10;
        int Xinc = cWidth / 10;

        for (int i = 0; i < 10; i++)
        {
            c.drawLine(i * Xinc, 0, i * Xinc, cHeight, DottedLine);
            c.drawLine(0, i * Yinc, cWidth, i * Yinc, DottedLine);
        }

    }

    /**
     * Builds the upper-half graph: x steps by width / buffer capacity, so a full buffer spans the
     * width, and y = midline − (offset / full scale) × half height. Example: canvas height 800,
     * gain 20 °C, offset +5 gives a ratio of 0.25 and y = 400 − 100 = 300. Offsets are clamped
     * only at the top, so negative ones fall below the midline.
     */
    private static Path CreatePrimaryPath(Canvas c)
    {
        float X = 0;
        int graphWidth = c.getWidth();
        int graphHeight = c.getHeight() / 2;
        int graphBottom = c.getHeight() / 2;

        Path p = new Path();

        p.moveTo(0, graphBottom);

        float Y;
        float tempOffset;
        float Xincr = (float) graphWidth / raw_primarydata.maxSize();

                primaryvalmax = 0f;
                if (showfahrenheit)
                    primaryvalmax = thermalGainsF[seekbar.getProgress()];
                else
                    primaryvalmax = thermalGainsC[seekbar.getProgress()];

                synchronized(raw_primarydata)
                {
                    for(Object Yfloat: raw_primarydata)
                    {
                        tempOffset = (float) Yfloat - pinvalue;
                        if (showfahrenheit)
                            tempOffset = Converter.Celcius2Fahrenheit((float) Yfloat) - Converter.Celcius2Fahrenheit(pinvalue);

                        if(tempOffset > primaryvalmax)
                            tempOffset = primaryvalmax;

                        primaryvalratio = (tempOffset/ primaryvalmax);

                        Y = graphBottom - (primaryvalratio* graphHeight);
                        p.lineTo(X, Y);

                        X += Xincr;
                    }
                }

        return p;
    }
    /**
     * Builds the bottom-quarter graph of ambient minus pin over a fixed 150000 full scale,
     * measured up from the canvas bottom. Example: a 2° offset on an 800 px canvas moves it 2 /
     * 150000 × 200 ≈ 0.003 px.
     */
    private static Path CreateSecondaryPath(Canvas c)
    {
        float X = 0;
        int graphWidth = c.getWidth();
        int graphHeight = c.getHeight() / 4;
        int graphBottom =  c.getHeight();

        Path p = new Path();

        p.moveTo(0, graphBottom);

        float Y;
        float tempOffset;
        float Xincr = (float) graphWidth / raw_secondarydata.maxSize();

        secondaryvalmax = 150000.0f;
        synchronized(raw_secondarydata)
        {
            for(Object Yfloat: raw_secondarydata)
            {
                tempOffset = (float) Yfloat - pinvalue;

                if(tempOffset > secondaryvalmax)
                    Yfloat = secondaryvalmax;

                secondaryvalratio = (tempOffset /secondaryvalmax);

                Y = graphBottom - (secondaryvalratio * graphHeight);
                p.lineTo(X, Y);

                X += Xincr;
            }
        }

        return p;
    }

    /**
     * Places a bar one quarter of the canvas tall, centred vertically, e.g. height 800 gives top
     * 300 and bottom 500. Until settlingtime readings are buffered nothing is drawn, and pin()
     * runs when the count is one short (4 of 5), so that reading becomes the zero.
     */
    private static void SetDataBarGraph(Canvas c, double primaryval, double secondaryval)
    {
        String thermalunit;
        int CanvasHeight = c.getHeight();
        int CanvasWidth = c.getWidth();

        int CanvasHalfway = CanvasHeight / 2;
        int CanvasMidway = CanvasWidth / 2;

        int barHeight = CanvasHalfway/2;
        int bar1Position = CanvasHalfway-(barHeight/2);
        int bar1Bottom = bar1Position + barHeight;

        int tempHalfHt = bar1Position-60;
        int tempMidpoint = CanvasMidway;

        float tickHeight;


        if (raw_primarydata.size() < settlingtime)
        {
            if (raw_primarydata.size() > settlingtime - 2)
                pin();
        }
        else
        {
            // Outlines ten equal cells across the width; the first starts at x 2 so its left
            // stroke stays visible, and integer division can leave the last cell short of the
            // right edge.
            for (int i = 0; i < 10; i++)
            {
                if (i == 0)primaryoutline.left = 2;
                else primaryoutline.left = CanvasWidth/10 * i;

                primaryoutline.top = bar1Position;
                primaryoutline.bottom = bar1Position+barHeight;
                primaryoutline.right = CanvasWidth/10 * (i+1);

                c.drawRect(primaryoutline, GreenOutline);
            }

            // Ticks are 15% of the cell height (30 px for a 200 px bar); the filled inner
            // rectangle covers the middle of the cell borders, leaving only short ticks at the top
            // and bottom.
            tickHeight = (int)(primaryoutline.height() * 0.15);

            bargraphInnerRect.top = primaryoutline.top + (int)tickHeight;
            bargraphInnerRect.bottom = primaryoutline.bottom - (int)tickHeight;
            bargraphInnerRect.left=15;
            bargraphInnerRect.right=CanvasWidth -15;

            c.drawRect(bargraphInnerRect, bargraphPaint);

            primary.top = bar1Position + (int)tickHeight;
            primary.bottom = bar1Position+barHeight - (int)tickHeight;
            float primaryvalmax =0;

            if (showfahrenheit)
                primaryvalmax = thermalGainsF[seekbar.getProgress()];
            else
                primaryvalmax = thermalGainsC[seekbar.getProgress()];

            // Positive changes grow the bar from the left and others from the right, e.g. width
            // 1000, gain 20, +5 gives right 250 and −5 gives left 750. The ratio is not clamped,
            // so values beyond full scale run past the edge.
            float primaryvalratio = (float)(primaryval / primaryvalmax);
            if(primaryval > 0)
            {
                primary.right = (int)(CanvasWidth * primaryvalratio);
                primary.left = 0;
            }
            else
            {
                primary.left =  (int)(CanvasWidth - (Math.abs(primaryvalratio) * CanvasWidth));
                primary.right = CanvasWidth;
            }

            String thermalGain;

            if (showfahrenheit) {
                thermalGain = String.valueOf(thermalGainsF[seekbar.getProgress()]);
                thermalunit = thisActivity.getString(R.string.Fahrenheit);

            } else {
                thermalGain = String.valueOf(thermalGainsC[seekbar.getProgress()]);
                thermalunit = thisActivity.getString(R.string.Celsius);
            }

            // Halfway between the bar bottom and the canvas bottom, e.g. (800 + 500) / 2 = 650.
            int padding = (CanvasHeight + bar1Bottom)/2;
            // Sized against a fixed "(120.0)" sample so the label size does not change with the
            // gain step.
            setTextSizeForWidth(textPaint, CanvasWidth/2, SurfaceAreaRange + " (120.0)");
            //Recalibrate texts to resize text to fit width as necessary
            TempChangeTextPaint.setTextSize(determineMaxTextSize(Change + ":  00.0" + thermalunit, CanvasWidth - 10));
            c.drawText(Surface + ":", 10, bar1Position - 10, textPaint);
            c.drawText(Ambient + ":  " + String.format("%.1f", secondaryval) + thermalunit, 10, padding , textPaint);
            c.drawText(SurfaceAreaRange + " (" + thermalGain + ")", 10, (float)((padding + (textPaint.getTextSize() * 1.4))), textPaint);

            //draw the change center
            c.drawText(Change + ":  " + String.format("%.1f", primaryval) + thermalunit, tempMidpoint, (bar1Position - textPaint.getTextSize() - 15), TempChangeTextPaint);

            // Red for a warmer surface; zero and cooler changes draw blue.
            if(primaryval > 0) {
                c.drawRect(primary, RedBar);
            } else {
                c.drawRect(primary, BlueBar);
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and dismisses it after 5 seconds through
     * waitscreenhandler.
     */
    protected static void showWaitScreen()
    {
        mWaitDialog = new Dialog(thisActivity, R.style.WaitScreen);
        mWaitDialog.setContentView(R.layout.activity_wait_screen);
        mWaitDialog.setCancelable(false);
        mWaitDialog.show();

        waitscreenhandler.postDelayed(new Runnable() {
            public void run()
            {
                removeWaitScreen();
            }
        }, 5000);
    }

    /**
     * Clears the field after dismissing, so a second call, such as the delayed one, does nothing.
     */
    protected static void removeWaitScreen()
    {
        if(mWaitDialog != null)
        {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }


}
