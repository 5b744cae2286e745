package com.soldanix.library.android.download;

public enum DownloadState {
	FINISH, // 下载完毕
	/**
	 * Reported whenever the file exists but no download is running.
	 */
	STOPPED, // 已停止
	DOWNLOADING, // 正在下载
	NO_DOWNLOAD; // 没有下载
}
