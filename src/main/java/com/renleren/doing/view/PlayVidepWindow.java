/*
 * Activity that plays one video, named by the "url" intent extra, in a square VideoView. It closes
 * itself when playback stops, ends or finishes a seek, or when the video is tapped. onCreate picks
 * the source in order: first the extra itself if it names an existing file, then a cached copy
 * named StringUtils.getMD5(url) plus ".mp4" in the local video folder. Otherwise it hands the
 * paths and the view to NetOperacationUtils.httpGetFile. Every closing path calls release on the
 * view before finish.
 */
package com.renleren.doing.view;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.renleren.doing.R;
import com.renleren.doing.mediarecorder.ui.VideoView;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.FileOperationUtil;
import com.renleren.doing.util.NetOperacationUtils;
import com.renleren.doing.util.StringUtils;

public class PlayVidepWindow extends Activity{
	
	private FrameLayout frameLayout;
	
	private VideoView record_preview;
	
	private String url = "";
	
	private Context context;
	
	private ProgressBar pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.popwin_play_video);
		url = getIntent().getStringExtra("url");
		
		frameLayout = (FrameLayout) findViewById(R.id.ccccc);
		
		pb = (ProgressBar) findViewById(R.id.pb);
		
		// The view is built in code rather than taken from the layout. It is then inserted at
		// index 0 of the frame, so the frame's other children draw above it.
		record_preview = new VideoView(this, null);
		
		int[] screenSize = DrawUtil.getScreenSize(this);
		
		// screenSize[0] is used for both sides, so the video area is a centred square. Example:
		// 1080 gives a 1080 by 1080 area.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenSize[0], screenSize[0], Gravity.CENTER);
		// 拼接后缀
		String titlePath = FileOperationUtil.getLocalVideoPath(context);
		String videoPath = titlePath
				+ StringUtils.getMD5(url) + ".mp4";
		
		// 判断本地是否存在该文件
		boolean urlIsLocalFile = FileOperationUtil.isFileExist(url);
		
		boolean isCached = FileOperationUtil.isFileExist(videoPath);
		
		// A path that already exists takes priority over the cache, so such a file plays directly.
		// Only the remaining cases use the cache path.
		if (urlIsLocalFile) { // 本地存在有该文件
			pb.setVisibility(View.GONE);
			record_preview.setVideoPath("file://"+url); // 调用本地文件，路径：file://...
		} else if (isCached) {
			pb.setVisibility(View.GONE);
			record_preview.setVideoPath("file://"+videoPath); // 调用本地文件，路径：file://...
		} else { // 去下载该文件

			// Only on this path does the progress bar stay visible, until the play state reports
			// playing.
			NetOperacationUtils.httpGetFile(this, titlePath, videoPath, url,
					record_preview);
		}
		record_preview.setLayoutParams(layoutParams);
		
		frameLayout.addView(record_preview, 0); // 添加到FrameLayout布局中
		
		record_preview.setOnErrorListener(new MediaPlayer.OnErrorListener() {// 视频播放错误监听
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								// Each error triggers a reopen and restart of the same source.
								record_preview.reOpen();
								record_preview.start();			
								return false;
							}
						});
		
		record_preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record_preview.release();
				finish();
			}
		});
		
		record_preview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {// 视频播放准备监听
					@Override
					public void onPrepared(MediaPlayer mp) {
						record_preview.start();
						// Looping is turned off, so the completion listener fires once the video
						// ends and closes the activity.
						record_preview.setLooping(false);
					}
				});
		
		record_preview.setOnPlayStateListener(new VideoView.OnPlayStateListener() {// 视频播放状态监听
					@Override
					public void onStateChanged(boolean isPlaying) {// 如果播放出错
						// A switch to not playing closes the activity. A switch to playing is
						// where the progress bar left up by the download path is hidden.
						if (!isPlaying) {
							record_preview.release();
							finish();
						}else{
							pb.setVisibility(View.GONE);
						}
					}
				});
		
		record_preview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				record_preview.release();
				finish();
			}
		});

		record_preview.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// A completed seek also closes the screen, the same as completion.
				record_preview.release();
				finish();
			}
		});
	}
}
