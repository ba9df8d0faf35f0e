/*
 * Plays the video named by the "URL" intent extra, with a media controller. The VideoView comes
 * either from a layout given to the two-argument constructor or is created in code when no layout
 * id is set. Toasts report preparation, errors and completion, and the lifecycle callbacks pause,
 * resume and suspend playback.
 */
package com.ue.asf.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoViewActivity extends BaseActivity {
	protected VideoView videoView;
	
	private int layoutId;
	private int videoViewId;

	/**
	 * Android instantiates activities through this constructor, which leaves layoutId at 0 so
	 * onCreate builds the view in code.
	 */
	public VideoViewActivity() {
		super();
	}

	public VideoViewActivity(int layoutId, int videoViewId) {
		this.layoutId = layoutId;
		this.videoViewId = videoViewId;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// videoViewId must name a VideoView inside layoutId, or videoView stays null and the next
		// call fails.
		if (layoutId > 0) { // 使用预先定义的界面
			setContentView(layoutId);
			videoView = (VideoView) this.findViewById(videoViewId);
		} else { // 动态生成界面
			videoView = new VideoView(this);
			setContentView(videoView);
		}

		MediaController mc = new MediaController(this);
		videoView.setMediaController(mc);
		
		Bundle extras = getIntent().getExtras();// 读取携带的参数
		// Without a "URL" extra nothing is loaded, and the view shows empty.
		if(extras!=null && extras.containsKey("URL")){
			String videoUrl=extras.getString("URL");
			showToast("准备播放文件:"+videoUrl);
			videoView.setVideoURI(Uri.parse(videoUrl));//设置视频路径
			videoView.requestFocus();
			videoView.start();
		}
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
				showToast("播放错误...");
				// Returning false leaves the error unhandled, so MediaPlayer also calls the
				// completion listener and its toast follows this one.
				return false;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				showToast("媒体文件加载完毕，准备播放");
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				showToast("播放完毕");
			}
		});
	}

	@Override
	protected void onDestroy() {
		videoView.pause();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		videoView.resume();
	}

	@Override
	protected void onStop() {
		// suspend releases the player in onStop; onStart's resume re-prepares it from the stored
		// URI.
		videoView.suspend();
		super.onStop();
	}
	
	

}
