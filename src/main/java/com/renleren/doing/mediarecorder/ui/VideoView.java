/*
 * Plays a video path through a MediaPlayer drawn on this SurfaceView. A player is built only when
 * both the path and the surface exist, by setVideoPath, reOpen or surfaceCreated, and it is torn
 * down in surfaceDestroyed. Losing the surface therefore drops the player, and getting the surface
 * back builds a new one. prepared and startWhenPrepared carry a start request across asynchronous
 * preparation. The player's callbacks are forwarded to the listener fields, and
 * OnPlayStateListener is told when playback starts, completes or cannot open.
 */
package com.renleren.doing.mediarecorder.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 播放本地视频的SurfaceView。setVideoPath后在Surface可用时准备播放器；
 * 准备好之前调用start会在准备好后开始播放。打不开的文件按停止播放通知OnPlayStateListener。
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private String path;
	/**
	 * True only between onPrepared and an error or a release; MediaPlayer.start is called only
	 * while it is true.
	 */
	private boolean prepared = false;
	// 准备好后是否开始播放
	private boolean startWhenPrepared = false;
	/**
	 * Kept so that each newly built player gets the last requested setting.
	 */
	private boolean looping = false;

	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
	private OnPlayStateListener onPlayStateListener;

	public VideoView(Context context) {
		super(context);
		// Registering this callback lets surface creation and destruction drive player setup and
		// teardown.
		getHolder().addCallback(this);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	/**
	 * @param path 视频地址，本地文件用file://...
	 */
	public void setVideoPath(String path) {
		this.path = path;
		openVideo();
	}

	/**
	 * 用同一个地址重新创建播放器
	 */
	public void reOpen() {
		openVideo();
	}

	private void openVideo() {
		if (path == null || surfaceHolder == null) {
			// Surface创建后会再打开
			return;
		}
		// The previous player is reset and released first, so repeated calls do not leave two
		// players alive.
		releasePlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
				// Honours a start() call that arrived before preparation finished.
				if (startWhenPrepared) {
					start();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (onPlayStateListener != null) {
					onPlayStateListener.onStateChanged(false);
				}
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Once this is cleared, start() only queues a request instead of starting a failed
				// player.
				prepared = false;
				if (onErrorListener != null) {
					return onErrorListener.onError(mp, what, extra);
				}
				// Returning false lets MediaPlayer also fire onCompletion, which reports that
				// playback stopped.
				return false;
			}
		});
		// Taken from the field because each open builds a new player; setOnSeekCompleteListener
		// also updates a live player.
		mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
		mediaPlayer.setLooping(looping);
		try {
			mediaPlayer.setDataSource(getContext(), Uri.parse(path));
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation completes later in the OnPreparedListener above, so every setup step
			// must come before this call.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			// 打不开的文件不再重试，按停止播放通知
			e.printStackTrace();
			releasePlayer();
			if (onPlayStateListener != null) {
				onPlayStateListener.onStateChanged(false);
			}
		}
	}

	/**
	 * 开始播放；还没准备好时等准备好后开始
	 */
	public void start() {
		// Example: calling setVideoPath and then start before onPrepared only sets
		// startWhenPrepared. onPrepared calls start again, which now plays and reports true. If
		// the player is already playing, nothing is reported.
		if (mediaPlayer != null && prepared) {
			startWhenPrepared = false;
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				if (onPlayStateListener != null) {
					onPlayStateListener.onStateChanged(true);
				}
			}
		} else {
			startWhenPrepared = true;
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(looping);
		}
	}

	/**
	 * 释放播放器，不再播放
	 */
	public void release() {
		// Cleared first so that a pending start request does not fire when a player is opened
		// again later.
		startWhenPrepared = false;
		releasePlayer();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			// The player is reset before it is released, and the field is nulled so that start and
			// setLooping skip it.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		prepared = false;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		onSeekCompleteListener = l;
		if (mediaPlayer != null) {
			mediaPlayer.setOnSeekCompleteListener(l);
		}
	}

	public void setOnPlayStateListener(OnPlayStateListener l) {
		onPlayStateListener = l;
	}

	/**
	 * A player rebuilt here starts from the beginning, and it starts automatically only if a start
	 * request is still pending.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		openVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Clearing the holder blocks openVideo until the next surfaceCreated, since the player needs a
	 * live surface to draw on.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		releasePlayer();
	}

	/**
	 * 播放状态变化：开始播放时true，播放结束时false
	 */
	public interface OnPlayStateListener {
		void onStateChanged(boolean isPlaying);
	}
}
