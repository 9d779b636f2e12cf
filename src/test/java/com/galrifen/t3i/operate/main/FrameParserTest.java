/*
 * Builds frames with the message classes' AsArray and feeds them back to TTMessage.ParseMessage. A
 * good frame must parse, while a flipped bit in the last byte, a missing last byte or another
 * message class must give null, and a good frame placed after a bad one in the same buffer must
 * still parse. The file also round-trips each ResponseStatus, a secure command in the request
 * direction, and Converter's byte-order helpers.
 */
package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrifen.t3i.operate.main.Messages.GetInternalState;
import com.galrifen.t3i.operate.main.Messages.GetProperty;
import com.galrifen.t3i.operate.main.Messages.Ping;
import com.galrifen.t3i.operate.main.Messages.SecureCmdD1;
import com.galrifen.t3i.operate.main.TTMessage.MessageDirection;
import com.galrifen.t3i.operate.main.TTMessage.PropertyId;
import com.galrifen.t3i.operate.main.TTMessage.ResponseStatus;

import org.junit.Test;

import java.nio.ByteOrder;
import java.util.Arrays;

/** The rule every exchange rests on: TTMessage.ParseMessage takes only a whole T3i frame with its CRC. */
public class FrameParserTest {

	/**
	 * A firmware-version reply holding bytes 2, 9, 1, which getFirmwareVersion renders as 2.09.1.
	 */
	private static GetProperty firmwareReply() {
		GetProperty reply = new GetProperty((short) 0, ResponseStatus.Success);
		reply.setPropertyId(PropertyId.FirmwareVersion);
		reply.setValue(new byte[] {2, 9, 1});
		return reply;
	}

	private static TTMessage parse(byte[] frame) throws Exception {
		return TTMessage.ParseMessage(MessageDirection.Response, frame);
	}

	@Test
	public void aFrameIsTakenOnlyWithItsCrc() throws Exception {
		byte[] frame = firmwareReply().AsArray();
		assertEquals("2.09.1", ((GetProperty) parse(frame)).getFirmwareVersion().ToString());
		// Flipping one bit of the final byte must make the same frame unparseable.
		frame[frame.length - 1] ^= 1;
		assertNull(parse(frame));
	}

	@Test
	public void aFrameCutShortIsNotTaken() throws Exception {
		byte[] frame = firmwareReply().AsArray();
		assertNull(parse(Arrays.copyOf(frame, frame.length - 1)));
	}

	@Test
	public void aFrameOfAnotherClassIsNotTaken() throws Exception {
		GetProperty other = firmwareReply();
		other.m_Class = TTMessage.MessageClass.T3iTestFirmware;
		assertNull(parse(other.AsArray()));
	}

	@Test
	public void aFrameAfterARejectedOneIsTaken() throws Exception {
		byte[] bad = firmwareReply().AsArray();
		bad[bad.length - 1] ^= 1;
		byte[] good = firmwareReply().AsArray();
		// The bad frame comes first and the good frame is appended right after it in one buffer.
		byte[] both = Arrays.copyOf(bad, bad.length + good.length);
		System.arraycopy(good, 0, both, bad.length, good.length);
		assertEquals("2.09.1", ((GetProperty) parse(both)).getFirmwareVersion().ToString());
	}

	@Test
	public void everyStatusAndTheSecureTypesAreRead() throws Exception {
		// Every status value must survive a Ping round trip unchanged.
		for (ResponseStatus status : ResponseStatus.values())
			assertEquals(status, parse(new Ping((short) 1, status).AsArray()).m_Status);
		SecureCmdD1 command = new SecureCmdD1((short) 2);
		command.setSecureCmd(new byte[] {5, 6});
		// Secure commands are parsed in the request direction, unlike the replies above.
		assertTrue(TTMessage.ParseMessage(MessageDirection.Request, command.AsArray()) instanceof SecureCmdD1);
	}

	@Test
	public void valuesGoOutInNetworkOrder() {
		boolean little = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
		// hton swaps byte order only on a little-endian host, where 0x80000000 becomes 0x80; on a
		// big-endian host it is unchanged.
		assertEquals(little ? 0x80 : 0x80000000, Converter.hton(0x80000000));
		assertEquals(little ? 0x80L : 0x8000000000000000L, Converter.hton(0x8000000000000000L));
		// hton_bytes gives eight bytes, most significant first, so 0x0102 ends in 1, 2.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 1, 2}, Converter.hton_bytes(0x0102L));
		GetInternalState battery = new GetInternalState((short) 3);
		// 3.75 is exact in binary floating point, so the round trip is compared with zero
		// tolerance.
		battery.setBatteryVoltage(3.75f);
		assertEquals(3.75f, battery.getBatteryVoltage(), 0);
	}
}
