/*
 * Carries the settings for one device connection (name, domain, port, id, password, did, uuid, a
 * channel and a type) and packs them field by field into a binary record. getByteArrayOutputStream
 * writes the record into a new buffer through ReverseDataOutput. writeObject writes the same
 * fields in the same order to a stream the caller supplies. Both log toString after writing.
 * getSize reports the record length as the sum of the slot widths used by those two methods.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructNetInfo {
	private final String TAG = "Struct_"+getClass().getSimpleName();


	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_CMS = 1;
	public static final int ERROR_NO = 0;
	public static final int ERROR_PASSWORD = 112;
	public static final int ERROR_USER = 117;
	public static final int ERROR_DATE = -3;
	public static final int ERROR_NET= -10;

	/**
	 * Slot widths passed to StreamUtil for each string; getSize hard-codes the same numbers, so a
	 * change here must be made there too.
	 */
	private int STR_SIZE_NAME		  = 32;
	private int STR_SIZE_DOMAIN		  = 128;
	private int STR_SIZE_ID			  = 32;
	private int STR_SIZE_PSW		  = 16;
	private int STR_SIZE_DID		  = 32;
	private int STR_SIZE_UUID		  = 16;
	


	public static int getSize() {
		// Adds the slots in write order: name 32, domain 128, port 4, id 32, psw 16, did 32, uuid
		// 16, ch 1, type 1, giving 262.
		int size = 32 + 128 + 4 + 32 + 16 + 32 + 16 + 1 + 1;

		return size;
	}

	private String name = "IPC";
	private String domain = "203.0.113.10";
	private int port = 8000;

	private String id="";
	private String psw="";
	private String did="";
	private String uuid="";
	private char ch = 0;
	private char type = 1;	/* 0:内网设备	  1:外网设备  */


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getCh() {
		return ch;
	}

	/**
	 * The cast keeps the low 16 bits, and the serializers later send only the low 8, so setCh(300)
	 * goes out as the byte 44.
	 */
	public void setCh(int ch) {
		this.ch = (char) ch;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getType() {
		return type;
	}

	public void setType(int i) {
		this.type = (char) i;
	}

	public String getTAG() {
		return TAG;
	}

	/**
	 * Keep this and writeObject in step: they write identical sequences. Only this one creates its
	 * own buffer and ReverseDataOutput wrapper.
	 */
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		
		StreamUtil.writeString(out, name, STR_SIZE_NAME);
		StreamUtil.writeString(out, domain, STR_SIZE_DOMAIN);
		out.writeInt(port);
		
		StreamUtil.writeString8859(out, id, STR_SIZE_ID);
		StreamUtil.writeString8859(out, psw, STR_SIZE_PSW);
		StreamUtil.writeString8859(out, did, STR_SIZE_DID);
		StreamUtil.writeString8859(out, uuid, STR_SIZE_UUID);
		
	    // DataOutput.write(int) emits exactly one byte, matching the single byte getSize counts
	    // for ch and for type.
	    out.write(ch);
		out.write(type);
		LogUtil.d("Send : " + toString());
		return baos;
	}
	
	public void writeObject(DataOutput out) throws IOException {
		StreamUtil.writeString(out, name, STR_SIZE_NAME);
		StreamUtil.writeString(out, domain, STR_SIZE_DOMAIN);
		out.writeInt(port);
		
		StreamUtil.writeString8859(out, id, STR_SIZE_ID);
		StreamUtil.writeString8859(out, psw, STR_SIZE_PSW);
		StreamUtil.writeString8859(out, did, STR_SIZE_DID);
		StreamUtil.writeString8859(out, uuid, STR_SIZE_UUID);
		
	    out.write(ch);
		out.write(type);
		LogUtil.d("Send : " + toString());
	}

	// The password is masked because this text is written to the log
	public String toString() {
		return "{" +
				"name  = '" + name + '\'' +
				", domain  = '" + domain + '\'' +
				", port = " + port +
				", id = '" + id + '\'' +
				", psw = '***'" +
				", did = '" + did + '\'' +
				", uuid = '" + uuid + '\'' +
				", ch = " + (int)ch +
				", type = " + (int)type +
				'}';
	}
}
