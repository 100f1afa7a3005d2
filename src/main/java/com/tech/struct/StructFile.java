/*
 * A mutable bean of two strings and two booleans; the booleans start as false and the strings as
 * null.
 */
package com.tech.struct;

public class StructFile {
	private String fileName;
	private String filePath;
	private boolean isLocked;
	private boolean seleted;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isLocked() {
		return isLocked;
	}

	/**
	 * Named setIsLocked, while the getter is isLocked.
	 */
	public void setIsLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public boolean isSeleted() {
		return seleted;
	}

	public void setSeleted(boolean seleted) {
		this.seleted = seleted;
	}

}
