/*
 * Implements DataInput over a DataInputStream but returns multi-byte values in little-endian
 * order: each short, char, int or long is read big-endian by the stream and then byte-reversed.
 * Single bytes, booleans, skips and readFully go straight through. Floats and doubles are rebuilt
 * from the reversed int or long bits.
 */
package com.tech.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 小端(Little-Endian)读取, 与设备端C结构体字节序一致; 单字节和readFully直接透传, 不预读
 */
public class ReverseDataInput implements DataInput {
	private final DataInputStream m_in;

	public ReverseDataInput(DataInputStream in) {
		m_in = in;
	}

	@Override
	public void readFully(byte[] b) throws IOException {
		m_in.readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		m_in.readFully(b, off, len);
	}

	@Override
	public int skipBytes(int n) throws IOException {
		return m_in.skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException {
		return m_in.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return m_in.readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return m_in.readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException {
		// Example: the bytes 34 12 are read as 0x3412 and reversed to 0x1234.
		return Short.reverseBytes(m_in.readShort());
	}

	@Override
	public int readUnsignedShort() throws IOException {
		// Masking undoes sign extension: the bytes FF FF give -1 as a short and 65535 here.
		return readShort() & 0xFFFF;
	}

	@Override
	public char readChar() throws IOException {
		return Character.reverseBytes(m_in.readChar());
	}

	@Override
	public int readInt() throws IOException {
		return Integer.reverseBytes(m_in.readInt());
	}

	@Override
	public long readLong() throws IOException {
		return Long.reverseBytes(m_in.readLong());
	}

	@Override
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public String readLine() throws IOException {
		// Line reads and modified-UTF reads are not supported and always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public String readUTF() throws IOException {
		throw new UnsupportedOperationException();
	}
}
