/*
 * Shows one thermal scan as a line graph on a SurfaceView and lets the user either pass a new scan
 * on to be saved or, for a stored scan, delete it or sync it. onCreate reads the scan document,
 * gain index, view-only switch, scan id and battery voltage from the launching Intent into static
 * fields, and the static drawing methods read those fields. Because the fields are static they
 * outlive the instance, so a recreated activity keeps its values. Drawing starts only after
 * surfaceCreated has set the padding and stored the holder, and each seek-bar move redraws through
 * that same holder. The Sync menu item runs a background task that turns WiFi on, waits for a
 * connection, checks Google Play services and cloud-messaging registration, syncs the stored scan,
 * and then restores WiFi to its earlier state.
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
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.TTMessage.ScanLogFlags;
import com.galrifen.t3i.operate.main.TTMessage.SensorId;
import com.galrifen.t3i.operate.main.TTMessage.UsageModeId;
import com.galrifen.t3i.operate.main.contentprovider.ttcontentproviderhelper;
import com.galrifen.t3i.operate.main.database.Scan;
import com.galrifen.t3i.operate.main.service.TTSyncHelper;

import java.io.IOException;
import java.util.Date;

public class PreviewThermalScanActivity extends Activity implements SurfaceHolder.Callback {
	
	/**
	 * Set in onCreate and used by static code (drawing, dialogs, the sync task) that has no
	 * instance of its own; it refers to the most recently created instance.
	 */
	static Activity thisActivity;
	
	static SeekBar gainseekbar;
	static TextView gaintext;
	
	static FrameLayout borderlayout;
	
	static Button donebutton;
	static Button savebutton;
	
	static Paint LinegraphBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	
	/**
	 * The scan being drawn; onDestroy clears it unless the activity is only being recreated.
	 */
	static ScanDocument document;
	static int gain;
	static int savedgain;
	
	TextView area;
	TextView floor;
	TextView room;
	TextView compass;
	TextView damage;
	TextView notes;
	TextView serialnumber;
	LinearLayout ScanDetailsPane;
	
	static SurfaceView sfv;
	static SurfaceHolder sfh;
	
	/**
	 * True when showing a stored scan: the Save button becomes Delete, the details pane is shown
	 * and the Sync menu item appears; false for a fresh scan that can be saved.
	 */
	static boolean viewonly;
	
	static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint DottedLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	static Paint textRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	static Path path = new Path();
	static float primaryvalmax=0;
	static float primaryvalratio=0;
	
	static float secondaryvalmax=0;
	static float secondaryvalratio=0;
	
	static float batteryvolt=0;
	
	/**
	 * Text drawn over the graph when flag equals the Uncalibrated value; loaded from resources in
	 * onCreate.
	 */
	static String notcalibrated = "";
	
	static long scanid =0;
	public static final int MENU_SYNC = 0;
	
	/**
	 * Holds a ScanLogFlags value as an int: taken from the stored scan in view-only mode, or from
	 * getFlag() when a device is connected.
	 */
	static int flag = 0;
	
	TTScanLog log;
	
	static int canvasColor = Color.rgb(255, 255, 255);
	
	 static int padleft = 0;
	 static int padright = 0;
	 static int padtop = 0;
	 static int padbottom = 0;
	
	 /**
	  * Ten entries, so the seek bar runs 0 to 9 and the label shows 1 to 10; each Fahrenheit entry
	  * is the Celsius one times 1.8 (120 C gives 216 F).
	  */
	 public static float[] thermalGainsC = { 120, 60, 40, 20, 10, 8, 6, 4, 2, 1 }; //deg C
     public static float[] thermalGainsF = { 216, 108, 72, 36, 18, 14.4F, 10.8F, 7.2F, 3.6F, 1.8F }; //deg F
	
     GoogleCloudMessaging gcm;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewthermalscan);
		thisActivity=this;
		
	    sfv = (SurfaceView) findViewById(R.id.surfaceViewPreview);
	    sfv.getHolder().addCallback(this);

	    DottedLine.setARGB(100, 0, 0, 0);
	    DottedLine.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
	    LinegraphBlue.setStyle(Paint.Style.STROKE);
		LinegraphBlue.setColor(Color.BLUE);
		textPaint.setTextSize(24);
		textRedPaint.setTextSize(24);
		textRedPaint.setColor(Color.RED);
		textRedPaint.setAlpha(20);
		
		area = (TextView)findViewById(R.id.PreviewThermalScan_text_AreaValue);
		floor = (TextView)findViewById(R.id.PreviewThermalScan_text_FloorValue);
		room = (TextView)findViewById(R.id.PreviewThermalScan_text_RoomValue);
		compass = (TextView)findViewById(R.id.PreviewThermalScan_text_CompassValue);
		damage = (TextView)findViewById(R.id.PreviewThermalScan_text_DamageVisibleValue);
		notes = (TextView)findViewById(R.id.PreviewThermalScan_text_NotesValue);
		serialnumber = (TextView)findViewById(R.id.PreviewThermalScan_text_SerialNumberValue);
		savebutton = (Button)findViewById(R.id.PreviewThermalScan_SaveButton);
		donebutton = (Button)findViewById(R.id.PreviewThermalScan_DoneButton);
		gainseekbar = (SeekBar)findViewById(R.id.PreviewThermalScan_Seek_Gain); 
		// Only the length of thermalGainsC sets the range here; the value used per step comes from
		// SensorTraits.getTemperatureGains(), indexed by the same progress.
		gainseekbar.setMax(thermalGainsC.length-1);
		gaintext = (TextView)findViewById(R.id.PreviewThermalScan_text_Gain);
		ScanDetailsPane = (LinearLayout)findViewById(R.id.PreviewThermalScan_LinearLayout_ScanDetails);
		 
		 notcalibrated = getString(R.string.Not_Calibrated);
		
		
		// The extras are read only on a first launch; on recreation the static fields still hold
		// the earlier values.
		if (savedInstanceState == null){
		    viewonly = false;
		    final Bundle extras = getIntent().getExtras();
		    if(extras == null) {
		    	document = null;
		    	gain = 0;
		    	savedgain = gain;
		    } else {
		    	document= (ScanDocument) extras.getSerializable("Document");
		    	gain = extras.getInt("Gain");
		    	savedgain =gain;
		    	viewonly = extras.getBoolean("ViewOnly");
		    	scanid =extras.getLong("ScanId");
		    	
		    	batteryvolt = extras.getFloat("BatteryVolt");
		    }
		}
		
		
		// Set before the change listener is attached below, so this does not trigger a redraw
		// before the surface exists.
		gainseekbar.setProgress(gain);
		
		
		// The gain index is 0-based and the label is 1-based: index 0 shows "Gain: 1".
		final String gainstring = getString(R.string.Gain) + ": " + String.valueOf(gain+1);
		gaintext.setText(gainstring);
		
		
		if (viewonly){
			
			savebutton.setText(getString(R.string.Delete));
			donebutton.setText(R.string.Done);
			//get the scan from the database
			ScanDetailsPane.setVisibility(View.VISIBLE);
			
			// The scan row is looked up by the id from the extras; the shown details and the flag
			// come from this row, not from the document.
			Scan s = ttcontentproviderhelper.GetScan(scanid);
			
			String Damage =  getString(R.string.None);
			if(s.getDamageVisible())
				Damage = getString(R.string.Damage_Visible);
			
			area.setText(s.getScanArea());
			floor.setText(s.getFloor());
			room.setText(s.getRoom());
			compass.setText(s.getCompass());
			damage.setText(Damage);
			notes.setText(s.getNotes());
			
			flag = s.getFlags();
			
			String sn = s.getDeviceSerialNumber();
			
			if (!sn.isEmpty()){
				// Keeps only the text before the first "B": "1234B56" shows as "1234".
				String[] snsplit = sn.split("B");
				sn = snsplit[0];
				serialnumber.setText(sn);
			}
			else
				 serialnumber.setText("");
			
		}
		else
		{
			//construct log creation object
			if(MyApplication.s_TTDevice != null){
				// The flag reflects the connected device's calibration state and is stored both as
				// an int for drawing and inside the log that Save passes on; the log is built only
				// when a device is connected.
				ScanLogFlags Flag = getFlag();
				flag = Flag.getValue();
				String SerialNumber = MyApplication.s_TTDevice.getSerialNumber();
				String FwVer = MyApplication.s_TTDevice.getFirmwareVersion();
				
				log = new TTScanLog(SerialNumber,FwVer,Flag,SensorId.getSensorId(document.getSensorId()),savedgain,new Date(),document,batteryvolt);
			}
			
			ScanDetailsPane.setVisibility(View.INVISIBLE);
		}
		
		
		
		{
			// Done always leaves with RESULT_CANCELED, in both modes.
			donebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!viewonly){
						
					}
					
					Intent resultIntent = new Intent();
					PreviewThermalScanActivity.this.setResult(RESULT_CANCELED, resultIntent);
					
					// Close this activity
					finish();
				}
			});
		}
		
		{
			savebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving is handed to SavelogActivity with the prepared log; this activity
					// returns RESULT_OK and closes at once, without waiting for that save.
					if (!viewonly){
						Intent InitiateSaveLog = new Intent(getApplicationContext(), SavelogActivity.class);
						InitiateSaveLog.putExtra("Log", log); 
						thisActivity.startActivity(InitiateSaveLog);
						
						
						
						Intent resultIntent = new Intent();
						PreviewThermalScanActivity.this.setResult(RESULT_OK, resultIntent);
						
						// Close this activity
						finish();
					}
					else{
						//show confirm dialog
						AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(thisActivity);
						
						// Delete asks for confirmation first.
						dlgAlert.setMessage(thisActivity.getString(R.string.Confirm_Delete)+"?");
				        dlgAlert.setTitle(thisActivity.getString(R.string.Confirm_Delete));
				        dlgAlert.setPositiveButton(getString(R.string.OK),
				                new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which)
				                    {
				                        //delete the scan
				                    	if (ttcontentproviderhelper.DeleteScan(scanid)){
				                    		// The activity closes with RESULT_OK only when the
				                    		// delete reports success; otherwise only the dialog
				                    		// closes and the scan stays shown.
				                    		Intent resultIntent = new Intent();
											PreviewThermalScanActivity.this.setResult(RESULT_OK, resultIntent);
				                    		// Close this activity
											finish();
				                    	}
				                    }
				                });
				        
				        dlgAlert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

				        dlgAlert.setCancelable(true);
				        		
				        dlgAlert.create().show();
					}	
				}
				
			});
		}
		
		
		borderlayout = (FrameLayout)findViewById(R.id.FrameLayoutPreviewThermalScan);
		
		// Each move stores the new index in the shared gain field and redraws at once through the
		// holder saved in surfaceCreated.
		gainseekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
	        @Override         
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        	 
	        }           

	        @Override         
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        	 
	        }           

	        @Override         
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	gain = progress;
	        	final String gainstring = getString(R.string.Gain) + ": " + String.valueOf(gain+1);
	    		gaintext.setText(gainstring);
	        	setsensorvalue(sfh);
	        } 
	    });
	}
	
	/**
	 * Maps the device's calibration state to a log flag. With days remaining above zero the flag
	 * is None; at zero or below, Leased gives Expired, Purchased gives Uncalibrated, and any other
	 * mode stays Unknown. With no device, or when a device call throws, the exception is logged
	 * and Unknown is returned.
	 */
	private ScanLogFlags getFlag() {
		ScanLogFlags flag = ScanLogFlags.Unknown;
		
		try{
			if(MyApplication.s_TTDevice != null)
			{
				if(MyApplication.s_TTDevice.getDaysRemaining()<=0)
				{
					UsageModeId usagemode =  MyApplication.s_TTDevice.getUsageMode();
					
					if (usagemode == UsageModeId.Leased)
						flag = ScanLogFlags.Expired;
					
					if (usagemode == UsageModeId.Purchased)
						flag = ScanLogFlags.Uncalibrated;
					
					if (usagemode == UsageModeId.Unknown)
						flag = ScanLogFlags.Unknown;
				}
				else{
					flag = ScanLogFlags.None;
				}
			}
		}catch (Exception e)
		{
			Log.e("Error getting flag", e.toString());	
		}
		
		return flag;
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The document is static, so it is cleared here to keep a later instance from drawing this
		// scan; a recreated instance (a turn of the screen) keeps it.
		if(document!=null && !isChangingConfigurations()){
			document.Clear();
			document=null;
		}
		if(log!=null){
			log=null;
		}
	}
	
	/**
	 * Uses larger text and thicker lines on screens taller than 800 and wider than 480 pixels,
	 * then pads the graph frame by 11% of its width on each side and by 14% of its height at top
	 * and bottom, so a 1000×600 frame gets 110 and 84 pixels. The drawing code reads these pad
	 * values to find the inner graph size, so this must run before the first draw.
	 */
	private void updateLayout(){

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenwidth = size.x;
		if (size.y > 800 && screenwidth > 480){
			textPaint.setTextSize(46);
			textRedPaint.setTextSize(46);
			
			LinegraphBlue.setStrokeWidth(3);
			DottedLine.setStrokeWidth(3);
		}
		else{
			textPaint.setTextSize(24);
			textRedPaint.setTextSize(24);
			
			LinegraphBlue.setStrokeWidth(1);
			DottedLine.setStrokeWidth(1);
		}
		 padleft = (int)(borderlayout.getWidth()*0.11);
		 padright = padleft;
		 padtop = (int)(borderlayout.getHeight()*0.14);
		 padbottom = padtop;
		 
		 
		 borderlayout.setPadding(padleft, padtop, padright, padbottom);
		
	}
	
