/*
 * Plays the video at the path passed in the videoPath intent extra on a SurfaceView, with a seek
 * bar, elapsed and total time labels and a play/pause button pair. Creating the surface builds a
 * MediaPlayer and starts asynchronous preparation. onPrepared then starts playback, sets the seek
 * range and starts a one-second timer that copies the player position to the seek bar and label. A
 * second timer hides the controls every five seconds, and a touch on the top layout shows them
 * again. Destroying the surface cancels both timers and releases the player.
 */
package com.solritro.page;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends Activity implements
		SurfaceHolder.Callback, OnPreparedListener,  
		OnBufferingUpdateListener, OnCompletionListener,
		OnSeekCompleteListener {
	
	private RelativeLayout mTopLayout;
	private static final String TAG = "MediaPlayer";
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private MediaPlayer mMediaPlayer;
	private int mVideoWidth;
	private int mVideoHeight;
	private View mLoadingWidget;
	/**
	 * STATUS starts at 0, which matches none of the named states, so the first playVideo call
	 * prepares rather than resumes.
	 */
	private int STATUS = 0;
	private final int STATUS_STOPED = 1;
	private final int STATUS_PLAYING = 2;
	private final int STATUS_PAUSED = 3;
	private String strVideoPath = "";
	private Timer timer = null;
	private Timer mControlTimer = null;
	private SeekBar mSeekBar = null;
	private TextView lblCurrentPosition = null;
	private TextView lblDuration = null;
	private Button mBtnPlay = null;
	private Button mBtnStop = null;

	
	/**
	 * The path is read before initControl registers the surface callback, because surfaceCreated
	 * hands strVideoPath to the player.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		strVideoPath = getIntent().getStringExtra("videoPath");
		initControl();
	}

	private void initControl() {
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mTopLayout.setOnTouchListener(onTouchListener);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		lblCurrentPosition = (TextView) findViewById(R.id.lbl_current_position);
		lblDuration = (TextView) findViewById(R.id.lbl_duration);
		mBtnPlay = (Button) findViewById(R.id.btn_play);
		mBtnStop = (Button) findViewById(R.id.btn_stop);
		mBtnPlay.setOnClickListener(onPlayClickListener);
		mBtnStop.setOnClickListener(onStopClickListener);
		mLoadingWidget = findViewById(R.id.loading_layout);
		mLoadingWidget.setVisibility(View.VISIBLE);
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView1);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		hideSeekBarAndButton();

		// Fires at once and then every 5000 ms, hiding the controls on the UI thread whether or
		// not they were just shown, so a touch keeps them up for at most five seconds.
		mControlTimer = new Timer("progress Updater");
		mControlTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				VideoPlayActivity.this.runOnUiThread(new Runnable() {
					// 刷新界面，UI主线程

					@Override
					public void run() {
						hideSeekBarAndButton();
					}
				});
			}

		}, 0, 5000);
	}

	private boolean checkSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	public void mMakeTextToast(String str, boolean isLong) {
		if (isLong == true) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	private OnClickListener onPlayClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			playVideo();
			mBtnStop.setVisibility(View.VISIBLE);
			mBtnPlay.setVisibility(View.GONE);
		}
	};

	private OnClickListener onStopClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Marking PAUSED makes the next play click resume with start() instead of preparing
			// again.
			STATUS = STATUS_PAUSED;
			mMediaPlayer.pause();
			mBtnStop.setVisibility(View.GONE);
			mBtnPlay.setVisibility(View.VISIBLE);
		}
	};

	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			showSeekBarAndButton();
			// Returning false leaves the touch unconsumed, so the layout still handles it as
			// usual.
			return false;
		}

	};

	/**
	 * When not paused, playback begins later in onPrepared. A failure from either call is only
	 * shown as a toast.
	 */
	private void playVideo() {
		try {
			if (STATUS == STATUS_PAUSED) {
				mMediaPlayer.start();
			} else {
				mMediaPlayer.prepareAsync();// prepare之后自动播放
			}

		} catch (Exception e) {
			mMakeTextToast("播放失败", true);
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.i(TAG, "Surface Changed");

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.i(TAG, "Surface Changed");

		// Each new surface gets a new player wired to this activity's listeners. STATUS is 0 or
		// STOPED here, so playVideo prepares it.
		mMediaPlayer = new MediaPlayer();

		try {
			mMediaPlayer.setDataSource(strVideoPath);
		} catch (Exception e) {
			mMakeTextToast("播放地址错误", true);
			e.printStackTrace();
		}
		mMediaPlayer.setDisplay(mSurfaceHolder);

		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		playVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.i(TAG, "Surface Destroyed");
		// Both timers are cancelled before release so no pending task keeps ticking against the
		// released player.
		if (timer != null)
			timer.cancel();
		if (mControlTimer != null)
			mControlTimer.cancel();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			STATUS = STATUS_STOPED; // a new surface gets a new player, which must be prepared
		}

	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Log.v(TAG, "onPrepared called");
		mVideoWidth = mMediaPlayer.getVideoWidth();
		mVideoHeight = mMediaPlayer.getVideoHeight();
		mLoadingWidget.setVisibility(View.GONE);
		// Zero width or height, as for media with no video track, leaves playback unstarted while
		// the loading view is already hidden.
		if (mVideoWidth != 0 && mVideoHeight != 0) {
			mMediaPlayer.start();
			if (mSeekBar != null) {
				mMediaPlayer.setOnSeekCompleteListener(this);
				// getDuration returns milliseconds, so the seek bar range and every progress value
				// are in milliseconds too.
				int totalSecs = mediaplayer.getDuration();
				mSeekBar.setMax(totalSecs);
				lblDuration.setText(getDurationInSeconds(totalSecs));
				updateMediaProgress();
				mBtnStop.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// 已缓冲
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// 播放结束
	}

	/**
	 * Splits milliseconds into h:mm:ss and drops leftover milliseconds. For 3725000 ms, seconds is
	 * 3725, hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5, giving "1:02:05".
	 */
	private String getDurationInSeconds(int milliSeconds) {
		int seconds = milliSeconds / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) - (hours * 60);
		seconds = seconds - ((hours * 3600) + (minutes * 60));
		return String.format("%d:%02d:%02d", hours, minutes, seconds);
	}

	private void updateMediaProgress() {

		// Ticks every 1000 ms from now and posts to the UI thread, because the Timer thread must
		// not touch views.
		timer = new Timer("progress Updater");
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				VideoPlayActivity.this.runOnUiThread(new Runnable() {
					// 刷新界面，UI主线程

					@Override
					public void run() {
						// The null check skips ticks that land after surfaceDestroyed has released
						// the player.
						if (mMediaPlayer != null) {
							mSeekBar.setProgress(mMediaPlayer
									.getCurrentPosition());
							setCurrentPosition(mMediaPlayer
									.getCurrentPosition());
						}
					}
				});
			}

		}, 0, 1000);
	}

	private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek. The timer's own setProgress calls report fromUser false, so
			// they never move the player.
			if (fromUser == true) {
				VideoPlayActivity.this.mMediaPlayer.seekTo(progress);
			}
		}

	};

	private void setCurrentPosition(int progress) {
		lblCurrentPosition.setText(getDurationInSeconds(progress));
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	private void showSeekBarAndButton() {
		findViewById(R.id.control_layout).setVisibility(View.VISIBLE);
	}

	private void hideSeekBarAndButton() {
		findViewById(R.id.control_layout).setVisibility(View.GONE);
	}
}
