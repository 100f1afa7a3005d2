/*
 * Implements DataOutput over a DataOutputStream, byte-reversing each short, char, int and long
 * before the stream writes it big-endian, so the bytes land little-endian. Floats and doubles go
 * through their int or long bit patterns. Single bytes, arrays, booleans and writeBytes pass
 * through unchanged.
 */
package com.tech.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 小端(Little-Endian)写入, 与设备端C结构体字节序一致; 单字节和字节数组直接透传
 */
public class ReverseDataOutput implements DataOutput {
	private final DataOutputStream m_out;

	public ReverseDataOutput(DataOutputStream out) {
		m_out = out;
	}

	@Override
	public void write(int b) throws IOException {
		m_out.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		m_out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		m_out.write(b, off, len);
	}

	@Override
	public void writeBoolean(boolean v) throws IOException {
		m_out.writeBoolean(v);
	}

	@Override
	public void writeByte(int v) throws IOException {
		m_out.writeByte(v);
	}

	@Override
	public void writeShort(int v) throws IOException {
		// The cast keeps only the low 16 bits, so 0x1234 is written as 34 12.
		m_out.writeShort(Short.reverseBytes((short) v));
	}

	@Override
	public void writeChar(int v) throws IOException {
		m_out.writeChar(Character.reverseBytes((char) v));
	}

	@Override
	public void writeInt(int v) throws IOException {
		m_out.writeInt(Integer.reverseBytes(v));
	}

	@Override
	public void writeLong(long v) throws IOException {
		m_out.writeLong(Long.reverseBytes(v));
	}

	@Override
	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	@Override
	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	@Override
	public void writeBytes(String s) throws IOException {
		m_out.writeBytes(s);
	}

	@Override
	public void writeChars(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			// Each char goes through writeChar, so every UTF-16 unit is written low byte first.
			writeChar(s.charAt(i));
		}
	}

	@Override
	public void writeUTF(String s) throws IOException {
		// Passed through, so the two-byte length prefix stays in DataOutputStream's big-endian
		// order.
		m_out.writeUTF(s);
	}
}
