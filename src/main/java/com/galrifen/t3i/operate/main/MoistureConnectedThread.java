package com.galrifen.t3i.operate.main;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.galrifen.t3i.operate.main.Messages.ButtonPress;
import com.galrifen.t3i.operate.main.Messages.Message;
import com.galrifen.t3i.operate.main.Messages.Ping;
import com.galrifen.t3i.operate.main.Messages.StartSensor;
import com.galrifen.t3i.operate.main.buffer.CircularFifoBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * Reads device messages in a loop and limits forwarded sensor data to about desiredrate per
 * second. Button presses and pings bypass the limit.
 */
public class MoistureConnectedThread extends Thread {
	private final OutputStream mmOutStream;
	private Handler mHandler;
	private static final int MESSAGE_READ = 0;
	private static final int MESSAGE_ERROR = 1;
	private final BluetoothSocket mmSocket; 
	static TimeWatch m_messageTimer;
	private static float desiredrate=0.0f;
	static float[] rateSamples  = new float[2];
	static Ping ping = new Ping((short) 0);
	static ButtonPress buttonPress = new ButtonPress((short)0);
	static StartSensor startSensor = new StartSensor((short)0);
	static CircularFifoBuffer responseBuffer = new CircularFifoBuffer(93);
	static float m_sdMsgsProcessedPerSec=0.0f;
	static int m_sdMsgProcessedCount=0;
	volatile boolean running = false;
	Message response = null; 
	
	
	public MoistureConnectedThread(BluetoothSocket socket, Handler handler) {
		mHandler = handler;
		mmSocket = socket;
		OutputStream tmpOut = null;
		// Get the output stream, using a temp object because
		// the member stream is final
		try {
			tmpOut = socket.getOutputStream();
		} catch (IOException e) { }

		mmOutStream = tmpOut;
	}


	@Override
	public void run() 
	{ 
		// Keep listening to the InputStream while connected
		running=true;
		desiredrate= 15.0f;
		m_messageTimer = TimeWatch.start();
		m_sdMsgProcessedCount=0;
		
		long oldTime = 0;
		boolean isJellyBean43OrHigher = MyApplication.isJellyBean43OrHigher();
		
		while (running) { 
			try 
			{  
				if (isJellyBean43OrHigher ) {					
					long currentTime = m_messageTimer.time( TimeUnit.SECONDS );
					// On 4.3 or later, one zero byte is written in each elapsed second that is a
					// multiple of 4 (0, 4, 8, ...). oldTime stops repeat writes within that
					// second.
					if ((currentTime % MyApplication.keepAliveIntervalSec) == 0){
						if (oldTime != currentTime){
							mmOutStream.write(0);
							oldTime = currentTime;
						}
					}
				}
				
				//Wait for incoming data from device to arrive,
				response=throttleread();
				if (response!=null){
					if (response.AsArray().length>0){

						//Go through this list of potential messages
						if (buttonPress.IsMatching(response))
						{
							ButtonPress pressed = (ButtonPress)response;		
							if (pressed.getButtonMask()==(TTMessage.ButtonId.ActionButton))
							{
								mHandler.obtainMessage(pressed.getButtonMask().getValue(), 2, -1, null).sendToTarget();	
							}			
							if (pressed.getButtonMask()==(TTMessage.ButtonId.ModeButton) )
							{
								// Mode stops the loop after this pass, then notifies the handler.
								Stop();
								mHandler.obtainMessage(pressed.getButtonMask().getValue(), 2, -1, null).sendToTarget();	
							}

						}				
						if (ping.IsMatching(response)){
							mHandler.obtainMessage(TTMessage.MessageType.Ping.getValue(), 2, -1, null).sendToTarget();
						}
						//the moisture data follows the first two bytes of the start sensor body
						if (startSensor.IsMatching(response))
						{
							// The first two body bytes are skipped. Data is forwarded only when
							// more than 20 bytes remain; a 25-byte body yields 23 data bytes.
							if (response.m_Body.length - 2 > 0) {
								byte[] body = new byte[response.m_Body.length-2];
								System.arraycopy(response.m_Body, 2, body, 0, response.m_Body.length-2);
								if (body!=null)
								{
									if (body.length>20){
										ByteBuffer moisturebuf = ByteBuffer.wrap(body);						
										//	Extract and store sensor data. 	
										StartSensor s = (StartSensor)response;
										s.setSensorMask(TTMessage.SensorId.MoistureSensor);
										s.setSensorData(moisturebuf.array());
										// arg2 carries the current processed rate, truncated to
										// int.
										mHandler.obtainMessage(MESSAGE_READ, 2, (int) m_sdMsgsProcessedPerSec, s).sendToTarget();	
										
									}
								}
								
							}
							
						}
					}
				} 

			} catch (Exception e) {
				Log.e(" moisture ctd thread",e.toString());
				// Any error, including the one-second read timeout, ends the loop and sends
				// MESSAGE_ERROR.
				Stop();
				//notify UI thread
				//at this point, do not want to read any messages.			
				mHandler.obtainMessage(MESSAGE_ERROR, 0, 0,0).sendToTarget();	


			} 
		}

	}

