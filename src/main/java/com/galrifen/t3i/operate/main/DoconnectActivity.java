/*
 * Connects the app to a Bluetooth device, either the one last remembered in UserPreferences or one
 * the user picks from devices found by discovery. A broadcast receiver adds found devices of one
 * particular device class to a single-choice list as "name\naddress" text, and ConnectClick splits
 * that text back to get the address. DoConnect hands the chosen device and the static mHandler to
 * a ConnectThread; on success the handler stores the socket and a new TTDeviceClient in
 * MyApplication, optionally logs in, saves the device details and closes the screen, while on
 * failure it clears the saved details and starts discovery. btDevice and thisActivity are static
 * so the static handler and helpers can reach them.
 */
package com.galrifen.t3i.operate.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrifen.t3i.operate.R;
import com.galrifen.t3i.operate.main.Messages.TTDeviceClient;

import java.io.IOException;
import java.util.Date;

public class DoconnectActivity extends Activity {
	
	ArrayAdapter<String> mArrayAdapter;
	ListView listDevices = null;
	/**
	 * The device being connected; saveprefs reads its name and address after a successful
	 * connection, so it must be set before DoConnect runs.
	 */
	static BluetoothDevice btDevice = null;
	/**
	 * Set in onCreate so the static handler can close the current screen.
	 */
	static Activity thisActivity;
	
	// Message types sent by the ConnectThread to the handler
	private static final int CONNECT_FAILED = 1;
	private static final int CONNECT_SUCCEEDED = 2;
	
	// Current connection attempt
	ConnectThread BtConnect = null;

