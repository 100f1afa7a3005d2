package com.buid;

/**
 * 编译配置
 */
public class AppBuildConfig {
	/** 发布版本(false为调试版本) */
	public static boolean isReleaseVersion = !com.ixlalia.BuildConfig.DEBUG;
}
