/*
 * Chooses the directory where the library stores files: the SD-card path when external storage is
 * mounted, else a path under the data directory. initConfig can replace both defaults with one
 * directory. Each call to getFileStoreDir creates the chosen folder and a ".nomedia" subfolder if
 * they are missing.
 */
package com.soldanix.library.android.config;

import android.content.Context;
import android.os.Environment;

import com.soldanix.library.android.tools.LogUtil;

import java.io.File;

public class Config {
	
	private final static LogUtil log = new LogUtil();
	public static String sysFileDir = Environment.getDataDirectory()
			.getAbsolutePath() + "/data/com.soldanix/.files/";

	//文件存储目录
	public static String sdcardFileDir =Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/winnerlibrary/.files/";
	
	public class ConfigParams {
		//文件存储目录
		public String fileStoreDir;
	}
	
	public static void initConfig(Context context,ConfigParams configParams)
	{
		// getFileStoreDir gives this directory whether or not the SD card is mounted.
		String dir = configParams.fileStoreDir.endsWith("/") ? configParams.fileStoreDir : configParams.fileStoreDir + "/";
		// A trailing slash is added because callers append folder names directly, so "/x/files"
		// becomes "/x/files/" and "imagecache/" lands inside it.
		sysFileDir = dir;
		sdcardFileDir = dir;
	}
	
	/**
	 * 文件存储目录。
	 * 
	 * @return
	 */
	public static String getFileStoreDir() {
		String tempFilePath = "";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			log.d("No SDCard");
			tempFilePath=Config.sysFileDir;
		} else {
			tempFilePath = Config.sdcardFileDir;
		}
		
		File file = new File(tempFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		try{
			String tempCacheFilePath=tempFilePath+".nomedia/";
			file=new File(tempCacheFilePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		log.d("filestore:"+ tempFilePath);
		
		return tempFilePath;
	}
	
}
