/*
 * Draws a moisture scan as a line graph on a SurfaceView. Relative mode plots raw readings scaled
 * by a gain the user picks; Direct mode plots moisture percent, and needs firmware 2.7 or later
 * and a calibration whose slope and offset are not both zero. onCreate copies the scan document
 * and calibration values from the launching intent into static fields, which the static drawing
 * methods (setsensorvalue, SetDataLineGraph and the two path builders) read. surfaceCreated does
 * the first draw after updateLayout sets the insets that every graph size depends on, and the gain
 * bar and mode switch redraw on each change. For a new scan, Save passes a TTScanLog built from
 * the connected device to SavelogActivity. In view-only mode, Save deletes the stored scan
 * instead, and a Sync menu item runs LongOperation to push the scan to the server over WiFi.
 */
package com.galrifen.t3i.operate.main;

import android.annotation.SuppressLint;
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
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.TTMessage.ScanLogFlags;
import com.galrifen.t3i.operate.main.TTMessage.SensorId;
import com.galrifen.t3i.operate.main.TTMessage.UsageModeId;
import com.galrifen.t3i.operate.main.UserPreferences.MoistViewMode;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Scan;
import com.galrifen.t3i.operate.main.service.TTSyncHelper;

import java.io.IOException;
import java.util.Date;

/**
 * Static fields hold the scan, paints and layout values so static drawing methods and listener
 * callbacks can reach them. They outlive any one instance, so a recreated activity
 * (savedInstanceState non-null) keeps the values the previous instance loaded instead of reading
 * the intent again.
 */
@SuppressLint("DefaultLocale")
@SuppressWarnings("deprecation")
public class PreviewMoistureScanActivity extends Activity implements Callback {

	static FrameLayout borderlayout;
    
	/**
	 * The scan being shown, read from the "Document" extra. The path builders share it, and
	 * onDestroy clears it.
	 */
	static ScanDocument document;
	static SurfaceHolder sfh;
	static SurfaceView sfv = null;
	static Paint LinegraphBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint smalltextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint DottedLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint textPaleRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	
	static Paint textRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Path path = new Path();

	/**
	 * CreatePrimaryPath rewrites primaryvalratio for each sample, so afterwards it holds the last
	 * sample's ratio; primaryvalmax holds the gain ceiling used for that scaling.
	 */
	static float primaryvalmax = 0, primaryvalratio = 0;
	static float secondaryvalmax = 0, secondaryvalratio = 0;

	static String notcalibrated = "";
	/**
	 * gain follows the seek bar (0 to 9) and picks the scaling ceiling. savedgain keeps the gain
	 * the screen was launched with, and that is the value written into the scan log, so moving the
	 * bar changes only the view.
	 */
	static int gain = 0, savedgain = 0;
	static int canvasColor = Color.rgb(255, 255, 255);
    static Button donebutton;
    static Button savebutton;
    static SeekBar gainseekbar;
    static TextView gaintext;
    static String FwVer = "";
    static long scanid = 0;
    static boolean viewonly;
    TTScanLog log;
    /**
     * Holds a ScanLogFlags value, taken from the stored scan in view-only mode and from getFlag
     * otherwise; SetDataLineGraph prints the not-calibrated text when it equals Uncalibrated.
     */
    static int flag = 0;
    /**
     * Calibration values from the intent. MoistureContent maps a raw reading as slope * (reading +
     * delta) + offset, and moisturemin and moisturemax bound the direct-mode curve and its percent
     * labels. They stay null until an intent with extras has been read.
     */
    static Float moistureoffset = null, moistureslope = null;
    static Float moisturedelta = 0f;
    static Integer moisturemin = null, moisturemax = null;
    static Float batteryvolt = null;
    /**
     * Lets static methods and inner classes reach the running activity for strings, dialogs,
     * system services and finishing it.
     */
    static Activity thisActivity;
    /**
     * Graph insets set by updateLayout; every drawing method takes the graph area as the frame
     * size minus twice these.
     */
    static int padleft = 0, padright = 0, padtop = 0, padbottom = 0;
    
