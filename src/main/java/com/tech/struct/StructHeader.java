/*
 * Holds the header that frames each message: a head value, a length, a type byte, a channel byte
 * and a command, each with a getter and a setter. writeObject and readObject move the same five
 * fields in the same order, 2+2+1+1+2 = 8 bytes, so a header written by one can be read back by
 * the other. readObject also logs what it read.
 */
package com.tech.struct;

import android.util.Log;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class StructHeader {

	private final String TAG = "SmartMonitor_"+getClass().getSimpleName();
 

	/**
	 * Keeps 0xAA55 until setHead or readObject replaces it.
	 */
	private char head = (char) 0xAA55;
	private char length = 0;
	private byte type = 0;
	private byte channel = 0;
	private char command = 0;


	public char getHead() {
		return head;
	}

	public void setHead(char head) {
		this.head = head;
	}

	public char getLength() {
		return length;
	}

	public void setLength(char length) {
		this.length = length;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getChannel() {
		return channel;
	}

	public void setChannel(byte channel) {
		this.channel = channel;
	}

	public char getCommand() {
		return command;
	}

	public void setCommand(char command) {
		this.command = command;
	}

	
	public void writeObject(DataOutput out) throws IOException {
		out.writeShort(head);
		out.writeShort(length);
		out.writeByte(type);
		out.writeByte(channel);
		out.writeShort(command);
	}
	
	public void readObject(DataInput in) throws IOException {
		head = in.readChar();
		length = in.readChar();
		type = in.readByte();
		channel = in.readByte();
		command = in.readChar();
		
		Log.d(TAG, "Recv : " + toString());
	}
	/**
	 * type and channel are signed bytes, so a byte holding 0x80 prints as -128 rather than 128.
	 */
	public String toString() {
		return "Header{ head = 0x" + Integer.toHexString((int)head) + 
				", length = " + (int)length + 
				", type = " + (int)type +
				", channel = " + (int)channel + 
				", command = 0x" + Integer.toHexString((int)command) +
				" }";
	}

}
