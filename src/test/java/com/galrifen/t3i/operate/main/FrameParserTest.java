package com.galrifen.t3i.operate.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galrifen.t3i.operate.main.Messages.GetProperty;
import com.galrifen.t3i.operate.main.TTMessage.MessageDirection;
import com.galrifen.t3i.operate.main.TTMessage.PropertyId;
import com.galrifen.t3i.operate.main.TTMessage.ResponseStatus;

import org.junit.Test;

import java.util.Arrays;

/** The rule every exchange rests on: TTMessage.CreateMessage1 takes only a whole T3i frame with its CRC. */
public class FrameParserTest {

	private static GetProperty firmwareReply() {
		GetProperty reply = new GetProperty((short) 0, ResponseStatus.Success);
		reply.setPropertyId(PropertyId.FirmwareVersion);
		reply.setValue(new byte[] {2, 9, 1});
		return reply;
	}

	private static TTMessage parse(byte[] frame) throws Exception {
		return TTMessage.CreateMessage1(MessageDirection.Response, frame);
	}

	@Test
	public void aFrameIsTakenOnlyWithItsCrc() throws Exception {
		byte[] frame = firmwareReply().AsArray();
		assertEquals("2.09.1", ((GetProperty) parse(frame)).getFirmwareVersion().ToString());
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
}