//*******************CANVAS******************************//	
	
	
	public static void setsensorvalue(SurfaceHolder holder){
		
        // Paints one full frame: lock, clear to canvasColor, draw the graph and grid, then post.
        // Any exception while drawing is logged and closes the activity; the finally block posts
        // the canvas whenever the lock succeeded, so the surface is not left locked.
        Canvas c = null;
        try {
            c = holder.lockCanvas();
            synchronized (holder) {
                if (c==null) return; // if the surfaceview has already been destroyed
                c.drawRGB(Color.red(canvasColor), Color.green(canvasColor), Color.blue(canvasColor));
                SetDataLineGraph(c);
            }
            
        } catch(Exception e) {
        	
        	Log.e("Error drawing preview", e.toString());
        	thisActivity.finish();
        	
        } 
        finally {
            if (c!=null) holder.unlockCanvasAndPost(c); 
        }
	}
	
	/**
	 * Draws the scan trace, then the optional uncalibrated warning, then a dotted grid of 11
	 * vertical and 11 horizontal lines over the inner area; the grid comes last, so it lies over
	 * the trace.
	 */
	private static void SetDataLineGraph(final Canvas c) {
		
		//Draw the line graph
		path = CreatePrimaryPath(c);
		
		c.drawPath(path, LinegraphBlue);
		
		path.reset();
		
		int cWidth = borderlayout.getWidth()-(padleft*2);
		int cHeight =borderlayout.getHeight()-(padtop*2);
		// These are integer steps: an inner width of 785 gives Xinc 78, so the last vertical line
		// falls at 780, not at the edge.
		int Yinc = cHeight/10;
		int Xinc = cWidth/10;
		
		if (flag == ScanLogFlags.Uncalibrated.getValue()){
			// The text size grows until the word fills the inner width less 10 pixels; the text is
			// drawn from x 0 at half the inner height.
			textRedPaint.setTextSize(determineMaxTextSize(notcalibrated,(cWidth-10)));	
			c.drawText(notcalibrated, 0, cHeight/2,textRedPaint);
		}
		//draw the grid
		
		for(int i=0;i<=10;i++){
			c.drawLine(Xinc*i,0, Xinc*i, cHeight, DottedLine);
			c.drawLine(0,Yinc*i, cWidth, Yinc*i, DottedLine);
		}
				
		
	}
	
	/**
	 * Raises the size one step at a time from 1 and returns the first size whose measured width
	 * reaches maxWidth, so the result can be slightly wider than the limit.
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
	 * Builds the trace from the lowest reading upward: each value is shifted by the scan minimum,
	 * capped at the current gain range and scaled into the upper half of the inner area, while X
	 * steps evenly across the width.
	 */
	private static Path CreatePrimaryPath(Canvas c){
		
		float X=0;//start from the Y axis
		
		int graphWidth = borderlayout.getWidth()-(padleft*2);
		// Only half the inner height is used, and the baseline sits 5 pixels above that half's
		// lower edge.
		int graphHeight =(borderlayout.getHeight()-(padtop*2))/2;
				
		int graphBottom = graphHeight - 5;
		
		Path p = new Path();
		
		p.moveTo(0,graphBottom);
		
		// The X step divides the width by getSize(), while the loop below runs over getCount()
		// records.
		float Xincr= (float)graphWidth/document.getSize();
		float Y;
		ScanData data;
		
		// This is the gain range in sensor units for the chosen index: a reading this far above
		// the minimum reaches the full half height, and anything higher is clipped.
		primaryvalmax = SensorTraits.getTemperatureGains()[gain];
		
		float primaryvalmin = getMinValue();
		
		for(int i=0;i<document.getCount();i++){
			data =document.GetRecord(i);
			//shift so the minimum value sits at the bottom of the graph
			Y = data.getPrimaryY() - primaryvalmin; 
			if (Y > primaryvalmax){
				Y = primaryvalmax;
			}
			// Example: with a minimum of 20, a reading of 30 and a range of 20, Y is 10 and the
			// ratio is 0.5; with graphHeight 200 the point lands at 195 − 100 = 95.
			primaryvalratio = Y/primaryvalmax;
			
			Y = graphBottom - primaryvalratio*graphHeight;
			
			p.lineTo(X,Y);
			X=X + Xincr;
			
		}
		
		return p;
		
	}
	
	private static float getMinValue() {
		// Seeded from record 0, so the document must hold at least one record; the loop then
		// checks record 0 again, which leaves the result unchanged.
		float dataMin = document.GetRecord(0).getPrimaryY();
		
		for(int i=0;i<document.getCount();i++){
			float dataValue =document.GetRecord(i).getPrimaryY();
			dataMin = Math.min(dataMin,dataValue);
		}
		
		return dataMin;
	}
	
	
	//*********************CANVAS*******************************//
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// The padding must be set before the first draw, because the graph sizes are derived from
		// it.
		updateLayout();
		
		// Kept for the seek-bar listener, which redraws outside this callback.
		sfh = holder;
		setsensorvalue(sfh);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Add a menu item with the label "Sync"
		if (viewonly) {
			// Sync is offered only for a stored scan, because the task syncs the row with id
			// scanid.
			menu.add(0, MENU_SYNC, 0, thisActivity.getString(R.string.Sync));
		}
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_previewthermalscan, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean bresult=true;
		

		switch (item.getItemId()) {
		case MENU_SYNC: {
			// The sync runs off the UI thread; its string argument is not read.
			new LongOperation().execute("");			
			break;
		}
		
		default: 	
		{
			bresult = super.onOptionsItemSelected(item);
		}
		}

		return bresult;
		
	}
	
	/* private methods for various functions */
	private void showToastMessage(String message)
	{		
	    // Restyles the toast's default view: centred, with a light grey background and black text
	    // without a shadow. It finds the text view by android.R.id.message and puts message into
	    // it.
	    Toast toast = Toast.makeText(thisActivity, R.layout.activity_previewthermalscan, Toast.LENGTH_LONG);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.getView().setBackgroundColor(Color.LTGRAY);
	    TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
	    v.setShadowLayer(0,0,0,Color.TRANSPARENT);
	    v.setText(message);
	    v.setTextColor(Color.BLACK);
	    toast.show();
	}
	
	/**
	 * True only when there is an active network in the CONNECTED state, of any type, not only
	 * WiFi; a missing connectivity service counts as not connected.
	 */
	public static  boolean isConnected(Context context){
	    
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = null;
	    
	    if (connectivityManager != null) {
	        networkInfo = connectivityManager.getActiveNetworkInfo();
	    }
	    
	    if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
	        return true;
	    else
	        return false;
	} 
	
	/**
	 * onPreExecute records whether WiFi was on, doInBackground connects, syncs and returns one of
	 * four result strings, and onPostExecute restores WiFi and reports that string to the user;
	 * the strings must match exactly between the two.
	 */
	private class LongOperation extends AsyncTask<String, Void, String>
	{	
    	WifiManager wifiManager;
    	boolean wasWIFIOn;
    	
    	
		@Override
		protected String doInBackground(String... params) 
		{
			boolean ConnectWifiTimedOut = false;
			
			// WiFi is switched on if needed; the state saved in onPreExecute is restored
			// afterwards, whatever the result.
			if (!wifiManager.isWifiEnabled())
			{
				wifiManager.setWifiEnabled(true);
			}
			
			// Polls once a second and gives up after 15 failed checks (about 15 seconds) with "no
			// wifi"; an interrupt or any other error also counts as a timeout.
			int timeout = 15;
			try
			{
				while(!isConnected(thisActivity))
				{
					Thread.sleep(1000);
					timeout--;
					if (timeout == 0)
					{
						ConnectWifiTimedOut = true;
						break;
					}
				}
			}catch (Exception e)
			{
				Log.e("WiFi", e.getMessage());	
				ConnectWifiTimedOut = true;
			}

			String s;
			if (!ConnectWifiTimedOut)
			{
				s = "Failed Execution";
				
				try {
					// A further 5-second pause after connecting; if it is interrupted, the task
					// ends with "Failed Execution".
					Thread.sleep(5000);
				} catch (Exception e) 
				{
					return s;
				}
				
				if (checkPlayServices()){
				
					
				
					// An empty id means that none is stored, or that it was stored under a
					// different app version.
					String regid = getRegistrationId(MyApplication.getContext());
				           
		            if (regid.isEmpty()) 
		            {
		                // Registration runs as its own task and is not awaited, so the sync below
		                // goes ahead whatever its outcome.
		                registerInBackground();
		            }
		            
		            Log.i("registration ID", regid.isEmpty() ? "none" : "present");
		            
		            // Unless syncScan reports success, s stays "Failed Execution".
		            Scan scan = ttcontentproviderhelper.GetScan(scanid);
					if(TTSyncHelper.syncScan(scan)){
						s = "Executed"; 
					}
				}
				else
				{
					s = "No Google Play";
				}
			}
			else
			{
				s = "no wifi";
			} 
			
			return s;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Puts WiFi back the way it was before the task, for every result.
			wifiManager.setWifiEnabled(wasWIFIOn);
			
			if (result.contentEquals("Executed"))
			{
				showToastMessage(thisActivity.getString(R.string.Syncing_successful));
			}
			if (result.contentEquals("no wifi"))
			{
				showToastMessage(thisActivity.getString(R.string.Could_not_turn_on_WiFi)); 
			}
			if (result.contentEquals("Failed Execution"))
			{
				showToastMessage(thisActivity.getString(R.string.Syncing_not_successful));
			}
			
			// A fresh availability check supplies the result code for the library's standard error
			// dialog.
			if (result.contentEquals("No Google Play")){
				
				int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(thisActivity);
				GooglePlayServicesUtil.getErrorDialog(resultCode, thisActivity, 9000).show();
			}
		}
		
		@Override
		protected void onPreExecute() 
		{
			// SHOW MESSAGE PLEASE WAIT
			showToastMessage(thisActivity.getString(R.string.Syncing_Please_wait));
			// Runs on the UI thread before the background step, so wasWIFIOn holds the state from
			// before this task changed anything.
			wifiManager = (WifiManager) thisActivity.getSystemService(Context.WIFI_SERVICE);
        	wasWIFIOn = wifiManager.isWifiEnabled(); 
		}

		@Override
		protected void onProgressUpdate(Void... values) { }
	}
	
	//Check if Google Play is available.
	private boolean checkPlayServices() 
	{
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(thisActivity);
	    // Any result other than SUCCESS returns false; a recoverable one is left for onPostExecute
	    // to show as a dialog, and the others are only logged.
	    if (resultCode != ConnectionResult.SUCCESS) 
	    {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
	        {
	            //done in the onPostExecute
	        } else {
	            Log.i("Google Play", "This device is not supported.");
	        }
	        return false;
	    }
	    return true;
	}
	
	private void registerInBackground() {
	    new AsyncTask<Void, Void, String>() {
	        @Override
	        protected String doInBackground(Void... params) {
	            String msg = "";
	            try {
                    // The messaging client is created once and kept in the activity field for
                    // later calls.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MyApplication.getContext());
                    }
                    
              // replace this placeholder with the sender ID from the Google developers console
					String SENDER_ID = "YOUR_GCM_SENDER_ID";
                    // register blocks, which is why it runs in doInBackground; on an IOException
                    // nothing is stored, so the next sync tries to register again.
                    String regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    Log.i("New Registration Id", "received");
                    
					// Persist the regID - no need to register again.
                    storeRegistrationId(MyApplication.getContext(), regid);
					}catch (IOException ex){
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
	 * Saves the id together with the current app version, so getRegistrationId can discard the id
	 * once the version changes.
	 */
	private void storeRegistrationId(Context context, String regId) 
	{
		final int appVersion = MyApplication.getAppVersion(context);
	    Log.i("Save Registration Details", "Saving regId on app version " + appVersion);
	    
	    UserPreferences.setRegistrationId(regId);
	    UserPreferences.setRegisteredAppVersion(appVersion);
	}
	
	/**
	 * Returns the stored id, or an empty string when none is stored or the id was stored under a
	 * different app version; an empty result makes the sync task register again.
	 */
	private String getRegistrationId(Context context) 
	{
	    String registrationId = UserPreferences.getRegistrationId();
	    
	    if (registrationId.isEmpty()) 
	    {
	        Log.i("Google Play", "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, the stored registration ID is discarded
	    int registeredVersion = UserPreferences.getRegisteredAppVersion();
	    
	    final int currentVersion = MyApplication.getAppVersion(context);
	    if (registeredVersion != currentVersion) 
	    {
	        Log.i("Error", "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
}
