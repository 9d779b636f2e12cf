/*
 * Reads, on its own thread, the first reply that matches a given request, then interrupts a
 * watcher thread so it can collect the outcome. run stores the message or the caught exception
 * before the interrupt, and the watcher then calls getResults or getCaughtException. GetResponse
 * parses the buffered bytes after each byte read and skips messages that do not match, for up to
 * two seconds.
 */
package com.galrifen.t3i.operate.main;

import android.util.Log;

import com.galrifen.t3i.operate.main.Messages.Message;
import com.galrifen.t3i.operate.main.buffer.CircularFifoBuffer;

import java.io.InputStream;

public class ReadThread extends Thread {
    private Exception mCaught;
    private Thread mWatcher;
    private Message mRequest;
    private Message mResultBuffer;

    public ReadThread(Thread watcher, Message request){
        mWatcher = watcher;
        mRequest = request;
    }

    @Override
    public void run() {
        try{
            mResultBuffer = GetResponse(mRequest);
        }catch(Exception e){
            Log.e("GetResponse Error",e.toString());
            mCaught = e;
        }
        // The interrupt happens on success and on failure, so the watcher is woken either way.
        mWatcher.interrupt();
    }

    public Exception getCaughtException(){
        return mCaught;
    }

    public Message getResults(){
        return mResultBuffer;
    }

    /**
     * Any exception is caught here, so a failure shows up as a null result.
     */
    protected Message GetResponse(Message request) {
        try {
            Message m = null;
            CircularFifoBuffer responseBuffer = new CircularFifoBuffer(100);

            InputStream inStream = MyApplication.mmSocket.getInputStream();
            long endtime = System.currentTimeMillis() + 2000;

            // InputStream.read blocks, so the two-second limit is checked only between bytes.
            while (endtime > System.currentTimeMillis()) {
                Object[] bufferContents = responseBuffer.toArray();
                m = TTMessage.ParseMessage(TTMessage.MessageDirection.Response, MyApplication.ObjectArraytoByteArray(bufferContents));
                if (m == null) {
                    int b = inStream.read();
                    // -1: the stream has ended and no reply can come
                    if (b < 0) break;
                    responseBuffer.add((byte) b);
                } else {
                    responseBuffer.clear();
                    //Other messages such as button presses may be read here.
                    //Only a message matching the request is returned.
                    if (request.IsMatching(m)) return m;
                    // Clearing m keeps the loop reading. If time runs out right after a message
                    // that did not match, null is returned.
                    m = null;
                }
            }

            if(m == null) Log.e("GetResponse Ended", "m is null");
            return m;
        } catch (Exception e) {
            Log.e("GetResponse Error", e.toString());
            return null;
        }
    }

}
