/*
 * Shows one material, taken from the static material field set by the caller, and lets the user
 * download, open or play it. A download URL containing ".mp4" only gets a Play button that hands
 * the URL to the video activity. Other materials show Download or Open depending on DownloadUtil's
 * record for the material id. Downloads go through the shared DownloadService, keyed by the file
 * name at the end of the URL. A listener registered in onCreate and removed in onDestroy updates
 * the button text while progress arrives and, on completion, records the material and swaps
 * Download for Open.
 */
package com.solritro.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.R;
import com.solritro.model.Material;
import com.solritro.util.DownloadUtil;
import com.solritro.util.SolriTroUtil;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.cache.AsyncImageLoader.ImageCallback;
import com.soldanix.library.android.download.DownloadListener;
import com.soldanix.library.android.download.DownloadService;

import java.io.File;

/**
 * 资料下载详情
 */
public class DataDownloadDetailActivity extends Activity {
	
	private View layoutBack;
	private ImageView imgLogo;
	private TextView txtTitle;
	private TextView txtContent;
	private Button btnDownload;
	private Button btnOpen;
	private Button btnPlay;
	
	/**
	 * Must be set before launch, because onCreate reads it directly.
	 */
	public static Material material;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.data_download_detail);
		layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtContent = (TextView) findViewById(R.id.txt_content);
		imgLogo = (ImageView) findViewById(R.id.img_logo);
		btnDownload = (Button) findViewById(R.id.btn_download);
		btnDownload.setOnClickListener(onDownloadClickListener);
		btnOpen = (Button) findViewById(R.id.btn_open);
		btnOpen.setOnClickListener(onOpenClickListener);
		btnPlay = (Button) findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(onPlayClickListener);
		txtTitle.setText(material.getTitle());
		txtContent.setText(material.getContent());
		
		if (isVideo(material.getDownloadUrl())) {
			btnDownload.setVisibility(View.GONE);
			btnOpen.setVisibility(View.GONE);
			btnPlay.setVisibility(View.VISIBLE);
		} else {
			// This choice relies on DownloadUtil.addDownload, called when a download finishes,
			// storing the material under the id checked here.
			boolean isDownloaded = DownloadUtil.isDownloaded(this, material.getId());
			btnDownload.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
			btnOpen.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
			btnPlay.setVisibility(View.GONE);
		}
		
		BitmapDrawable drawable = AsyncImageLoader.getInstance().loadDrawable(material.getImageUrl());
		if (drawable != null) {
			imgLogo.setImageDrawable(drawable);
		}
		AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
		DownloadService.getInstance().addDownloadListener(downloadListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
		DownloadService.getInstance().removeDownloadListener(downloadListener);
	}
	
	// 下载地址中最后一个"/"之后的文件名
	private String getDownloadKey() {
		// For a URL ending in "/files/guide.pdf", lastIndexOf gives the slash position, index is
		// one past it, and the key is "guide.pdf". A URL with no slash gives -1 + 1 = 0, so the
		// key is the whole URL. A null URL gives an empty key.
		String key = "";
		if (material.getDownloadUrl() != null) {
			int index = material.getDownloadUrl().lastIndexOf("/") + 1;
			key = material.getDownloadUrl().substring(index, material.getDownloadUrl().length());
		}
		return key;
	}
	
	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener onDownloadClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same key is later matched against listener events and used to find the stored
			// file, so all three must derive it the same way.
			DownloadService.getInstance().download(getDownloadKey(), material.getTitle(), material.getDownloadUrl());
		}
	};

	private OnClickListener onOpenClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// ".doc" is tested first, so a URL containing both ".doc" and ".pdf" is opened as
				// a Word document. A ".docx" URL also matches here.
				if (material.getDownloadUrl().contains(".doc")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The file is located through the service using the same key the download was
					// started with.
					Uri uri = Uri.fromFile(new File(DownloadService.getInstance().getDownloadPath(getDownloadKey())));
					intent.setDataAndType(uri,"application/msword");
					startActivity(intent);
				} else if (material.getDownloadUrl().contains(".pdf")) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(DownloadService.getInstance().getDownloadPath(getDownloadKey())));
					intent.setDataAndType(uri,"application/pdf");
					startActivity(intent);
				} else {
					if (SolriTroUtil.isChinese()) {
						Toast.makeText(DataDownloadDetailActivity.this, "文件类型错误", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(DataDownloadDetailActivity.this, "error type", Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private OnClickListener onPlayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Video is passed by URL, so it is never downloaded through the service here.
			SolriTroUtil.startVideoActivity(DataDownloadDetailActivity.this, material.getDownloadUrl());
		}
	};
	
	private ImageCallback imageCallback = new ImageCallback() {
		@Override
		public void imageLoaded(BitmapDrawable bitmapDrawable, String url) {
			if (url == material.getImageUrl()) {
				imgLogo.setImageDrawable(bitmapDrawable);
			}
		}
	};
	
	private DownloadListener downloadListener = new DownloadListener() {
		
		@Override
		public void onStop(String key) {
		}
		
		@Override
		public void onStart(final String key) {
			// Each callback posts its work to the UI thread before touching the buttons, so it
			// does not matter which thread the service calls from.
			DataDownloadDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The service is shared, so events for other downloads are ignored by
					// comparing keys.
					if (key.equals(getDownloadKey())) {
						btnDownload.setText(getString(R.string.data_download) + "(0%)");
					}
				}
			});
		}
		
		@Override
		public void onProgress(final String key, final int progress) {
			DataDownloadDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (key.equals(getDownloadKey())) {
						// A progress value of 42 gives the label text plus "(42%)".
						btnDownload.setText(getString(R.string.data_download) + "(" +progress + "%)");
					}
				}
			});
		}
		
		@Override
		public void onFinish(final String key) {
			DataDownloadDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (key.equals(getDownloadKey())) {
						if (SolriTroUtil.isChinese()) {
							Toast.makeText(DataDownloadDetailActivity.this, "下载完成", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(DataDownloadDetailActivity.this, "download finish", Toast.LENGTH_LONG).show();
						}
						// Recording the material here is what makes a later visit show Open
						// instead of Download.
						DownloadUtil.addDownload(DataDownloadDetailActivity.this, material);
						btnDownload.setVisibility(View.GONE);
						btnOpen.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		@Override
		public void onFail(final String key) {
			DataDownloadDetailActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (key.equals(getDownloadKey())) {
						if (SolriTroUtil.isChinese()) {
							Toast.makeText(DataDownloadDetailActivity.this, "下载失败", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(DataDownloadDetailActivity.this, "download fail", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}
	};
	
	private boolean isVideo(String url) {
		// A null URL counts as not a video, which routes the material to the download branch.
		return url != null && url.contains(".mp4");
	}
}