	   // The Handler that gets information back from the ConnectThread
	private static final Handler mHandler = new Handler() {
	
        // For CONNECT_SUCCEEDED, msg.obj must be the BluetoothSocket; it is stored first because
        // the new TTDeviceClient is built on it.
        @Override
        public void handleMessage(Message msg) {
        	try
			{      
            switch (msg.what) {
           	case(CONNECT_SUCCEEDED):
            	                               	                   
                MyApplication.mmSocket = (BluetoothSocket)msg.obj;
                MyApplication.s_TTDevice = new TTDeviceClient(MyApplication.mmSocket);
                
                // If the user has opted to remember their password, log in automatically
                boolean autologin = UserPreferences.getRememberPasswordOption();
                if(autologin){
                	if(MyApplication.s_TTDevice != null)
                		MyApplication.s_TTDevice.Login(UserPreferences.getPassword(), TTMessage.PasswordId.OperatorPassword);                	                	
                }
                
                // Runs after s_TTDevice is set, so the full name saved is the new client's serial
                // number.
                saveprefs();
                
            	thisActivity.finish();                                          	
            	break; 
           	
           	case(CONNECT_FAILED):
           		// Clearing the saved name makes the next onCreate start discovery instead of
           		// retrying this address; the stored password and remember option are cleared as
           		// well.
           		clearprefs();
           		StartDiscovery();
                break;
           	}
            
	        } catch (Exception e) {

    			// Any exception in either branch closes the screen.
    			thisActivity.finish();
	        }
        }
    };
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Get the BluetoothDevice object from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            BluetoothClass devclassObj = device.getBluetoothClass(); 
	            // Only devices whose class equals this value are listed, and others found by
	            // discovery are ignored; the "name\naddress" entry format is what ConnectClick
	            // splits on.
	            if(devclassObj.getDeviceClass() == 1296){
	            	mArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		            mArrayAdapter.notifyDataSetInvalidated();
	            }
	        }
	    }
	};
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doconnect);
	   	// get the listview
		
		listDevices = (ListView)findViewById(R.id.listView1);		
		mArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		
		// This local shadows the field but finds the same view, so ConnectClick later reads the
		// same list through the field.
		ListView listDevices = (ListView) findViewById(R.id.listView1);
		listDevices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listDevices.setAdapter(mArrayAdapter);
				 
		// Register for broadcasts when a device is discovered
	    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	    // Registered before discovery can be started below so found devices are not missed;
	    // onDestroy unregisters it.
	    registerReceiver(mReceiver, filter);
		
	    thisActivity = this;

	    if(isBluetoothAvailable()) {

	    	// An empty saved name means no device is remembered, as clearprefs leaves it, so a
	    	// scan starts; otherwise the saved address is reused.
	    	if("".equals(UserPreferences.getLastConnectedDeviceName())){
	    		StartDiscovery();   
           
	    	}
	    	else
	    	{
	            ConnectToLastDevice();
	    	}
	    }
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    // Pairs with the registerReceiver call in onCreate.
	    unregisterReceiver(mReceiver);
	    BtConnect=null;
	    if (isBluetoothAvailable())
	    	MyApplication.mBluetoothAdapter.cancelDiscovery();
	}

    private void ConnectToLastDevice() {
    	    	
    	//Connect the last one used    
        String lastbondedAddr = UserPreferences.getLastConnectedDeviceAddr();

        // The address comes from preferences saved by saveprefs after an earlier successful
        // connection.
        BluetoothDevice mDevice = MyApplication.mBluetoothAdapter.getRemoteDevice(lastbondedAddr); 
        btDevice =  mDevice;
        DoConnect();
    }
    
    private static void clearprefs() {
		// Forget the last connected details
    	UserPreferences.saveLastConnectedDeviceName("");
    	UserPreferences.saveLastConnectedDeviceFullName("");
    	UserPreferences.saveLastConnectedDeviceAddr("");
    	UserPreferences.saveLastConnectedDeviceDateAndTime(0L);
    	UserPreferences.savePassword("");
    	UserPreferences.saveRememberPasswordOption(false);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_doconnect, menu);
		return true;
	}
	
	
	@TargetApi(11)
	public void ConnectClick(View view) {

		// Stops any running scan before connecting.
		MyApplication.mBluetoothAdapter.cancelDiscovery();
		
		// Does nothing when no row is checked; otherwise the second line of the checked entry, the
		// address, selects the device.
		if(listDevices.getCheckedItemCount() != 0)
		{
			String item = (String) listDevices.getItemAtPosition(listDevices.getCheckedItemPosition());
			String[] btInfo = item.split("\n");
			btDevice = MyApplication.mBluetoothAdapter.getRemoteDevice(btInfo[1]);
			DoConnect();       	
	    }	      
	  }
	
	public void CancelClick(View view) {

		// Reports RESULT_CANCELED to the caller, while the "result" extra still carries the text
		// ConnectedOK.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result","ConnectedOK");
		setResult(RESULT_CANCELED,returnIntent);	
		finish();
	  }
	
	private static void saveprefs() {

		// Persist the last connected details
    	Date now = new Date();
    	// Saved as milliseconds since the epoch, as returned by Date.getTime.
    	UserPreferences.saveLastConnectedDeviceDateAndTime(now.getTime());
    	UserPreferences.saveLastConnectedDeviceName(btDevice.getName());
    	
    	if(MyApplication.s_TTDevice != null)
    		UserPreferences.saveLastConnectedDeviceFullName(MyApplication.s_TTDevice.getSerialNumber());
    	
    	UserPreferences.saveLastConnectedDeviceAddr(btDevice.getAddress());
	}

	@TargetApi(13)
	private void showProgress(boolean show){
		// No progress shown	
	}
	
	public void DoConnect() { 
		
		try
		{
	        // Both branches replace any earlier ConnectThread with a new one for btDevice; run is
	        // called directly, so the attempt runs on the calling thread and reports back through
	        // mHandler.
	        if(BtConnect == null){                	
	          	BtConnect = new ConnectThread(btDevice, MyApplication.mBluetoothAdapter, mHandler);   	
	          	BtConnect.run();
	          	}
	        else
	        {
	        	BtConnect = null;
	        	BtConnect = new ConnectThread(btDevice, MyApplication.mBluetoothAdapter, mHandler);					
	        	BtConnect.run();
	       		}
        }
		catch(IOException ex)
		{
			ex.printStackTrace();
		}  
	}
						        

	/**
	 * Acts as a toggle: a running scan is cancelled and not restarted, otherwise a new scan
	 * starts, so after a failed connection discovery begins only if no scan was already running.
	 */
	private static void StartDiscovery() {

	       // If we're already discovering, stop it
   		 if (MyApplication.mBluetoothAdapter != null){
	        if (MyApplication.mBluetoothAdapter.isDiscovering()) {
	        	MyApplication.mBluetoothAdapter.cancelDiscovery();
	        } else {
	            // Request discover from BluetoothAdapter
	        	MyApplication.mBluetoothAdapter.startDiscovery();
	        }
   		 }
	}
	
	/**
	 * Only checks that MyApplication holds an adapter, not whether Bluetooth is switched on.
	 */
	public boolean isBluetoothAvailable()  { 
		
		if(MyApplication.mBluetoothAdapter == null) 
			return false; 
	
		return true; 
	}

}
