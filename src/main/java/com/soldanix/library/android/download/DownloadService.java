/*
 * A singleton downloads URLs into files under a download folder in the configured store directory,
 * with one worker task per key on a thread pool. download marks the key as downloading and submits
 * the task. The task resumes from the current file length with a Range header, writes chunks,
 * checks the stop flag before each read and reports start, percent, finish, stop or fail to the
 * listeners. The finish, stop and fail notifications also drop the key from the downloading map,
 * which lets a later download of that key start. Caller and worker threads share both maps under
 * the instance lock.
 */
package com.soldanix.library.android.download;

import com.soldanix.library.android.config.Config;
import com.soldanix.library.android.tools.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载相关服务
 * 
 */
public class DownloadService {
	/**
	 * Created on first call to getInstance, which is synchronized so two threads can't each build
	 * one.
	 */
	private static DownloadService _instance = null;

	/**
	 * Holds keys whose worker is queued or running; while a key is here, download ignores new
	 * requests for it.
	 */
	private Map<String, Boolean> mDownloadingMap = new HashMap<String, Boolean>();
	/**
	 * Holds stop requests; the worker reads this before every read from the stream.
	 */
	private Map<String, Boolean> mStopMap = new HashMap<String, Boolean>();
	/**
	 * A cached pool starts a new thread when none is idle, so a download never waits behind
	 * another.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Listeners are called in list order from the worker thread, while the instance lock is held.
	 */
	private List<DownloadListener> mDownloadListenerList = new ArrayList<DownloadListener>();
	private LogUtil log = new LogUtil();

	public static synchronized DownloadService getInstance() {
		if (_instance == null) {
			_instance = new DownloadService();
		}
		return _instance;
	}

