/*
 * Reads framed responses from a Bluetooth link byte by byte, parses them, and passes button
 * presses, pings and radar sensor data to a Handler. run loops while running: it may write a
 * keep-alive byte, then calls throttleread, which calls GetResponse. When the processed-message
 * rate goes above half of desiredrate, throttleread drops responses that are not button presses or
 * pings. Reads use MyApplication.mmSocket, while writes go to the socket given to the constructor.
 * The timer, counters, templates and byte buffer are static, so all instances share them. Stop
 * only clears running, and cancel closes the socket.
 */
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
 * This thread does the processing of radar specific messages
 */
public class RadarConnectedThread extends Thread{
    private final OutputStream mmOutStream;
    private final BluetoothSocket mmSocket;

    private static final int MESSAGE_READ = 0;
    private static final int MESSAGE_ERROR = 1;
    /**
     * Volatile so that a Stop call from another thread is seen by the loops in run, throttleread
     * and GetResponse.
     */
    volatile boolean running = false;

    static ByteBuffer radarbuf;
    static float[] radarValues = new float[2];
    Message response = null;
    static TimeWatch m_messageTimer;
    /**
     * These templates are used only through IsMatching, to classify each parsed response.
     */
    static Ping pingMessage=new Ping((short)0);
    static ButtonPress buttonPressMessage=new ButtonPress((short)0);
    static StartSensor startSensorMessage=new StartSensor((short)0);
    private Handler mHandler;
    /**
     * Shared buffer of received bytes, emptied at the start of every GetResponse call and after
     * each successful parse.
     */
    static CircularFifoBuffer  responseBuffer=new CircularFifoBuffer();

    /**
     * Throttling starts above half this rate, which is 12.5 messages per second.
     */
    private static final float desiredrate=25.0f;
    static float m_sdMsgsProcessedPerSec=0.0f;
    static int m_sdMsgProcessedCount=0;

    public RadarConnectedThread(BluetoothSocket socket, Handler messageHandler)
    {
        mHandler=messageHandler;
        mmSocket = socket;
        OutputStream tmpOut = null;

        // Get the output stream, using a temp object because member streams are final
        try {
            tmpOut = socket.getOutputStream();
        } catch (IOException e) { }
        // If getOutputStream threw, the exception is ignored and mmOutStream is null.
        mmOutStream = tmpOut;
    }
    public void run()
    {
        running = true;
        // Restarting the timer and count here measures the rate from the start of this run.
        m_messageTimer=TimeWatch.start();
        m_sdMsgProcessedCount=0;


        long oldTime=0;
        boolean shouldCheckOOM = MyApplication.isJellyBean43OrHigher();

        // Keep listening to the InputStream while connected
        try {
            while (running) {
                // Every 4 seconds write a single zero byte to the device
                if(shouldCheckOOM){
                    long currentTime = m_messageTimer.time( TimeUnit.SECONDS);
                    // With an interval of 4, a write happens when the elapsed second is 4, 8 and
                    // so on. oldTime allows only one write per qualifying second, because the loop
                    // runs many times a second. Since oldTime starts at 0, no byte is written at
                    // second 0.
                    if(currentTime%MyApplication.keepAliveIntervalSec == 0){
                        if(oldTime!=currentTime){
                            mmOutStream.write(0);
                            oldTime=currentTime;
                        }
                    }
                }

                // Read from the InputStream
                response=throttleread();
                // A null response means nothing was parsed, for example after Stop cleared
                // running.
                if(response!=null){

                    if(buttonPressMessage.IsMatching(response)){
                        ButtonPress bp=(ButtonPress)response;
                        if(bp.getButtonMask()== TTMessage.ButtonId.ActionButton){

                            mHandler.obtainMessage(bp.getButtonMask().getValue(), 2, -1, null).sendToTarget();
                        }
                        if(bp.getButtonMask()== TTMessage.ButtonId.ModeButton){
                            // The loop ends after this pass, and the mode-button press is still
                            // forwarded.
                            this.Stop();
                            mHandler.obtainMessage(bp.getButtonMask().getValue(), 2, -1, null).sendToTarget();
                        }
                    }
                    if(pingMessage.IsMatching(response)){
                        mHandler.obtainMessage(TTMessage.MessageType.Ping.getValue(), 2, -1, null).sendToTarget();
                    }
                    if(startSensorMessage != null){
                        if(startSensorMessage.IsMatching(response)) {
                            // Drops the first body byte. A body of 21 bytes gives 20 data bytes
                            // and is forwarded, while a body of 20 bytes gives 19 and is ignored.
                            if(response.m_Body.length-1>0){
                                byte[] resp=new byte[response.m_Body.length-1];
                                System.arraycopy(response.m_Body, 1, resp, 0, response.m_Body.length - 1);

                                if(resp!=null){


                                    if (resp.length > 19) {
                                        radarbuf = ByteBuffer.wrap(resp);
                                        StartSensor s=(StartSensor)response;
                                        s.setSensorMask(TTMessage.SensorId.RadarSensor);
                                        // ByteBuffer.wrap keeps resp as its backing array, so
                                        // array() hands back resp itself.
                                        s.setSensorData(radarbuf.array());//set the radar data bytes


                                        // Send the obtained bytes to the UI Activity
                                        mHandler.obtainMessage(MESSAGE_READ, 2, -1, s)
                                                .sendToTarget();
                                    }

                                }
                            }


                        }
                    }


                    }

            }
        } catch (Exception e) {
            // Any failure, including a GetResponse timeout, stops the loop and posts MESSAGE_ERROR
            // with no payload.
            Log.e(" radar ctd thread", e.toString());
            this.Stop();
            mHandler.obtainMessage(MESSAGE_ERROR, 0,0, 0).sendToTarget();
        }
    }
    /* Call this from the main activity to send data to the server  */

