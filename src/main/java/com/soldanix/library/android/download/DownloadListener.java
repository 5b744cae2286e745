package com.soldanix.library.android.download;

/**
 * download监听器
 * 
 */
public interface DownloadListener {
	/**
	 * 下载开始
	 */
	public void onStart(String key);

	/**
	 * 下载过程中进度回调
	 */
	public void onProgress(String key, int progress);

	/**
	 * 下载完毕
	 */
	public void onFinish(String key);

	/**
	 * 下载停止
	 */
	public void onStop(String key);

	/**
	 * 下载失败
	 */
	public void onFail(String key);
}
