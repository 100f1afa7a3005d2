/*
 * Reports the number of free bytes on external storage and on the data partition.
 */
package com.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储空间查询
 */
public class MaSystemUtil {

	/**
	 * 外部存储(SD卡)可用字节数; 未挂载时返回 -1, 调用者据此改用内部存储.
	 */
	public static long getAvailableExternalMemorySize() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Multiplies free blocks by block size, using the long getters so that large volumes
			// do not overflow an int.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		}
		return -1;
	}

	/**
	 * 内部存储(数据分区)可用字节数
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