	/**
	 * 下载接口
	 */
	public synchronized void download(final String key, final String name, final String url) {
		// 检查是否正在下载
		if (mDownloadingMap.containsKey(key)) {
			// A second request for a key that is still active is dropped without any callback.
			return;
		}
		// A stop flag left from an earlier run would otherwise end the new worker at its first
		// check.
		mStopMap.remove(key);
		mDownloadingMap.put(key, true);

		executorService.submit(new Runnable() {
			public void run() {
				notifyStart(key);

				RandomAccessFile randomAccessFile = null;
				InputStream is = null;
				try {
					URL urlReq = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) urlReq.openConnection();

					File file = new File(getDownloadFolder());
					if (!file.exists()) {
						file.mkdirs();
					}

					// The file is named by the key alone, so the same key always resumes the same
					// file.
					String downloadFilePath = getDownloadFolder() + key;
					File downloadFile = new File(downloadFilePath);
					if (!downloadFile.exists()) {
						downloadFile.createNewFile();
					}

					// 已有部分内容时断点续传
					if (downloadFile.length() > 0) {
						// For example, with 4096 bytes on disk the header asks for "bytes=4096-".
						conn.setRequestProperty("RANGE", "bytes=" + downloadFile.length() + "-");
					}
					conn.connect();

					is = conn.getInputStream();
					randomAccessFile = new RandomAccessFile(downloadFile, "rw");
					// A server that ignores the range answers with the whole file, which replaces the
					// partial one.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						randomAccessFile.setLength(0);
					}
					// After a truncate the length is 0 and writing starts at the beginning;
					// otherwise it appends after the partial data.
					randomAccessFile.seek(downloadFile.length());
					// With 4096 bytes on disk and a 6000-byte reply, total is 10096.
					long total = conn.getContentLength() + downloadFile.length();

					// Progress counts the bytes already on disk and those read in this run.
					int progress = (int) downloadFile.length();
					int len = 0;
					byte[] buffer = new byte[1024];
					do {
						if (isStop(key)) {
							notifyStop(key);
							return;
						}

						len = is.read(buffer);
						progress += len;

						int percent = 0;
						if (total != 0) {
							// For example, 5048 of 10096 bytes gives 50.
							percent = (int) ((float) progress / total * 100);
						}

						notifyProgress(key, percent);

						// The last progress report comes before finish, and nothing is written for
						// the end-of-stream read.
						if (len <= 0) {
							notifyFinish(key);
							break;
						}

						randomAccessFile.write(buffer, 0, len);
					} while (len > 0);
				} catch (Exception e) {
					e.printStackTrace();
					log.error(e);
					// Any exception, including a failed connect or bad URL, reports failure and
					// frees the key.
					notifyFail(key);
				} finally {
					try {
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 停止下载
	 */
	public synchronized void stopDownload(String key) {
		// The key stays in the downloading map until the worker sees the flag before its next read,
		// so a new download of the key can't start beside the old worker.
		mStopMap.put(key, true);
	}

	/**
	 * 获得下载路径
	 */
	public String getDownloadPath(String key) {
		return getDownloadFolder() + key;
	}

	/**
	 * 获取下载状态
	 */
	public synchronized DownloadState getDownloadState(String key) {
		DownloadState state = DownloadState.NO_DOWNLOAD;
		if (isFinish(key)) {
			state = DownloadState.FINISH;
		} else if (mDownloadingMap.containsKey(key)) {
			state = DownloadState.DOWNLOADING;
		} else {
			// With no active worker, an existing file counts as stopped, whether it is partial or
			// complete.
			String downloadPath = getDownloadFolder() + key;
			File file = new File(downloadPath);
			if (file.exists()) {
				state = DownloadState.STOPPED;
			} else {
				state = DownloadState.NO_DOWNLOAD;
			}
		}
		return state;
	}

	/**
	 * 添加下载监听器
	 */
	public synchronized void addDownloadListener(DownloadListener downloadListener) {
		mDownloadListenerList.add(downloadListener);
	}

	/**
	 * 移除下载监听器
	 */
	public synchronized void removeDownloadListener(DownloadListener downloadListener) {
		mDownloadListenerList.remove(downloadListener);
	}

	/**
	 * 通知下载开始
	 */
	private synchronized void notifyStart(String key) {
		for (int i = 0; i < mDownloadListenerList.size(); i++) {
			DownloadListener downloadListener = mDownloadListenerList.get(i);
			if (downloadListener != null) {
				downloadListener.onStart(key);
			}
		}
	}

	/**
	 * 通知下载进度
	 */
	private synchronized void notifyProgress(String key, int progress) {
		for (int i = 0; i < mDownloadListenerList.size(); i++) {
			DownloadListener downloadListener = mDownloadListenerList.get(i);
			if (downloadListener != null) {
				downloadListener.onProgress(key, progress);
			}
		}
	}

	/**
	 * 通知下载完毕
	 */
	private synchronized void notifyFinish(String key) {
		for (int i = 0; i < mDownloadListenerList.size(); i++) {
			DownloadListener downloadListener = mDownloadListenerList.get(i);
			if (downloadListener != null) {
				downloadListener.onFinish(key);
			}
		}
		// The key is removed only after the listeners return, so during onFinish getDownloadState
		// still reports DOWNLOADING.
		removeFromDownloadingList(key);
	}

	/**
	 * 通知下载停止
	 */
	private synchronized void notifyStop(String key) {
		for (int i = 0; i < mDownloadListenerList.size(); i++) {
			DownloadListener downloadListener = mDownloadListenerList.get(i);
			if (downloadListener != null) {
				downloadListener.onStop(key);
			}
		}
		removeFromDownloadingList(key);
	}

	/**
	 * 通知下载失败
	 */
	private synchronized void notifyFail(String key) {
		for (int i = 0; i < mDownloadListenerList.size(); i++) {
			DownloadListener downloadListener = mDownloadListenerList.get(i);
			if (downloadListener != null) {
				downloadListener.onFail(key);
			}
		}
		removeFromDownloadingList(key);
	}

	/**
	 * 从正在下载列表中移除
	 */
	private synchronized void removeFromDownloadingList(String key) {
		mDownloadingMap.remove(key);
	}

	/**
	 * 获取下载文件保存目录
	 */
	private String getDownloadFolder() {
		// The trailing slash lets callers append the key directly.
		return Config.getFileStoreDir() + "download/";
	}

	/**
	 * 检查停止标记
	 */
	private synchronized boolean isStop(String key) {
		boolean isStop = false;
		if (mStopMap.containsKey(key)) {
			// Only stopDownload writes to this map, and it only ever stores true.
			isStop = mStopMap.get(key).booleanValue();
		}
		return isStop;
	}

	private boolean isFinish(String key) {
		return false;
	}
}
