/*
 * Loads images by URL for display, answering from an in-memory map of soft references or from a
 * PNG file under the cache folder, and otherwise starting a background download and returning
 * null. The download runs on a thread pool through loadImageFromUrl, which writes the file and
 * fills the memory map. Its result then goes through a Handler to every registered callback on the
 * handler's thread. loadDrawable and the worker threads share the three maps under the instance
 * lock.
 */
package com.soldanix.library.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.soldanix.library.android.config.Config;
import com.soldanix.library.android.tools.HttpUtil;
import com.soldanix.library.android.tools.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * url图像下载类。
 * 如果本地存在该图像文件，则直接返回。
 * 如果本地不存在该图像文件，则生成线程池异步下载该图像，并回调给callback对象。
 * 下载完成后，将该图像文件进行本地缓存。
 */
public class AsyncImageLoader {

	private static final LogUtil log = new LogUtil();
	
	private static AsyncImageLoader _instance=null;
	
	/**
	 * Built once in the constructor from Config.getFileStoreDir plus "imagecache/", so a later
	 * Config.initConfig does not move it.
	 */
	private String cachePath="";
	
	/**
	 * Maps each URL to its drawable; soft references let the VM reclaim bitmaps under memory
	 * pressure, after which loadDrawable falls back to the file.
	 */
	private HashMap<String, SoftReference<BitmapDrawable>> imageCache;
	
	/**
	 * Holds URLs whose download threw; loadDrawable returns null for them without trying again
	 * while this instance lives.
	 */
	private HashMap<String,Boolean> imageNullList;
	
	/**
	 * Holds URLs with a download in flight; loadDrawable adds the entry and the worker removes it
	 * when done, whether or not an image was obtained.
	 */
	private HashMap<String,Boolean> loadingImageList;
	
	/** Held weakly, so that a screen or adapter that is gone can be collected and its finalize (on another thread) remove it. */
	private List<WeakReference<ImageCallback>> mImageCallbackList;
	
    /**
     * A cached pool creates threads as needed, so many distinct URLs requested together give as
     * many concurrent downloads.
     */
    private ExecutorService executorService; 
    
	private AsyncImageLoader(){
		imageCache = new HashMap<String, SoftReference<BitmapDrawable>>();
		loadingImageList=new HashMap<String,Boolean>();
		mImageCallbackList=new ArrayList<WeakReference<ImageCallback>>();
		imageNullList=new HashMap<String,Boolean>();
		executorService=Executors.newCachedThreadPool();
		cachePath=Config.getFileStoreDir()+"imagecache/";
	}
	
	private AsyncImageLoader(Context context)
	{
	}
	
	/**
	 * Synchronized so that two threads making the first call cannot both construct a loader.
	 */
	public static 	synchronized AsyncImageLoader getInstance(){
		if(_instance==null) _instance=new AsyncImageLoader();
		return _instance;
	}
	
	/**
	 * Returns the live map itself, so changes made by callers affect lookups in loadDrawable.
	 */
	public HashMap<String, SoftReference<BitmapDrawable>> getImageCache() {
		return imageCache;
	}

	/**
	 * 图像加载完成后的回调处理。
	 * 
	 * @param imageDrawable	返回的图像
	 * @param imageUrl		图像的地址
	 */
	public synchronized void notifyCallback(BitmapDrawable imageDrawable, String imageUrl) {
        for (int i = 0; i < mImageCallbackList.size(); i++) {
        	// An entry whose listener has been collected yields null and is skipped; such entries
        	// are dropped only by removeCallbackListener.
        	ImageCallback imageCallback = mImageCallbackList.get(i).get();
            if (null != imageCallback) {
            	imageCallback.imageLoaded(imageDrawable, imageUrl);
            }
        }
    }
	
	/**
	 * 图像下载。
	 * 
	 * @param imageUrl		图像地址
	 */
	public BitmapDrawable loadImageFromUrl(String imageUrl){
		try {
			Bitmap bm=HttpUtil.getUrlImage(imageUrl);
			// A null bitmap returns without adding the URL to imageNullList, unlike an exception,
			// so the URL can be tried again.
			if(bm==null) return null;
			// Uses the same name that loadDrawable looks for, so the file written here is what
			// later calls read back.
			String tempPath=cachePath+getFileNameFromUrl(imageUrl);
			initFile(tempPath);
			try (FileOutputStream tempFos=new FileOutputStream(new File(tempPath))) {
				// PNG is lossless, so the quality argument of 100 has no effect.
				bm.compress(Bitmap.CompressFormat.PNG, 100, tempFos);
			}
			
			BitmapDrawable d = new BitmapDrawable(bm);
			// The maps are shared with the thread that calls loadDrawable.
			synchronized (this) {
				imageCache.put(imageUrl, new SoftReference<BitmapDrawable>(d));
			}
			return d;
		} catch (Exception e) {
			// Any exception, from the download, the file work or the decode, marks the URL as
			// failed.
			synchronized (this) {
				imageNullList.put(imageUrl, true);
			}
			return null;
		}
	}
	
