/*
 * Sends framed messages over the app's Bluetooth socket and waits for the matching reply. Send
 * serialises a Message and writes it. SendReceiveUpdateOprPassword sends and then reads a reply
 * synchronously through GetResponse, while SendReceiveAsync starts a ReadThread for the request
 * and waits up to two seconds. The socket and receive buffer are static, so all instances share
 * them and each constructor call replaces the socket.
 */
package com.galrifen.t3i.operate.main;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.galrifen.t3i.operate.main.Messages.Message;
import com.galrifen.t3i.operate.main.buffer.CircularFifoBuffer;

import java.io.InputStream;
import java.io.OutputStream;

public class Device {
	protected static CircularFifoBuffer	m_data			= new CircularFifoBuffer();
	private static BluetoothSocket		m_Socket		= null;

	public Device(BluetoothSocket mmSocket) {
		m_Socket = mmSocket;
	}

	public void Send(Message msg) {
		byte[] data = msg.AsArray();
		Send(data);
	}

	private void Send(byte[] data) {
		try {
			if (m_Socket != null) {
				// Get the output stream for the socket. 
				OutputStream outStream = MyApplication.mmSocket.getOutputStream();
				outStream.write(data);
			}
		} catch (Exception e) {
		}
	}

	public Message SendReceiveUpdateOprPassword(Message request) {
		Message response = null;
		try {
			if (m_Socket == null) {
				response = null;
			} else {
				m_data.clear();
				Send(request);
				
				response = GetResponse(request);
			}
		} catch (Exception ex) {
			response = null;
		}
		
		return response;
	}

	public Message SendReceiveAsync(Message request) throws Exception {
		ReadThread worker = new ReadThread(Thread.currentThread(), request);

		try {
			// A null socket returns null before the worker is started.
			if (m_Socket == null) {
				return null;
			}

			m_data.clear();
			Send(request);
			
			worker.start();
			Thread.sleep(2000);
		} catch (InterruptedException ex) {
			// An interrupt during the two-second wait ends it early, and the worker's caught
			// exception, if any, is rethrown.
			if (worker.getCaughtException() != null) {
				Log.e("worker exception", worker.getCaughtException().toString());
				throw worker.getCaughtException();
			} else {
				Log.i("Request complete:", request.toString());
			}
		}

		worker.interrupt();
		return worker.getResults();
	}

	protected Message GetResponse(Message request) {
		Message response;
		
		try {
			response = null;
			CircularFifoBuffer responseBuffer = new CircularFifoBuffer(100);
			InputStream inStream = MyApplication.mmSocket.getInputStream();
			
			long endtime = System.currentTimeMillis() + 1000;

			// Each pass first tries to parse the bytes gathered so far, then reads one more byte
			// if nothing parsed, so a reply is recognised as soon as its last byte arrives.
			while (endtime > System.currentTimeMillis()) {
				Object[] items = responseBuffer.toArray();
				response = TTMessage.ParseMessage(TTMessage.MessageDirection.Response, MyApplication.ObjectArraytoByteArray(items));
				if (response == null) {
					while (inStream.available() == 0) {
						Thread.sleep(1);
						if (endtime < System.currentTimeMillis()) return null;
					}
					byte b = (byte) inStream.read();
					responseBuffer.add(b);
				} else {
					responseBuffer.clear();
					// A parsed reply that does not match the request is dropped, and reading
					// continues toward the one-second deadline.
					if (request.IsMatching(response)) {
						break;
					}
					response = null;
				}
			}
			
			return response;
		} catch (Exception e) {
			response = null;
		}

		return response;
	}
	
	protected Message GetResponse_UpdateOprPassword(Message request) {
		return null;
	}
}
