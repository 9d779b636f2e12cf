package com.galrifen.t3i.operate.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.galrifen.t3i.operate.main.Messages.ButtonPress;
import com.galrifen.t3i.operate.main.Messages.GetInternalState;
import com.galrifen.t3i.operate.main.Messages.GetProperty;
import com.galrifen.t3i.operate.main.Messages.Login;
import com.galrifen.t3i.operate.main.Messages.Logout;
import com.galrifen.t3i.operate.main.Messages.Ping;
import com.galrifen.t3i.operate.main.Messages.SetProperty;
import com.galrifen.t3i.operate.main.Messages.StartSensor;
import com.galrifen.t3i.operate.main.Messages.StopSensor;
import com.galrifen.t3i.operate.main.Messages.UpdateOprPassword;
import com.galrifen.t3i.operate.main.SensorTraits;
import com.galrifen.t3i.operate.main.TTMessage;
import com.galrifen.t3i.operate.main.TTMessage.PasswordId;
import com.galrifen.t3i.operate.main.TTMessage.ResponseStatus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A stand-in for the T3i device, for running the app under Robolectric. The T3i is a Bluetooth host
 * that can't be had here; this plays it, doing what the app's code needs of a device and no more.
 * Discovery reports it as a found device of class 1296 (the adapter is on). The socket that the app
 * opens to its address (createInsecureRfcommSocket) is attached to one long-lived daemon thread
 * that reads each request frame and answers it from the state below, with the app's own message
 * classes. After StartSensor the same thread streams that sensor's readings until StopSensor, and
 * {@link #press} sends a key press. Its lease has run out; only a test's own change to {@link #expiry} renews it.
 * Tests register its shadows: {@code @Config(shadows = {T3iStandIn.Adapter.class, T3iStandIn.Device.class})}.
 */
public class T3iStandIn implements Runnable {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final Map<String, T3iStandIn> nearby = new HashMap<>();

	public final BluetoothDevice device;
	public byte[] firmware = {2, 9, 1};
	public String serial = "T3I-00042B0001";
	public String buildTag = "R291-07";
	public String company = "Acme Surveys";
	public TTMessage.UsageModeId usageMode = TTMessage.UsageModeId.Leased;
	/** Past, so the lease has run out: 0 days remaining, and the operational state is TimeExpired. */
	public Date expiry = new GregorianCalendar(2025, Calendar.JANUARY, 31, 12, 0).getTime();
	public byte[] expiryCode = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A};
	public int periodTime = 365;
	public byte inactivityMinutes = 10;
	public final Map<PasswordId, String> passwords = new EnumMap<>(PasswordId.class);
	public final Map<PasswordId, Integer> failures = new EnumMap<>(PasswordId.class);
	public TTMessage.OperationalStateId state = TTMessage.OperationalStateId.Public;
	public int passwordFlag = TTMessage.PasswordFlag.Set.getValue();
	public int sensorMask = TTMessage.SensorMask.All.getValue();
	public float moistureOffset = 5f, moistureSlope = 1.5f, moistureFreeAir = 120f;
	public byte batteryLevel = 8;
	public float batteryMillivolts = 7400f;
	/** Secure commands (D1/D2) as received: recorded, not applied. */
	public final List<byte[]> secureCommands = new ArrayList<>();
	/** What the sensors meet; a running sensor's readings swing around these (see reading()). */
	public float radarEcho = 5e6f, acceleration = 8192f;
	public float surfaceCelsius = 25f, ambientCelsius = 21.5f;
	/** 0 in free air, where the moisture reading is moistureFreeAir; 0.5 reads half as much again. */
	public float wetness = 0;

	private TTMessage.SensorId streaming;
	private long started, nextReading;
	private final Queue<TTMessage.ButtonId> presses = new ConcurrentLinkedQueue<>();

	private BluetoothSocket socket;
	private volatile Thread thread;

	public T3iStandIn(String name, String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(new BluetoothClass(1296));
		passwords.put(PasswordId.OperatorPassword, "1234");
		passwords.put(PasswordId.AdminPassword, "admin");
		passwords.put(PasswordId.ManufPassword, "manuf");
		for (PasswordId id : passwords.keySet())
			failures.put(id, 0);
		nearby.put(address, this);
	}

	/** Presses the device's Power, Mode or Action key: the device sends a ButtonPress frame unasked. */
	public void press(TTMessage.ButtonId key) {
		presses.add(key);
	}

	/** Takes every stand-in away and stops their threads; for a test's set-up. */
	public static void reset() {
		for (T3iStandIn d : nearby.values())
			d.thread = null;
		nearby.clear();
	}

	/** Discovery reports every stand-in as a found device. */
	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean startDiscovery() {
			boolean started = super.startDiscovery();
			for (T3iStandIn d : nearby.values())
				RuntimeEnvironment.getApplication().sendBroadcast(
						new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d.device));
			return started;
		}
	}

	/** A socket to a stand-in's address is attached to it; to an address with no device, connect fails; with Bluetooth off, none is made. */
	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {
		@RealObject
		BluetoothDevice real;

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
				throw new IOException("Bluetooth is off");
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			T3iStandIn d = nearby.get(real.getAddress());
			if (d != null) {
				d.attach(socket);
			} else {
				// Robolectric's socket throws this exception on connect only once it is closed.
				shadowOf(socket).setConnectException(new IOException("no device at " + real.getAddress()));
				socket.close();
			}
			return socket;
		}
	}

	private void attach(BluetoothSocket s) {
		socket = s;
		thread = new Thread(this, "T3i stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The app never flushes and a blocked pipe read wakes only once a second, so the requests are
	 * polled with available(). Every write into the app's side comes from this thread, which must
	 * outlive the app's reads.
	 */
	@Override
	public void run() {
		InputStream in = shadowOf(socket).getOutputStreamSink();
		byte[] pending = new byte[0];
		try {
			while (thread == Thread.currentThread()) {
				TTMessage.ButtonId key = presses.poll();
				if (key != null) {
					ButtonPress frame = new ButtonPress((short) 0, ResponseStatus.Success);
					frame.setButtonMask(key);
					offer(frame.AsArray());
				}
				if (streaming != null && System.nanoTime() >= nextReading) {
					nextReading += period();
					offer(reading().AsArray());
				}
				int n = in.available();
				if (n == 0) {
					Thread.sleep(2);
					continue;
				}
				int old = pending.length;
				pending = Arrays.copyOf(pending, old + n);
				pending = answerFrames(Arrays.copyOf(pending, old + in.read(pending, old, n)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Answers each complete frame (STX, class, version, type, id(2), length(2), body, ETX, CRC); returns the rest. */
	private byte[] answerFrames(byte[] bytes) throws Exception {
		int start = 0;
		while (true) {
			while (start < bytes.length && bytes[start] != TTMessage.STX)
				start++;
			if (bytes.length - start < 8)
				break;
			int end = start + 10 + ((bytes[start + 6] & 0xff) << 8 | bytes[start + 7] & 0xff);
			if (end > bytes.length)
				break;
			answer(Arrays.copyOfRange(bytes, start, end));
			start = end;
		}
		return Arrays.copyOfRange(bytes, start, bytes.length);
	}

	private void answer(byte[] frame) throws Exception {
		int type = frame[3] & 0xff;
		if (type == TTMessage.MessageType.SecureCmdD1.getValue() || type == TTMessage.MessageType.SecureCmdD2.getValue()) {
			// The device restarts after a secure command, which drops the link.
			secureCommands.add(Arrays.copyOfRange(frame, 8, frame.length - 2));
			thread = null;
			socket.close();
			return;
		}
		short id = (short) ((frame[4] & 0xff) << 8 | frame[5] & 0xff);
		TTMessage request = TTMessage.ParseMessage(TTMessage.MessageDirection.Request, frame);
		TTMessage reply = reply(request, id);
		if (reply == null)
			return;
		byte[] bytes = reply.AsArray();
		if (request instanceof StartSensor && streaming != null) {
			// The ack's reader (the app's short-lived ReadThread) ends with it, and the scan thread
			// only reads once bytes wait; so the first reading goes in the same write.
			started = System.nanoTime();
			nextReading = started + period();
			byte[] first = reading().AsArray();
			bytes = Arrays.copyOf(bytes, bytes.length + first.length);
			System.arraycopy(first, 0, bytes, bytes.length - first.length, first.length);
		}
		write(bytes);
	}

	private TTMessage reply(TTMessage request, short id) {
		if (request instanceof Ping)
			return new Ping(id, ResponseStatus.Success);
		if (request instanceof GetProperty) {
			TTMessage.PropertyId property = ((GetProperty) request).getPropertyId();
			byte[] value = property(property);
			GetProperty r = new GetProperty(id, value == null ? ResponseStatus.InvalidPropertyId : ResponseStatus.Success);
			r.setPropertyId(property);
			r.setValue(value);
			return r;
		}
		if (request instanceof SetProperty) {
			SetProperty q = (SetProperty) request;
			boolean kept = q.getPropertyId() == TTMessage.PropertyId.InactivityTimeout;
			if (kept)
				inactivityMinutes = q.getInactivityTimeout();
			SetProperty r = new SetProperty(id, kept ? ResponseStatus.Success : ResponseStatus.InvalidPropertyId);
			r.setPropertyId(q.getPropertyId());
			return r;
		}
		if (request instanceof GetInternalState) {
			TTMessage.InternalStateId which = ((GetInternalState) request).getInternalStateId();
			boolean expired = expiry.getTime() <= System.currentTimeMillis();
			GetInternalState r = new GetInternalState(id, which == TTMessage.InternalStateId.BatteryLevel ? ResponseStatus.Success
					: which != TTMessage.InternalStateId.OperationalState ? ResponseStatus.InvalidInternalStateId
					: expired ? ResponseStatus.TimeExpired : ResponseStatus.Success);
			r.setInternalStateId(which);
			if (which == TTMessage.InternalStateId.BatteryLevel) {
				r.setBatteryLevel(batteryLevel);
				r.setBatteryVoltage(batteryMillivolts);
			} else if (which == TTMessage.InternalStateId.OperationalState) {
				r.setOperationalStateId(expired ? TTMessage.OperationalStateId.Expired : state);
			}
			return r;
		}
		if (request instanceof Login) {
			Login q = (Login) request;
			boolean ok = matches(q.getPasswordId(), q.getPassword());
			Login r = new Login(id, ok ? ResponseStatus.Success : ResponseStatus.LoginFailed);
			if (ok)
				state = q.getPasswordId() == PasswordId.OperatorPassword ? TTMessage.OperationalStateId.Operator
						: q.getPasswordId() == PasswordId.AdminPassword ? TTMessage.OperationalStateId.Administrator
						: TTMessage.OperationalStateId.Manufacturer;
			else
				r.setLoginFailCount(failures.getOrDefault(q.getPasswordId(), 0).byteValue());
			return r;
		}
		if (request instanceof StartSensor) {
			streaming = ((StartSensor) request).getSensorMask();
			StartSensor r = new StartSensor(id, ResponseStatus.Success);
			r.setSensorMask(streaming);
			return r;
		}
		if (request instanceof StopSensor) {
			streaming = null;
			StopSensor r = new StopSensor(id, ResponseStatus.Success);
			r.setSensorMask(((StopSensor) request).getSensorMask());
			return r;
		}
		if (request instanceof Logout) {
			state = TTMessage.OperationalStateId.Public;
			return new Logout(id, ResponseStatus.Success);
		}
		if (request instanceof UpdateOprPassword) {
			UpdateOprPassword q = (UpdateOprPassword) request;
			boolean ok = matches(q.getPasswordId(), q.getOldPassword());
			if (ok)
				passwords.put(q.getPasswordId(), new String(q.getNewPassword()).trim());
			return new UpdateOprPassword(id, ok ? ResponseStatus.Success : ResponseStatus.ErrInvalidOprPasswd);
		}
		return null;
	}

	/** A right password (16 bytes, zero-padded) clears that id's failure count; a wrong one adds to it. */
	private boolean matches(PasswordId who, byte[] given) {
		String kept = passwords.get(who);
		boolean ok = kept != null && Arrays.equals(Arrays.copyOf(kept.getBytes(), 16), given);
		if (failures.containsKey(who))
			failures.put(who, ok ? 0 : failures.get(who) + 1);
		return ok;
	}

	/** The value bytes of a property, as the app's PropertyMessage getters read them; null for one it has not. */
	private byte[] property(TTMessage.PropertyId property) {
		ByteBuffer b = ByteBuffer.allocate(64);
		long left = expiry.getTime() - System.currentTimeMillis();
		switch (property) {
		case FirmwareVersion: b.put(firmware); break;
		case UsageMode: b.put((byte) usageMode.getValue()); break;
		case SerialNumber: b.put(serial.getBytes()); break;
		case CompanyName: b.putShort((short) company.getBytes().length).put(company.getBytes()); break;
		case ExpiryDate:
			Calendar c = Calendar.getInstance();
			c.setTime(expiry);
			b.put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.DAY_OF_MONTH))
					.put((byte) (c.get(Calendar.MONTH) + 1)).put((byte) (c.get(Calendar.YEAR) - 2000));
			break;
		case FailedLoginCount:
			b.put(failures.get(PasswordId.ManufPassword).byteValue()).put(failures.get(PasswordId.AdminPassword).byteValue())
					.put(failures.get(PasswordId.OperatorPassword).byteValue());
			break;
		case InactivityTimeout: b.put(inactivityMinutes); break;
		case PeriodTime: b.putInt(periodTime); break;
		case BuildTag: b.put(buildTag.getBytes()); break;
		case DaysRemaining: b.putShort((short) Math.max(0, (left + DAY - 1) / DAY)); break;
		case DaysPast: b.putShort((short) Math.max(0, -left / DAY)); break;
		case ExpiryCode: b.put(expiryCode); break;
		case MoistureOffset: b.putFloat(moistureOffset); break;
		case PasswordFlag: b.put((byte) passwordFlag); break;
		case MoistureSlope: b.putFloat(moistureSlope); break;
		case SensorMask: b.put((byte) sensorMask); break;
		case MoistureFreeAir: b.putFloat(moistureFreeAir); break;
		default: return null;
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	/** Nanoseconds between readings: 25 a second from radar and thermal, 15 from moisture (SensorTraits). */
	private long period() {
		return (long) (1e9 / (streaming == TTMessage.SensorId.MoistureSensor ? SensorTraits.MoistureScanRate
				: streaming == TTMessage.SensorId.RadarSensor ? SensorTraits.RadarScanRate : SensorTraits.TemperatureScanRate));
	}

	/**
	 * The running sensor's reading now, from the state above with a swing of one part in five (radar),
	 * half a degree (thermal) or one part in a hundred (moisture) over two seconds. Moisture sends ten
	 * (magnitude, phase) pairs after a count byte; ten equal magnitudes m sum to 9 m on the app's side.
	 */
	private StartSensor reading() {
		float swing = (float) Math.sin(Math.PI * (System.nanoTime() - started) / 1e9);
		ByteBuffer b = ByteBuffer.allocate(81);
		if (streaming == TTMessage.SensorId.RadarSensor) {
			float echo = radarEcho * (1 + swing / 5);
			b.putFloat(0.6f * echo).putFloat(0.8f * echo).putFloat(0).putFloat(0).putFloat(acceleration * (1 + swing / 5));
		} else if (streaming == TTMessage.SensorId.TemperatureSensor) {
			b.putFloat(surfaceCelsius + swing / 2).putFloat(ambientCelsius);
		} else {
			float magnitude = moistureFreeAir * (1 + wetness) * (1 + swing / 100) / 9;
			b.put((byte) 10);
			for (int i = 0; i < 10; i++)
				b.putFloat(magnitude).putFloat(magnitude / 50);
		}
		StartSensor r = new StartSensor((short) 0, ResponseStatus.Success);
		r.setSensorMask(streaming);
		r.setSensorData(Arrays.copyOf(b.array(), b.position()));
		return r;
	}

	/**
	 * An unasked frame (a reading, a key) is written once, and only if the app's side of the pipe (1024
	 * bytes) has room: with no thread of the app reading, it is lost, and the stand-in goes on answering.
	 */
	private void offer(byte[] frame) {
		try {
			if (socket.getInputStream().available() + frame.length <= 1024) {
				OutputStream out = shadowOf(socket).getInputStreamFeeder();
				out.write(frame);
				out.flush();
			}
		} catch (IOException e) {
			// no reader: the frame is lost
		}
	}

	/**
	 * A pipe write fails ("Read end dead") while the app's last reader thread has ended and the next
	 * has not read yet, so it is tried again for up to 3 s; the flush wakes the reader. A reader that
	 * polls available() reads nothing from an empty pipe, so then this thread takes the read end
	 * itself, as a device's socket has no such rule: an interrupted read of the empty pipe, which
	 * takes no byte.
	 */
	private void write(byte[] frame) throws InterruptedException {
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		for (int tries = 0; tries < 600; tries++) {
			try {
				out.write(frame);
				out.flush();
				return;
			} catch (IOException e) {
				try {
					if (socket.getInputStream().available() == 0) {
						Thread.currentThread().interrupt();
						socket.getInputStream().read();
					}
				} catch (IOException interrupted) {
					// the read end is this thread's now
				}
				Thread.interrupted();
				Thread.sleep(5);
			}
		}
	}
}
