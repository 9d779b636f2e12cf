/*
 * Polls an open Bluetooth socket once a second and turns unsolicited button-press frames into
 * Handler messages whose what is the button id. run clears a 50-byte buffer, drains whatever bytes
 * are available, and passes them to unsolicitedmessage. Any exception stops the loop and posts
 * MESSAGE_ERROR. write sends raw bytes from the caller's thread, cancel closes the socket, and
 * Stop only clears the running flag.
 */
package com.galrifen.t3i.operate.main;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.galrifen.t3i.operate.main.buffer.CircularFifoBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectedThread extends Thread {
    private static final int MESSAGE_ERROR = 0;
    private final BluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;

	private Handler      mHandler;		
    /**
     * Declared volatile so that a Stop from another thread is seen by the polling loop on its next
     * check.
     */
    volatile boolean     running = false;
    static TimeWatch    m_messageTimer;	
    
    CircularFifoBuffer mbuffer = new CircularFifoBuffer(50);
    
    
    
    public ConnectedThread(BluetoothSocket socket, Handler handler) {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        
        mHandler = handler;
        // Get the input and output streams, using temp objects because member streams are final
        mmSocket = socket;
        
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) { }

        // If getting the input stream failed, this stays null, and the first read then lands in
        // its error path.
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }
    
    public void run() {
    	running = true;
        try {

            while (running) {
            	mbuffer.clear();
            	read();

            	if (mbuffer.size() > 0) {            	            	
            		int buttonid = unsolicitedmessage(MyApplication.ObjectArraytoByteArray(mbuffer.toArray()));
            		// Only positive ids are posted, which keeps them apart from MESSAGE_ERROR (0);
            		// arg1 is always 2.
            		if (buttonid > 0) {
            			mHandler.obtainMessage(buttonid, 2, -1, null).sendToTarget();
            		}
            	}            	
        		// After an error in read, running is false, so the loop ends once this sleep is
        		// over.
        		Thread.sleep(1000);        		
            }
        } catch (Exception e) {
        	Stop();
        	mHandler.obtainMessage(MESSAGE_ERROR,  0, 0, 0).sendToTarget();        	
        }
    }
    

    public void write(byte[] bytes) {
        try {
            mmOutStream.write(bytes);
        } catch (IOException e) {
        	mHandler.obtainMessage(MESSAGE_ERROR,  0, 0, 0).sendToTarget();
        }
    }
    
    private void read() {
    	try {
			while(mmInStream.available() > 0) {
				mbuffer.add((byte) mmInStream.read());
			}		
    	} 
    	catch (Exception e) {
    		Stop();
    		mHandler.obtainMessage(MESSAGE_ERROR,  0, 0, 0).sendToTarget();
    	}
    }
    
     
    /* Call this from the main activity to shutdown the connection */
    public void cancel() {
        try {
            mmSocket.close();
        } catch (IOException e) { }
    }
    
    public void Stop() {
    	running = false;
    }
    
	// Returns the button id of an unsolicited button press message, or 0 if the message is anything else
	private int unsolicitedmessage(byte[] message) {
		int result = 0;
		// A frame needs at least 11 bytes. Bytes 0 to 8 must be STX, the T3i class, Version, the
		// ButtonPress type, four zeros and 0x01. Byte 9 is the id and byte 10 must be ETX; any
		// bytes after that are ignored.
		if (message != null && message.length > 10) {          				
			if (message[0] != TTMessage.STX) {
			}
			else if (message[1] != TTMessage.MessageClass.T3i.getValue()) {
			}
			else if (message[2] != TTMessage.Version) {
			}
			else if (message[3] != TTMessage.MessageType.ButtonPress.getValue()) {
			}
			else if (message[4] != 0x00) {
			}
			else if (message[5] != 0x00) {
			}
			else if (message[6] != 0x00) {
			}
			else if (message[7] != 0x00) {
			}
			else if (message[8] != 0x01) {
			}
			else {
				// The byte is sign-extended, so an id byte above 0x7F gives a negative result that
				// run does not post.
				result = message[9];
				if (message[10] != TTMessage.ETX) {
					result = 0;
				}
			}          					
		}
		return result; 
	}    
}
