package com.tech.util;

import java.io.File;

public class FileUtil {

	public static boolean deleteFile(File file) {
		// Returns false for null, a directory or a missing path without trying to delete, and also
		// when the delete itself fails.
		return file != null && file.isFile() && file.delete();
	}

	/** 删除目录及其下所有文件 */
	public static void deleteFoder(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// listFiles gives null for a plain file, which ends the recursion; failed deletes are not
		// reported.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFoder(child);
			}
		}
		file.delete();
	}
}