	/* Call this from the main activity to send data to the remote device */
	public void write(byte[] bytes) {
		try {
			mmOutStream.write(bytes);
		} catch (IOException e) {
			mHandler.obtainMessage(MESSAGE_ERROR, 0, 0,0).sendToTarget();
		}
	}

	private TTMessage throttleread () throws Exception {
		TTMessage response = null;
		try {
			// Rate is processed count divided by elapsed milliseconds, times 1000. For example, 30
			// messages in 2000 ms gives 15/s, which is not above desiredrate, so the message is
			// still forwarded. At 0 ms the float division gives NaN or Infinity rather than
			// throwing.
			m_sdMsgsProcessedPerSec=((float)m_sdMsgProcessedCount/(float)m_messageTimer.time(TimeUnit.MILLISECONDS)*1000.00f);
			boolean forwardMessage = false;
			if (m_sdMsgsProcessedPerSec>desiredrate) {
				forwardMessage =  false;
			} else {
				forwardMessage = true;
			}

			if (!forwardMessage) {
				// While over the rate, messages are read and dropped without being counted, so the
				// rate falls as time passes. Button presses and pings return at once.
				while ((!forwardMessage) && (running)) {
					//check next sample;
					response= GetResponse();
					//make an exception in the case of various events
					//For safety reasons, pass any response that represents a button press or ping, regardless.
					if (response.IsMatching(buttonPress) || response.IsMatching(ping)){
						return response;
					}
					m_sdMsgsProcessedPerSec=((float)m_sdMsgProcessedCount/(float)m_messageTimer.time(TimeUnit.MILLISECONDS)*1000);
					if (m_sdMsgsProcessedPerSec>desiredrate) {
						forwardMessage = false;
					} else {
						forwardMessage = true;
					}
					//eventually the rate drops below the desired rate and the message can be forwarded
				}
				//only the last sample read will be used to represent the current sensor value; a stopped thread reads no more
				response= running ? GetResponse() : null;

			}
			else {
				m_sdMsgProcessedCount++;
				response= GetResponse();
			}
			return response;


		}
		catch (Exception e){
			throw e;
		}

	}
	
	
	/* Call this from the main activity to shutdown the connection */
	public void cancel() {
		try {
			mmSocket.close();
		} catch (IOException e) { }
	}
	
	public void Stop(){
		running=false;
	}
	
	//Gets response from serial port
	private TTMessage GetResponse() throws Exception{
		TTMessage m = null;
		try
		{
			//Clear buffer of old data	
			responseBuffer.clear();
			byte b;
			InputStream inStream= MyApplication.mmSocket.getInputStream();
			//Wait at most 1 second for a complete message
			long endtime = System.currentTimeMillis()+1000;
			//If we have not reached maximum time to wait for packet, keep reading
			while(endtime>System.currentTimeMillis()){ 
				Object[] bufferedBytes =responseBuffer.toArray();			
				// The whole buffer is parsed again after every byte added.
				m= TTMessage.ParseMessage(TTMessage.MessageDirection.Response, MyApplication.ObjectArraytoByteArray(bufferedBytes));	
				if (m!=null){
					responseBuffer.clear();
					return m;
				}
				else{
					//Expensive: brings in 1 byte at a time
					while (inStream.available()==0)
					{						
						Thread.sleep(1);
						//Enforce allowable time to wait for a packet;						
						if(endtime<System.currentTimeMillis()) 
						{
							throw new Exception();
						}
					}
					b=(byte)inStream.read();
					responseBuffer.add(b);
				}
			}			
		}
		catch (Exception e){
			throw e;
		}
		return m;
	}
	
}