	/**
	 * Each call adds a new entry, so a listener added twice is told twice for each image.
	 */
	public synchronized void addCallbackListener(ImageCallback imageCallback){
		this.mImageCallbackList.add(new WeakReference<ImageCallback>(imageCallback));
	}
	
	public synchronized void removeCallbackListener(ImageCallback imageCallback){
		// Walks backwards so that removing index i does not shift entries not yet visited; entries
		// whose listener was collected are removed too.
		for (int i = mImageCallbackList.size() - 1; i >= 0; i--) {
			ImageCallback callback = mImageCallbackList.get(i).get();
			if (callback == null || callback == imageCallback) {
				mImageCallbackList.remove(i);
			}
		}
	}
	
	/**
	 * 匹配字符生成文件名字。
	 * 
	 * @param url	url地址
	 */
	private String getFileNameFromUrl(String url) {
        String temp="";
        
		if(url==null || url.equals("")) return temp;
        
        try {
        	if(url.contains("/")){
            	int num=url.lastIndexOf("/");
            	temp=url.substring(num+1, url.length());
            	String tempPath=url.substring(0,num);
            	temp=tempPath.replace("?", "").replace("/", "").replace("\\", "").replace(":", "").replace(".", "")+temp;
            }else{
            	temp=url;
            }
        	
        	if(temp==null) return temp;
        	
            // Continuing the example, the name becomes "httpacomimgp.pngx=1"; dots stay only in
            // the last segment.
            temp=temp.replace("?", "").replace("/", "").replace("\\", "").replace(":", "");

		} catch (Exception e) {
			return "";
		}
        
		return temp;
	}
	
	/**
	 * 新建文件。
	 *
	 * @param sFileName	文件名字
	 *        
	 */
	private void initFile(String sFileName) throws Exception {
		// Deletes any old file, makes missing parent folders, then creates an empty file for the
		// caller to fill.
		File oFile = new File(sFileName);
		if ( oFile.exists() ){
			oFile.delete();
		}

		if ( !oFile.getParentFile().isDirectory() ){
			oFile.getParentFile().mkdirs();
		}
		
		oFile.createNewFile();
	}
	
	/**
	 * 图像下载并回调。
	 */
	public synchronized BitmapDrawable loadDrawable(final String imageUrl) {
		// Checks run in order: memory, known failure, download in flight, file, then network;
		// every path except a memory or file hit returns null, and the image arrives later through
		// the callbacks.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<BitmapDrawable> softReference = imageCache.get(imageUrl);
			BitmapDrawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		
		if(imageNullList.containsKey(imageUrl)){
			return null; //之前访问过，但无该url图片。
		}
		
		// Only one download per URL at a time; repeat calls return null until it finishes, and
		// its cache file, still being written, is not read.
		if(loadingImageList.containsKey(imageUrl)){
			return null; //正在处理访问。
		}
		
		//file cache
		String tempPath=cachePath+getFileNameFromUrl(imageUrl);
		if(new File(tempPath).exists() && new File(tempPath).isFile()){
			// A file that can't be decoded (damaged) is loaded again from the URL.
			Bitmap fileBitmap=BitmapFactory.decodeFile(tempPath);
			BitmapDrawable d=fileBitmap==null?null:new BitmapDrawable(fileBitmap);
			if(d!=null){
				// A file hit refills the memory map so that the next call skips the disk.
				imageCache.put(imageUrl, new SoftReference<BitmapDrawable>(d));
				return d;
			}
		}
		
		// Marked under the lock before the task is submitted, so a second call for the same URL
		// sees it at once.
		loadingImageList.put(imageUrl, true);
		
		// A Handler made without a Looper binds to the calling thread's Looper, so loadDrawable
		// needs a thread with a Looper, and the callbacks run on that thread.
		final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message message) {
	        	notifyCallback((BitmapDrawable) message.obj, imageUrl);
	        }
	    };
	    
	    executorService.submit(new Runnable(){
            public void run(){
            	BitmapDrawable d = loadImageFromUrl(imageUrl);
        		// A failed download sends no message, so listeners hear only of images that
        		// loaded.
        		if(d!=null){
        			Message message = handler.obtainMessage(0, d);
        			handler.sendMessage(message);
        		}
        		// Takes the instance lock because loadDrawable reads this map under it.
        		synchronized (AsyncImageLoader.this) {
        			loadingImageList.remove(imageUrl);
        		}
            }
        });
	    
		return null;
	}
	
	/**
	 * 图像下载回调接口
	 */
	public interface ImageCallback {
		public void imageLoaded(BitmapDrawable imageDrawable, String imageUrl);
	}
	
	/**
	 * 清理图像缓存
	 */
	public void clearCache(){
		try {
			// Only the files are deleted; the memory map and imageNullList keep their entries, so
			// drawables already loaded are still returned.
			File cacheFile=new File(cachePath);
			File[] files=cacheFile.listFiles();
			if(files!=null){
				for(File tempFile:files) tempFile.delete();
			}
		}catch(Exception ex){
			log.error(ex);
		}
	}
}
