package com.galrifen.t3i.operate.main;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class ConnectThread extends Thread {
	private static final int CONNECT_FAILED = 1;
	private static final int CONNECT_SUCCEEDED = 2;
	
    public final BluetoothSocket mmSocket;
    public static UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter mBluetoothAdapter;

    private Handler mHandler;
 
    public ConnectThread(BluetoothDevice device, BluetoothAdapter btA, Handler handler) throws IOException {
        // Use a temporary object that is later assigned to mmSocket,
        // because mmSocket is final
    	this.mBluetoothAdapter = btA;
        BluetoothSocket tmp = null;
        mHandler = handler;
 
        Method m = null;
        try {
			m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
			throw new IOException(e1);
		}

        // Get a BluetoothSocket to connect with the given BluetoothDevice
        try {        	
        	tmp = (BluetoothSocket) m.invoke(device, 1);
        } catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} 
        if (tmp == null) throw new IOException("no socket to " + device.getAddress());
        mmSocket = tmp;
    }
 
    public void run() {
        // Cancel discovery because it will slow down the connection
        mBluetoothAdapter.cancelDiscovery();
        
        try {
        	// Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            mmSocket.connect();
            mHandler.obtainMessage(CONNECT_SUCCEEDED, 0, 0, mmSocket).sendToTarget();
        } catch (IOException x) {
        	x.printStackTrace();
        	mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
        }
    }
 
    /** Will cancel an in-progress connection, and close the socket */
    public void cancel() {
        try {
            mmSocket.close();
        }
        catch (IOException closeException) { }
    }
}
