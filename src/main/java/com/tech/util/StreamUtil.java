/*
 * Reads and writes fixed-length string fields in binary streams, encoding them as GBK, UTF-8 or
 * ISO-8859-1.
 */
package com.tech.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * 定长字符串的读写: 不足补0, 超长截断(保留结尾的0)
 */
public class StreamUtil {

	public static String readStringGbk(DataInput in, int len) throws IOException {
		byte[] buf = new byte[len];
		in.readFully(buf);
		int end = 0;
		// The string ends at the first zero byte, or at len when there is none; all len bytes are
		// still read, and those after the end are dropped.
		while (end < len && buf[end] != 0) {
			end++;
		}
		return new String(buf, 0, end, "GBK");
	}

	public static void writeString(DataOutput out, String str, int len) throws IOException {
		writeBytes(out, str == null ? null : str.getBytes("UTF-8"), len);
	}

	public static void writeString8859(DataOutput out, String str, int len) throws IOException {
		writeBytes(out, str == null ? null : str.getBytes("ISO-8859-1"), len);
	}

	public static void writeStringGbk(DataOutput out, String str, int len) throws IOException {
		writeBytes(out, str == null ? null : str.getBytes("GBK"), len);
	}

	private static void writeBytes(DataOutput out, byte[] data, int len) throws IOException {
		byte[] buf = new byte[len];
		if (data != null) {
			// At most len-1 bytes are copied, so the last byte always stays 0. For example, with
			// len 4, "abcdef" is written as a, b, c, 0. A null string writes len zero bytes.
			System.arraycopy(data, 0, buf, 0, Math.min(data.length, len - 1));
		}
		out.write(buf);
	}
}
