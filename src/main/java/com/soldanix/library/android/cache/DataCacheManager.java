/*
 * Stores strings as UTF-8 files in a "datacache/" folder, one file per key, and reads them back
 * whole. Callers test with isCacheExsit, write with saveCache, read with getCacheContent and
 * delete with removeCache. Errors are logged rather than thrown.
 */
package com.soldanix.library.android.cache;

import com.soldanix.library.android.config.Config;
import com.soldanix.library.android.tools.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * 数据缓存管理类。
 */
public class DataCacheManager {
	private final static LogUtil log = new LogUtil();
	private static DataCacheManager _instance=null;
	/**
	 * Computed when the instance is created, from whichever directory getFileStoreDir picks at
	 * that moment.
	 */
	private String CACHE_FOLDER_PATH=Config.getFileStoreDir()+"datacache/";
	
	private DataCacheManager(){
		File fileFolder=new File(CACHE_FOLDER_PATH);
		if (!fileFolder.exists())
		{  
			fileFolder.mkdirs();
		}
	};
	
	public static 	synchronized DataCacheManager getInstance(){
		if(_instance==null) _instance=new DataCacheManager();
		return _instance;
	}
	
	/**
	 * 是否缓存中还存在。
	 * @param key	缓存key
	 * @return
	 */
	public boolean isCacheExsit(String key){
		String cacheFilePath=this.getFilePath(key);
		File file =new File(cacheFilePath);
		return file.exists();
	}
	
	/**
	 * 清除缓存。
	 * @param key
	 */
	public void removeCache(String key){
		String cacheFilePath=this.getFilePath(key);
		try {
			File file=new File(cacheFilePath);
			if(file.exists()){
				boolean rs=file.delete();
				if(!rs) log.error(cacheFilePath+"缓存删除失败");
			}
		} catch (Exception e) {
			log.error(e);
		}
	}
	
	/**
	 * 缓存内容。
	 * @param key		缓存key
	 * @param content	缓存内容
	 */
	public void saveCache(String key,String content){
		FileOutputStream fileOutputStream=null;
		try {
			File fileFolder=new File(CACHE_FOLDER_PATH);
			if (!fileFolder.exists())
			{  
				fileFolder.mkdirs();
			}
			String cacheFilePath=this.getFilePath(key);
			File file =new File(cacheFilePath);   
			if(!file.exists()) file.createNewFile();  
			// Opening the stream truncates the file, so saved content replaces the previous
			// content entirely.
			fileOutputStream = new FileOutputStream(file);   
			// A null content throws here after the file is opened, which leaves it empty; the
			// exception is only logged.
			fileOutputStream.write(content.getBytes("UTF-8"));  
			fileOutputStream.close();
		}catch (Exception e) {
			if(fileOutputStream!=null){
				try {
					fileOutputStream.close();
				} catch (Exception e2) {
					log.error(e2);
				}
			}
			log.error(e);
		}
	}
	
	/**
	 * 得到缓存。
	 * 
	 * @param key
	 * @return
	 */
	public String getCacheContent(String key){
		String cacheFilePath=this.getFilePath(key);
		File file =new File(cacheFilePath);   
		StringBuilder content=new StringBuilder();
		// A missing key or a read error gives an empty string, not null, so an absent entry and an
		// empty one look alike.
		if(file.exists()){
		  FileInputStream inputstream=null;
		  InputStreamReader inputStreamReader=null;
		  BufferedReader reader =null;
		  try {
				inputstream=new FileInputStream(file);
				inputStreamReader = new InputStreamReader(inputstream,"UTF-8");
				reader=new BufferedReader(inputStreamReader);
				// Read as characters, so that line breaks come back as they were saved.
				char[] temp=new char[1024];
				for (int n; (n = reader.read(temp)) != -1; ) {
					content.append(temp, 0, n);
				}
			}catch(Exception ex){
				log.error(ex);
			}finally{
				try{
					if(inputstream!=null) inputstream.close();
					if(inputStreamReader!=null) inputStreamReader.close();
					if(reader!=null) reader.close();
				}catch(Exception ex){
					log.error(ex);
				}
			}
		}
		
		return content.toString();
	}
	
	public void destory(){
		 // Only drops the static reference; the next getInstance builds a new manager and
		 // recomputes the folder path.
		 _instance =null;
	}
	
	protected String getFilePath(String key){
		// The key is used as the file name as given, with no escaping; the method is protected, so
		// a subclass can map keys differently.
		return CACHE_FOLDER_PATH+key;
	}
}