    public void write(byte[] bytes) {
        try{

            mmOutStream.write(bytes);

        } catch (IOException e){
            // Write failures are reported to the handler instead of being thrown to the caller.
            mHandler.obtainMessage(MESSAGE_ERROR, 0,0, 0).sendToTarget();
        }
    }

    private TTMessage  throttleread() throws Exception{

        /* assume the thread cna consume the message .see if that gives now less than desired rate per seconds */
            try {
                // Rate = count / elapsed ms * 1000. For example, 30 messages in 2000 ms gives 15
                // per second, which throttles. At 0 ms the result is NaN, which never compares
                // greater, so the first read is not throttled.
                m_sdMsgsProcessedPerSec = (float)m_sdMsgProcessedCount / (float)(m_messageTimer.time(TimeUnit.MILLISECONDS)) * 1000;
                boolean bestill = false;

                if (m_sdMsgsProcessedPerSec > desiredrate / 2.0f) {
                    bestill = true;
                } else {
                    bestill = false;
                }
                TTMessage m = null;
                if (bestill == false) {
                    // The count grows only on this path, so while throttled the measured rate
                    // falls as time passes.
                    m_sdMsgProcessedCount++;
                    m = GetResponse();
                } else {
                    // Parses and discards ordinary messages until the rate drops. With a count of
                    // 30, that happens once 2400 ms have passed (12.5 is not above 12.5).
                    while (bestill && running) {

                        m = GetResponse();
                        if (m == null) {
                            return m;
                        }

                        //allow the following to case through because its either a poll/ping or a button press
                        if (m.IsMatching(buttonPressMessage) || m.IsMatching(pingMessage)) {
                            return m;
                        } else {
                            m_sdMsgsProcessedPerSec = (float) m_sdMsgProcessedCount / (float) (m_messageTimer.time(TimeUnit.MILLISECONDS)) * 1000;
                        }
                        if (m_sdMsgsProcessedPerSec > desiredrate / 2.0f) {
                            bestill = true;
                        } else {
                            bestill = false;
                        }

                    }

                    // After throttling ends, one more message is read and returned without raising
                    // the count.
                    m = GetResponse();

                }
                return m;
            } catch (Exception ex) {
                Log.e("throttle bug",ex.toString());
                throw ex;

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
    /**
     * Returns the first message that parses from the bytes gathered so far, trying after each new
     * byte, within one second. Waiting past the deadline throws, and run catches that and ends the
     * thread.
     */
    private TTMessage GetResponse() throws Exception{
        TTMessage m=null;
        try {

            // Discards any partial bytes left by an earlier call.
            responseBuffer.clear();



            InputStream inStream = MyApplication.mmSocket.getInputStream();
            long endtime=System.currentTimeMillis()+1000;
            while(endtime>System.currentTimeMillis() && running==true){
                Object[] bufferContents = responseBuffer.toArray();

                m= TTMessage.ParseMessage(TTMessage.MessageDirection.Response,MyApplication.ObjectArraytoByteArray(bufferContents));
                if(m!=null){
                    responseBuffer.clear();
                    return m;
                }else{
                    // Polling available() instead of calling a blocking read lets the one-second
                    // deadline be enforced.
                    while(inStream.available() == 0) {
                        Thread.sleep(1);

                        if(endtime<System.currentTimeMillis()){
                            throw new Exception();
                        }
                    }
                    byte b =(byte) inStream.read();
                    responseBuffer.add(b);
                }
            }
            return m;
        } catch(Exception e) {
            Log.e("GetResponse error",e.toString());
            throw e;
        }
    }


}
