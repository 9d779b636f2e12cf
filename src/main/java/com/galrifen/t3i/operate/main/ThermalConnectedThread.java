/*
 * Runs a loop that assembles messages byte by byte from the Bluetooth input stream, limits the
 * rate of sensor data, and posts results to a Handler. run calls throttleread, which calls
 * GetResponse to build one TTMessage within about a second; run then forwards button presses,
 * pings and temperature data as Handler messages. Writes go to the socket given to the
 * constructor, while reads come from MyApplication.mmSocket. The message templates, byte buffer,
 * timer and rate counters are static and shared by all instances, and run resets the timer and
 * count each time it starts.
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

public class ThermalConnectedThread extends Thread {
    private final BluetoothSocket mmSocket;
    private final OutputStream mmOutStream;

    // Defines several constants used when transmitting messages between the
    // service and the UI.
    private static final int MESSAGE_READ = 0;
    private static final int MESSAGE_ERROR = 1;

    private Handler mHandler; // handler that gets info from Bluetooth service

    static float[] pairBuffer = new float[2];
    /**
     * These templates are only used with IsMatching to test the type of incoming messages.
     */
    static Ping pingMessage = new Ping((short)0);
    static ButtonPress buttonPressMessage = new ButtonPress((short)0);
    static StartSensor startSensorMessage = new StartSensor((short)0);
    static CircularFifoBuffer responseBuffer = new CircularFifoBuffer();
    static TimeWatch m_messageTimer;
    static float m_sdMsgsProcessedPerSec = 0;
    static int m_sdMsgProcessedCount = 0;

    Message response = null;

    public ThermalConnectedThread(BluetoothSocket socket, Handler handler) {
        mHandler = handler;
        mmSocket = socket;
        OutputStream tmpOut = null;

        // Get the output stream, using a temp object because
        // the member stream is final
        try {
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("cannot get output stream", "cannot get output stream");}

        // If getOutputStream failed, the field stays null.
        mmOutStream = tmpOut;
    }

    /**
     * Stop writes this flag from other threads and the loop reads it, hence volatile. run sets it
     * to true on entry, so a Stop called before run starts has no effect.
     */
    volatile boolean running = false;

    @Override
    public void run() {
        running = true;
        Log.i("thermal running", "we are running");
        m_messageTimer = TimeWatch.start();
        m_sdMsgProcessedCount = 0;



        long oldTime = 0;
        boolean isJellyBean43OrHigher = MyApplication.isJellyBean43OrHigher();

        while (running) {
            try {
                // A zero byte is written when the elapsed whole seconds are a multiple of
                // keepAliveIntervalSec and that second has not already been handled. oldTime
                // starts at 0, so nothing is sent at second 0 and the first write comes one
                // interval in.
                if (isJellyBean43OrHigher) {
                    long currentTime = m_messageTimer.time(TimeUnit.SECONDS);
                    long delta_t = currentTime % MyApplication.keepAliveIntervalSec;

                    if ((delta_t == 0) && (oldTime != currentTime)) {
                        // write a keep-alive byte every 4 seconds
                        mmOutStream.write(0);

                        // save old delta_time
                        oldTime = currentTime;
                    }
                }

                response = throttleread();

                if (response != null) {
                    // The button and ping checks are independent ifs. A ModeButton press clears
                    // running before notifying, so the thread ends after this pass.
                    if (buttonPressMessage.IsMatching(response)) {
                        ButtonPress bp1 = (ButtonPress) response;

                        if (bp1.getButtonMask() == TTMessage.ButtonId.ActionButton) {
                            mHandler.obtainMessage(bp1.getButtonMask().getValue(), 2, -1, null).sendToTarget();
                        }
                        if (bp1.getButtonMask() == TTMessage.ButtonId.ModeButton) {
                            this.Stop();
                            mHandler.obtainMessage(bp1.getButtonMask().getValue(), 2, -1, null).sendToTarget();
                        }
                    }

                    if (pingMessage.IsMatching(response)) {
                        mHandler.obtainMessage(TTMessage.MessageType.Ping.getValue(), 2, -1, null).sendToTarget();
                    }

                    if (startSensorMessage.IsMatching(response)) {
                        // The first body byte is dropped and only the rest is kept; at least eight
                        // remaining bytes are needed before anything is forwarded.
                        byte[] body = new byte[response.m_Body.length-1];
                        System.arraycopy(response.m_Body, 1, body, 0, response.m_Body.length-1);

                        if (body != null && body.length > 7) {
                            ByteBuffer thermalbuf = ByteBuffer.wrap(body);
                            StartSensor s = (StartSensor) response;
                            // The parsed message object itself is relabelled as a temperature
                            // reading and sent as MESSAGE_READ, with the message as obj.
                            s.setSensorMask(TTMessage.SensorId.TemperatureSensor);
                            s.setSensorData(thermalbuf.array());

                            mHandler.obtainMessage(MESSAGE_READ, 2, -1, s).sendToTarget();
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure ends the loop and reports MESSAGE_ERROR. This includes the exception
                // GetResponse throws when no byte arrives within its one-second window.
                Log.e("Thermalconnected thread Error", e.toString());

                this.Stop();
                mHandler.obtainMessage(MESSAGE_ERROR, 0, 0, 0).sendToTarget();
            }
        }
    }

    /**
     * Call this from the main activity to send data to the remote device
     */
    public void write(byte[] bytes) {
        try {
            mmOutStream.write(bytes);
        } catch (IOException e) {
            // A failed write is only reported; the read loop keeps running.
            mHandler.obtainMessage(MESSAGE_ERROR, 0, 0, 0).sendToTarget();
        }
    }


    private TTMessage throttleread() throws Exception
    {
        try {
            // The rate is forwarded messages per second: 30 messages over 2000 ms gives 15, which
            // is above 12.5, so throttling starts. Right after run starts, both values can be 0,
            // giving NaN; NaN compares false, so the message is let through.
            m_sdMsgsProcessedPerSec = (float) m_sdMsgProcessedCount / m_messageTimer.time(TimeUnit.MILLISECONDS) * 1000f;
            boolean forwardMessage = m_sdMsgsProcessedPerSec > 12.5 ? false : true;

            if (!forwardMessage) {
                while (!forwardMessage && running) {
                    TTMessage message = GetResponse();
                    // A null from GetResponse means bytes arrived but did not form a message in
                    // time, so no message is handled on this pass.
                    if (message == null) return null;

                    // While throttled, button presses and pings still pass. Any other message is
                    // dropped and the rate is recomputed. Because the count does not grow, the
                    // rate falls with time: 30 messages drop to 12.5 per second at 2400 ms, which
                    // ends throttling.
                    if (message.IsMatching(buttonPressMessage) || message.IsMatching(pingMessage)) {
                        // always process these
                        return message;
                    } else {
                        // for all other messages, throttle
                        m_sdMsgsProcessedPerSec = (float) m_sdMsgProcessedCount / m_messageTimer.time(TimeUnit.MILLISECONDS) * 1000f;
                        forwardMessage = m_sdMsgsProcessedPerSec > 12.5 ? false : true;
                    }
                }
                // rate is low enough again, read the next message; a stopped thread reads no more
                return running ? GetResponse() : null;

            } else {
                // count each forwarded message
                m_sdMsgProcessedCount++;
                return GetResponse();
            }
        } catch (Exception ex) {
            Log.e("thermal throttle error","throw " + ex.toString());
            throw ex;
        }
    }


    public void cancel() {
        try {
            // Close failures are ignored. This does not clear running; Stop does that.
            mmSocket.close();
        } catch (IOException e) { }
    }

    public void Stop() {
        // The loop sees the cleared flag only between reads, after the current GetResponse call
        // returns.
        running = false;
    }

    private synchronized TTMessage GetResponse() throws Exception {
        TTMessage m = null;
        try {
            // Bytes left over from an earlier call that produced no message are discarded, so each
            // call starts a fresh frame.
            responseBuffer.clear();

            InputStream inStream = MyApplication.mmSocket.getInputStream();

            long endtime = System.currentTimeMillis() + 1000;
            while (endtime > System.currentTimeMillis()) {
                Object[] items = responseBuffer.toArray();
                // The whole buffer is parsed again after each new byte, until ParseMessage returns
                // a message.
                m = TTMessage.ParseMessage(TTMessage.MessageDirection.Response, MyApplication.ObjectArraytoByteArray(items));

                if (m != null) {
                    responseBuffer.clear();
                    return m;
                } else {
                    // With no byte available, the method polls every millisecond and throws once
                    // the one-second deadline passes. If bytes keep arriving without forming a
                    // message, the outer loop ends and null is returned.
                    while(inStream.available() == 0) {
                        Thread.sleep(1);
                        if (endtime < System.currentTimeMillis()) throw new Exception();
                    }
                    byte nextByte = (byte)inStream.read();
                    responseBuffer.add(nextByte);
                }
            }
        } catch (Exception ex) {
            Log.e("Thermalconnected Getresponse Error", ex.toString());
            throw ex;
        }
        return m;
    }

}
