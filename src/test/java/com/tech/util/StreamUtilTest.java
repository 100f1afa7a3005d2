/*
 * Checks that StreamUtil.readStringGbk consumes the whole fixed field width, so a stream with a
 * NUL-padded 32-byte DID followed by XML is left at the XML's first byte.
 */
package com.tech.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import com.tech.io.ReverseDataInput;

public class StreamUtilTest {

	/** NetManageAll reads the 32-byte DID, then parses the XML from the same stream. */
	@Test
	public void readStringGbkStopsAtNulAndLeavesStreamAfterField() throws Exception {
		byte[] did = "0000-000000-00000".getBytes("GBK");
		byte[] xml = "<Root/>".getBytes("UTF-8");
		// The 17-byte DID plus 15 zero bytes fill the 32-byte field.
		byte[] data = new byte[32 + xml.length];
		System.arraycopy(did, 0, data, 0, did.length);
		System.arraycopy(xml, 0, data, 32, xml.length);
		ByteArrayInputStream raw = new ByteArrayInputStream(data);

		assertEquals("0000-000000-00000", StreamUtil.readStringGbk(new ReverseDataInput(new DataInputStream(raw)), 32));
		assertEquals(xml.length, raw.available());
		assertEquals('<', raw.read());
	}
}