    /**
     * Only the length of this table is used here, to give the gain bar ten steps. The ceiling each
     * step selects comes from SensorTraits.getMoistureGains().
     */
    static public float[] moistureGains = { 
    	100000f,
    	85000f,
    	70000f,
    	60000f,
    	50000f,
    	40000f,
    	30000f,
    	20000f,
    	10000f,
    	1000f
    	};
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewmoisturescan);
		
		thisActivity = this;

		sfv = (SurfaceView) findViewById(R.id.surfaceViewPreview);
		// Registering the callback makes surfaceCreated do the first draw once the surface exists;
		// sfh is then replaced by the holder the callback receives.
		sfv.getHolder().addCallback(this);
		sfh = sfv.getHolder();
				
		DottedLine.setARGB(100, 0, 0, 0);
					
		DottedLine.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
		
		LinegraphBlue.setStyle(Paint.Style.STROKE);
		LinegraphBlue.setColor(Color.BLUE);
		
		textPaint.setTextSize(24);
		smalltextPaint.setTextSize(12);
				
		textPaleRedPaint.setTextSize(24);
		textPaleRedPaint.setColor(Color.RED);
		textPaleRedPaint.setAlpha(20);
		
		textRedPaint.setTextSize(24);
		textRedPaint.setColor(Color.RED);
		textRedPaint.setAlpha(80);
		
		// detail pane
        area = (TextView)findViewById(R.id.PreviewMoistureScan_text_AreaValue);
        floor = (TextView)findViewById(R.id.PreviewMoistureScan_text_FloorValue);
        room = (TextView)findViewById(R.id.PreviewMoistureScan_text_RoomValue);
        compass = (TextView)findViewById(R.id.PreviewMoistureScan_text_CompassValue);
        damage = (TextView)findViewById(R.id.PreviewMoistureScan_text_DamageVisibleValue);
        notes = (TextView)findViewById(R.id.PreviewMoistureScan_text_NotesValue);
        serialnumber = (TextView) findViewById(R.id.PreviewMoistureScan_text_SerialNumberValue);
        
        savebutton = (Button)findViewById(R.id.PreviewMoistureScan_SaveButton);
        donebutton = (Button)findViewById(R.id.PreviewMoistureScan_DoneButton);
        
        gainseekbar = (SeekBar)findViewById(R.id.PreviewMoistureScan_Seek_Gain);
        gainseekbar.setMax(moistureGains.length-1); // valid gain is between 0-9
        gaintext = (TextView)findViewById(R.id.PreviewMoistureScan_text_Gain);
        
        ScanDetailsPane = (LinearLayout)findViewById(R.id.PreviewMoistureScan_LinearLayout_ScanDetails);
        
        notcalibrated = getString(R.string.Not_Calibrated);        
		
		// Extras are read only on a fresh start, because after recreation the static fields still
		// hold the earlier values. Bundle getters return 0 or false for absent keys, so every
		// calibration value is non-null once the else branch runs.
		if (savedInstanceState == null) {
			viewonly = false;

			Bundle extras = getIntent().getExtras();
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

				moistureoffset = extras.getFloat("MoistureOffset");
				moistureslope = extras.getFloat("MoistureSlope");
				moisturedelta = extras.getFloat("MoistureDelta");
				moisturemin = extras.getInt("MoistureMin");
				moisturemax = extras.getInt("MoistureMax");
				batteryvolt = extras.getFloat("BatteryVolt");

			}
		}

        gainseekbar.setProgress(gain);
        // The bar's 0-based position is shown 1-based: progress 0 reads as gain 1 and progress 9
        // as gain 10.
        gaintext.setText(getString(R.string.Gain) + ": " + String.valueOf(gain+1));
        
        if (viewonly)
        {
        	savebutton.setText(getString(R.string.Delete));
        	donebutton.setText(getString(R.string.Done));
        	
        	ScanDetailsPane.setVisibility(View.VISIBLE); 
        	
        	// View-only mode takes the firmware version, flags and detail fields from the stored
        	// scan with this id, not from a connected device.
        	Scan s = ttcontentproviderhelper.GetScan(scanid);
        	FwVer = s.getDeviceFirmwareVersion(); 
        	
        	String Damage = getString(R.string.None);
        	if (s.getDamageVisible())Damage = getString(R.string.Damage_Visible);
        	
        	area.setText(s.getScanArea());		
        	floor.setText(s.getFloor());		
        	room.setText(s.getRoom());		
        	compass.setText(s.getCompass());
        	damage.setText(Damage);
        	notes.setText(s.getNotes());
    		flag = s.getFlags();
    		
    		String sn = s.getDeviceSerialNumber();
    		if (!sn.isEmpty())
    		{
	    		// Only the text before the first "B" is shown; for example, "1234B56" displays
	    		// "1234".
	    		String[] parsed = sn.split("B");
	    		sn = parsed[0];
	    		serialnumber.setText(sn);
    		}
    		else
    			serialnumber.setText("");
    		
        }
        else
        {
            // A new scan is wrapped in a TTScanLog with the device's serial number, firmware, flag
            // and launch gain so that Save can pass it on. With no connected device, log stays
            // null.
            if (MyApplication.s_TTDevice != null)
            {
            	ScanLogFlags Flag = getFlag();
        		flag = Flag.getValue();
        		
        		String SerialNumber = MyApplication.s_TTDevice.getSerialNumber();
        		FwVer = MyApplication.s_TTDevice.getFirmwareVersion();
				
                log = new TTScanLog(
                		SerialNumber,
                		FwVer,
		        		Flag, 
		        		SensorId.getSensorId(document.getSensorId()), 
				        savedgain, 
				        new Date(), 
				        document,
				        moistureoffset,
				        moistureslope,
				        moisturedelta,
				        moisturemin,
				        moisturemax,
				        batteryvolt
				        );
            }

        	
        	ScanDetailsPane.setVisibility(SurfaceView.INVISIBLE);
        }
                
        donebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (!viewonly)
				{
				}
				
				// Done returns RESULT_CANCELED in both modes and saves nothing.
				Intent resultIntent = new Intent();				
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
					
			}
		});
        
        savebutton.setOnClickListener(
        		
                new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						if (!viewonly)
						{
							
							// Save hands the log to SavelogActivity and closes this screen.
							// RESULT_OK is returned as soon as the save screen is started.
							Intent InitiateSaveLog = new Intent(getApplicationContext(), SavelogActivity.class);
							InitiateSaveLog.putExtra("Log", log);
							thisActivity.startActivity(InitiateSaveLog);
							
							Intent resultIntent = new Intent();				
							setResult(Activity.RESULT_OK, resultIntent);
							finish();
							
						}
						else
						{
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(thisActivity);
                        
                        dlgAlert.setMessage(thisActivity.getString(R.string.Confirm_Delete) + "?");
                        dlgAlert.setTitle(thisActivity.getString(R.string.Confirm_Delete));
                        dlgAlert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        	
                            public void onClick(DialogInterface dialog, int which) {
                               
  							  // Only a successful delete closes the screen with RESULT_OK. On
  							  // failure the dialog closes and the scan stays on screen.
  							  boolean Success = ttcontentproviderhelper.DeleteScan(scanid);
  							  
 								Intent resultIntent = new Intent();
  							  
							  if (Success)
							  {	
 								setResult(Activity.RESULT_OK, resultIntent);
 								finish();
							  }
                            }
                        });
                        
                        dlgAlert.setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	return;
                                
                            }
                        });
                        
                        dlgAlert.setCancelable(true);
                        dlgAlert.create().show(); 
                        						}
					}

												});

        modeswitch = (Switch) findViewById(R.id.PreivewMoistureScan_Mode_Switch);
        
        // Checked means Direct (moisture percent) mode, restored from the saved preference.
        if (UserPreferences.getMoistViewMode() == MoistViewMode.Direct.getValue())
        	modeswitch.setChecked(true);
        else
        	modeswitch.setChecked(false);
        
        modeswitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{	
		        
				// The choice is saved at once. The gain controls show only in Relative mode, where
				// gain sets the scale, and the graph is redrawn.
				if (isChecked)
				{
					UserPreferences.saveMoistViewMode(MoistViewMode.Direct.getValue());
					gainseekbar.setVisibility(SurfaceView.INVISIBLE);
					gaintext.setVisibility(SurfaceView.INVISIBLE);
		        	
				}
				else
				{
					UserPreferences.saveMoistViewMode(MoistViewMode.Relative.getValue());
					gainseekbar.setVisibility(SurfaceView.VISIBLE);
					gaintext.setVisibility(SurfaceView.VISIBLE);
				}
				
				setsensorvalue(sfh);
			}
        });
        
        if (modeswitch.isChecked())
        {
        	gainseekbar.setVisibility(SurfaceView.INVISIBLE);
			gaintext.setVisibility(SurfaceView.INVISIBLE);
        }
        
        // Direct mode needs firmware 2.7 or later and a calibration that is not all zero.
        // Unchecking a checked switch here fires the listener above, which also stores Relative as
        // the saved preference. When slope is null, the switch keeps its layout visibility.
        if (MeetMinimumfwVer(2, 7, FwVer))
        {	        	
        	if (moistureslope != null)
            {
	            if (moistureslope == 0 && moistureoffset == 0)
	            {
		            modeswitch.setChecked(false);
		            modeswitch.setVisibility(Switch.GONE);
	            }
	            else
		            modeswitch.setVisibility(Switch.VISIBLE);
            }
		}
        else
        {
        	modeswitch.setVisibility(Switch.GONE);
        	modeswitch.setChecked(false);
		}
        
        borderlayout = (FrameLayout)findViewById(R.id.FrameLayoutPreviewMoistureScan);
        
        gainseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
            {
            	// Each bar move changes the scaling ceiling and redraws at once.
            	gain = progress;
                gaintext.setText(getString(R.string.Gain) + ": " + String.valueOf(gain+1));
                
                setsensorvalue(sfh);
               
            }
        });
	}
    
    /**
     * Maps licence state to a log flag. With days remaining, the flag is None; at zero or below,
     * it is Expired for leased devices, Uncalibrated for purchased ones and Unknown otherwise.
     * With no device, or if a device call throws, it returns whatever was set so far, which starts
     * as Unknown.
     */
    private ScanLogFlags getFlag() {

    	ScanLogFlags flag = ScanLogFlags.Unknown;
    	
		try {
            if (MyApplication.s_TTDevice != null)
            {
	            int daysremaining = MyApplication.s_TTDevice.getDaysRemaining();
	            
	
	            if (daysremaining <= 0)
	            {
	            	UsageModeId usagemode = MyApplication.s_TTDevice.getUsageMode();
	            	
	            	if (usagemode == UsageModeId.Leased)
	            		flag = ScanLogFlags.Expired;
	            	
	            	if (usagemode == UsageModeId.Purchased)
	            		flag = ScanLogFlags.Uncalibrated;
	            	
	            	if (usagemode == UsageModeId.Unknown)
	            		flag = ScanLogFlags.Unknown;
	            }
	            else
	            	flag = ScanLogFlags.None;
            }

		} catch (Exception e) {
			android.util.Log.e("Error getting flag", e.toString());
		}
    	
		return flag;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}


    // used to determine whether min version requirement is met
    public static boolean MeetMinimumfwVer(int min_major, int min_minor, String currentfwVer)
    {
    	// Compares only the first two dot-separated numbers: "2.7.1" and "3.0" meet 2.7, but "2.6"
    	// does not. Fewer than two parts gives false, and so do a non-numeric part and a null
    	// string, through the ignored exception.
    	boolean res = false;
    	
    	try
    	{
	    	String [] values = currentfwVer.split("\\.");
	    	
	    	if (values.length >= 2)
	    	{
	    		int major = Integer.valueOf(values[0]);
	    		int minor = Integer.valueOf(values[1]);
	    		
	    		if (major > min_major || (major == min_major && minor >= min_minor))
	    			res = true;
	    	}
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	return res;
    }
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		// The document is static, so it is cleared here rather than left for the next instance; a
		// recreated instance (a turn of the screen) keeps it.
		if (document != null && !isChangingConfigurations()) {
			document.Clear();
			document = null;
		}
		
		if (log != null)
		{
			log = null;
		}
	}
	
    private void updateLayout()
    {
		// Screens taller than 800 and wider than 480 pixels get 46-pixel text and 3-pixel lines;
		// others get 24 and 1. smalltextPaint and textRedPaint are not changed here.
		Display display = getWindowManager().getDefaultDisplay();
		
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		if (height > 800 && width > 480)
		{
			textPaint.setTextSize(46);
			textPaleRedPaint.setTextSize(46);
			
			LinegraphBlue.setStrokeWidth(3);
			DottedLine.setStrokeWidth(3);
		}
		else
		{
			textPaint.setTextSize(24);
			textPaleRedPaint.setTextSize(24);
			
			LinegraphBlue.setStrokeWidth(1);
			DottedLine.setStrokeWidth(1);
		}
		
		// adjust padding to maintain reasonably size graph
		padleft = (int) ((borderlayout.getWidth()) * .11);
		padright = padleft;
		padtop = (int) ((borderlayout.getHeight()) * .14);
		padbottom = padtop;
		borderlayout.setPadding(padleft, padtop, padright, padbottom);

		
    }
    
	/**
	 * Static so the listeners can redraw. Each call repaints the whole graph on a newly locked
	 * canvas, and before the surface exists nothing is drawn.
	 */
	public static void setsensorvalue(SurfaceHolder holder) {

		Canvas c = null;
		try {
			c = holder.lockCanvas();
			synchronized (holder) {
				if (c == null) // the canvas could not be locked
					return;
				// The canvas is first cleared to canvasColor (white) so the previous curve does
				// not remain.
				c.drawRGB(Color.red(canvasColor), Color.green(canvasColor), Color.blue(canvasColor));
				
				SetDataLineGraph(c);	
			}
		}
		catch(Exception e )
		{
			// Any exception while drawing is logged and closes the activity. The finally block
			// still unlocks and posts a locked canvas so the surface is released.
			Log.e("Error drawing preview", e.toString());
			thisActivity.finish();
		} 
		finally 
		{
			if (c != null)
				holder.unlockCanvasAndPost(c);
		}
	}

	private static void SetDataLineGraph(Canvas c) {

		// Direct mode with older firmware builds no curve. path was reset after the last draw, so
		// an empty path is drawn and the "Not Supported" text below stands in its place.
		if (UserPreferences.getMoistViewMode() == MoistViewMode.Direct.getValue())
		{		
			if (MeetMinimumfwVer(2, 7, FwVer))
			path = CreatePrimaryPathDirectMoisture(c);
		}
		else
		{
			path = CreatePrimaryPath(c);
		}

		// draw path
		c.drawPath(path, LinegraphBlue);
		
		path.reset();

		// For example, a 780-pixel-wide graph gives 78-pixel columns. Integer division can leave a
		// few pixels past the last grid line at the right and bottom.
		int cWidth = borderlayout.getWidth() - padleft * 2;
		int cHeight = borderlayout.getHeight() - padtop * 2;

 		int Yinc = cHeight / 10;
		int Xinc = cWidth / 10;


		if (flag == ScanLogFlags.Uncalibrated.getValue())
		{
			textPaleRedPaint.setTextSize(determineMaxTextSize(notcalibrated, cWidth-10));
			c.drawText(notcalibrated, 0, cHeight / 2, textPaleRedPaint);
		}
		
		if ((UserPreferences.getMoistViewMode() == MoistViewMode.Direct.getValue()) && !MeetMinimumfwVer(2, 7, FwVer))
		{
			String notsupported = "Not Supported";
			textRedPaint.setTextSize(determineMaxTextSize(notsupported, cWidth-10));
			c.drawText(notsupported, 0, cHeight / 2, textRedPaint);
		}
		

		float max = moisturemax;
		float min = moisturemin;
		float range = max-min;
		float IncPercent = (range)/10f;
		
		// Draw X,Y Gridlines
		for (int i = 0; i <= 10; i++) 
		{
			c.drawLine(i * Xinc, 0, i * Xinc, cHeight, DottedLine);
			c.drawLine(0, i * Yinc, cWidth, i * Yinc, DottedLine);
		
			if (UserPreferences.getMoistViewMode() == MoistViewMode.Direct.getValue())
				c.drawText(String.format("%.1f", IncPercent*(10-i)+min)+"%", 0, (i * Yinc)+8, smalltextPaint);

		}
	
	}

	/**
	 * Grows the size one point at a time from 1 and returns the first size whose measured width
	 * reaches maxWidth, so the text ends at or just past that width. A maxWidth of zero or less
	 * returns 1.
	 */
	private static int determineMaxTextSize(String str, float maxWidth)
	{
	    int size = 0;
	    Paint paint = new Paint();

	    do {
	        paint.setTextSize(++size);
	    } while(paint.measureText(str) < maxWidth);

	    return size;
	}
	
	/**
	 * Relative mode plots each sample as its height above the scan's lowest sample, capped at the
	 * gain ceiling. For example, with ceiling 1000 and minimum 200, sample 700 gives ratio 0.5; on
	 * a 700-pixel graph with its baseline at 695, the point lands at 345, and sample 1500 is
	 * capped at ratio 1.
	 */
	private static Path CreatePrimaryPath(Canvas c) 
	{
		float X = 0;
		int graphWidth = borderlayout.getWidth() - padleft * 2;
		int graphHeight = borderlayout.getHeight() - padtop * 2;
		int graphBottom = graphHeight - 5;

		Path p = new Path();
		// Starting at the bottom-left means the curve rises from the baseline to the first sample.
		// The baseline sits 5 pixels above the graph's bottom edge.
		p.moveTo(0, graphBottom);

		// The horizontal step divides the width by document.getSize(), while the loop runs to
		// document.getCount(), so the curve spans the full width only when the two are equal.
		float Xincr = (graphWidth / (float) document.getSize());

		primaryvalmax = SensorTraits.getMoistureGains()[gain];
		float primaryvalmin = getMinValue();

		for (int i = 0; i < document.getCount(); i++) 
		{
			

			ScanData data = document.GetRecord(i);

			float Y = (data.getPrimaryY()-primaryvalmin);

			if (Y > primaryvalmax)
				Y = primaryvalmax;
			primaryvalratio =  Y / primaryvalmax;

			Y = graphBottom - (primaryvalratio * graphHeight);
			p.lineTo(X, Y);
			X += Xincr;
		}

		return p;
	}
	
	/**
	 * Direct mode converts each raw reading with MoistureContent, clamps it to
	 * moisturemin..moisturemax and scales it into the graph height. For example, slope 0.01,
	 * offset 2, delta 0 and reading 1000 give 12%; with min 5 and max 25, the ratio is 0.35, and
	 * readings below 5% sit on the baseline.
	 */
	private static Path CreatePrimaryPathDirectMoisture(Canvas c) 
	{
		float X = 0;
		int graphWidth = borderlayout.getWidth() - padleft * 2;
		int graphHeight = borderlayout.getHeight() - padtop * 2;
		int graphBottom = graphHeight - 5;

		Path p = new Path();
		p.moveTo(0, graphBottom);

		float Xincr = ((float)graphWidth / (float)document.getSize());
		
		float max = moisturemax;
		float min = moisturemin;
		float range = max-min;
		
		for (int i = 0; i < document.getCount(); i++)
		{
			ScanData data = document.GetRecord(i);
			
			float dataY = data.getPrimaryY();
			float mc = MoistureContent(dataY+moisturedelta);

			float Y = mc-min;

			if (Y > range)
				Y = range;
			
			if (Y < 0)
				Y = 0;
			
			float ratio = Y / range;

			Y = graphBottom - (graphHeight * ratio);
			p.lineTo(X, Y);
			X += Xincr;
		}

		return p;
	}
	
	private static float MoistureContent(float x) {
		
		return (moistureslope * x) + moistureoffset;
		
	}
	
	/**
	 * Starts from record 0, so the document needs at least one record. The loop over every record
	 * then finds the lowest primary value, which CreatePrimaryPath uses as its zero.
	 */
	private static float getMinValue() {
		float dataMin = document.GetRecord(0).getPrimaryY();

		for (int i = 0; i < document.getCount(); i++) {
			float dataValue = document.GetRecord(i).getPrimaryY();
			dataMin = Math.min(dataMin, dataValue);
		}
		return dataMin;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The insets must be set before drawing because every graph size is derived from them.
		updateLayout();
		   
		sfh = holder;
		setsensorvalue(holder);
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 
	}

	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// The Sync item is added only for stored scans, since syncing looks the scan up by scanid.
    	if (viewonly)
    		menu.add(0, MENU_SYNC, 0, thisActivity.getString(R.string.Sync));
	
        getMenuInflater().inflate(R.menu.activity_previewmoisturescan, menu);
		return true;
    }	

	public static final int MENU_SYNC = 0;
	
	GoogleCloudMessaging gcm;
	LinearLayout ScanDetailsPane;
	TextView area, floor, room, compass, damage, notes, serialnumber;
	Switch modeswitch;
	
    /**
     * Syncs one stored scan off the UI thread. onPreExecute notes whether WiFi was on,
     * doInBackground returns one of four status strings, and onPostExecute maps each string to a
     * message and restores the earlier WiFi state.
     */
    private class LongOperation  extends AsyncTask<String, Void, String> 
    {
        boolean wasWIFIOn;
        WifiManager wifiManager;

        @Override
		protected String doInBackground(String... params) {
            
            boolean ConnectWifiTimedOut = false;
            
            if (!wifiManager.isWifiEnabled())
            {
                wifiManager.setWifiEnabled(true);            
            }
            
            try
            {        
                // Polls once a second and gives up with "no wifi" after 15 failed checks, about 15
                // seconds. Any active connected network counts, not only WiFi.
                int timeout = 15;
                
                while (!isConnected(thisActivity))
                {
                	Thread.sleep(1000);
                	timeout--;
                	
                	if (timeout == 0)
                	{
                		ConnectWifiTimedOut = true;
                		break;
                	}
                }
            }
            catch(Exception e)
            {
            	Log.e("WiFi", e.getMessage());
            	ConnectWifiTimedOut = true;
            }
                
            String res;
        	if (!ConnectWifiTimedOut)
	    	{
            	String result = "Failed Execution";
	    		try 
	    		{			
	    			// Give the connection a couple seconds to sort itself out...
	    			Thread.sleep(5000);
	    		} 
	    		catch(Exception e ) 
	    		{
	    			return result;
	    		}
	    	        
	    	        //check if Google Play is installed
	    	        if (checkPlayServices())
	    	        {  

				        // An empty ID starts registration in a separate task that does not hold up
				        // this sync. The ID logged here is the stored one, which is empty in that
				        // case.
				        String regid = getRegistrationId(MyApplication.getContext());
			            if (regid.isEmpty()) {
			                registerInBackground();
			            }
			            
			            Log.i("registration ID", regid);
			            
			            // The scan is read from storage by scanid, and the sync helper's boolean
			            // decides between "Executed" and "Failed Execution".
			            boolean syncres = TTSyncHelper.syncScan(ttcontentproviderhelper.GetScan(scanid));
			            
			            if (syncres)
			            	result = "Executed";
			            else
			            	result = "Failed Execution";
			            
	    	        }
	    	        else
	    	        {
	    	        	result = "No Google Play";
	    	        }
	    		
	    		res = result;
	    	}
	    	else
	    	{
	    		res = "no wifi";
	    	}
        	
            return res;
        }
        
        @Override
        protected void onPostExecute(String result) 
        {
        	// WiFi goes back to its state before the sync, whatever the result.
        	wifiManager.setWifiEnabled(wasWIFIOn);
        	
            if ((result.contentEquals("Executed")))
            {
            	showToastMessage(thisActivity.getString(R.string.Syncing_successful));
            }
            
            if ((result.contentEquals("no wifi")))
            {
            	showToastMessage(thisActivity.getString(R.string.Could_not_turn_on_WiFi));
            }
            
            if ((result.contentEquals("Failed Execution")))
            {
            	showToastMessage(thisActivity.getString(R.string.Syncing_not_successful));
            }
            
            // When Play Services is missing or outdated, the library's error dialog is shown for
            // the same result code.
            if ((result.contentEquals("No Google Play")))
            {
		        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(thisActivity);
		        GooglePlayServicesUtil.getErrorDialog(resultCode, thisActivity, 9000).show();
            }
        }

        @Override
        protected void onPreExecute() 
        {
        	showToastMessage(thisActivity.getString(R.string.Syncing_Please_wait));
        	
        	wifiManager = (WifiManager) thisActivity.getSystemService(Context.WIFI_SERVICE);
        	wasWIFIOn = wifiManager.isWifiEnabled();
        }
        

        @Override
        protected void onProgressUpdate(Void... values) 
        {
        	
        }
     }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		boolean res = true;
 			
		switch ( item.getItemId() )
		{
		case MENU_SYNC:
		{
			// doInBackground does not read the string argument.
			new LongOperation().execute("");
			break;
		}
		default:
			
			res = super.onOptionsItemSelected(item);
            break;
		}
		
		return res;
		
	}
    

    private void showToastMessage(String text)
	{
	    // The text is set afterwards through the toast's standard message view, which also gets
	    // black text, no shadow, a light gray background and a centred position.
	    Toast statusToast = Toast.makeText(thisActivity, R.layout.activity_previewthermalscan, Toast.LENGTH_LONG);
	    statusToast.setGravity(Gravity.CENTER, 0, 0);
	    statusToast.getView().setBackgroundColor(Color.LTGRAY);
    	
	    TextView tv = (TextView) statusToast.getView().findViewById(android.R.id.message);
	    tv.setShadowLayer(0,0,0,0);
	    tv.setText(text);
	    tv.setTextColor(Color.BLACK);
	    statusToast.show();
	}

    /**
     * True only when an active network exists and is in the CONNECTED state. A missing
     * ConnectivityManager or no active network gives false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
 
        NetworkInfo netInfo = null;
        
        if (cm != null)
        	netInfo = cm.getActiveNetworkInfo();
        
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;

    }
    
    /**
     * Check the device to make sure it has the Google Play Services APK.
     * Returns false if it is not available.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(thisActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable errors return false without logging; LongOperation then shows the Play
            // Services error dialog in onPostExecute.
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i("Google Play", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the UserPreferences.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // The GCM instance is created on first use and kept in the activity field for
                    // later registrations.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MyApplication.getContext());
                    }
                    String regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regid;
                    Log.i("New Registration Id", regid);
                    // The ID is stored only on success. On IOException nothing is stored, so the
                    // next sync tries again, and onPostExecute ignores the message.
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

    /**
     * Stores the registration ID and the app versionCode in the UserPreferences.
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // Saving the app version lets getRegistrationId reject this ID once the app version
        // changes.
        int appVersion = MyApplication.getAppVersion(context);
        Log.i("Save Registration Details", "Saving regId on app version " + appVersion);        
        UserPreferences.setRegistrationId(regId);
        UserPreferences.setRegisteredAppVersion(appVersion);
    }
    
    private String getRegistrationId(Context context) {
        
    	String registrationId = UserPreferences.getRegistrationId();
    	
        if (registrationId.isEmpty()) {
            Log.i("Google Play", "Registration not found.");
            return "";
        }
        // A registration ID stored by another app version is not reused.
        
        int registeredVersion = UserPreferences.getRegisteredAppVersion();
        int currentVersion = MyApplication.getAppVersion(context);
        
        if (registeredVersion != currentVersion) {
            Log.i("Error", "App version changed.");
            return "";
        }
        
        return registrationId;
    }

}
