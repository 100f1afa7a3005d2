/*
 * Holds one playback file's details as four strings: the name, the size and the timeS and timeE
 * values. All four are null until set, and the sizes and times are kept as text with no parsing or
 * checks.
 */
package com.tech.struct;

public class StructPlaybackFile {
	private String fileName;
	private String size;
	private String timeS;
	private String timeE;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTimeS() {
		return timeS;
	}

	public void setTimeS(String timeS) {
		this.timeS = timeS;
	}

	public String getTimeE() {
		return timeE;
	}

	public void setTimeE(String timeE) {
		this.timeE = timeE;
	}

}
