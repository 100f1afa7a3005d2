/*
 * Checks that StructNetInfo serialises its fields in a fixed order as fixed-width, NUL-padded
 * ISO-8859-1 text slots, a little-endian int and two single bytes.
 */
package com.tech.struct;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StructNetInfoTest {

	/**
	 * Takes len bytes and returns the text before the first NUL; it fails if any later byte is
	 * non-zero. With no NUL, the whole field is the text.
	 */
	private static String text(ByteBuffer buf, int len) {
		byte[] b = new byte[len];
		buf.get(b);
		int end = 0;
		while (end < len && b[end] != 0) end++;
		for (int i = end; i < len; i++) assertEquals("NUL padded", 0, b[i]);
		return new String(b, 0, end, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void writesFieldsInOrderLittleEndianAndPadded() throws Exception {
		StructNetInfo info = new StructNetInfo();
		info.setDomain("127.0.0.1");
		info.setPort(0x1234);
		info.setId("admin");
		info.setPsw("secret");
		info.setDid("ABCD-000001-XYZW");
		info.setCh(3);
		info.setType(4);

		byte[] out = info.getByteArrayOutputStream().toByteArray();
		// 32+128+4+32+16+32+16+1+1 = 262 bytes, which puts the port at offset 160.
		assertEquals(262, out.length);
		ByteBuffer buf = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("IPC", text(buf, 32));
		assertEquals("127.0.0.1", text(buf, 128));
		assertEquals(0x1234, buf.getInt());
		assertEquals("admin", text(buf, 32));
		assertEquals("secret", text(buf, 16));
		assertEquals("ABCD-000001-XYZW", text(buf, 32));
		text(buf, 16);
		assertEquals(3, buf.get());
		assertEquals(4, buf.get());
	}
}
