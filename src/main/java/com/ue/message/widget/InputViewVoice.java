/*
 * Records one AMR voice clip from the microphone into a temp voice folder and reports its path and
 * length. startRecorder creates the file and starts a one-second Timer that stops the recording by
 * itself after about a minute; otherwise executeVoice stops it. executeVoice then works out the
 * duration from the start and stop times and passes it with the path to the listener. stopRecorder
 * can be reached from both the timer thread and the caller, so it locks and clears the recorder.
 */
package com.ue.message.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Toast;

import com.ue.asf.ID;
import com.ue.asf.app.ASFApplication;
import com.ue.oa.calendar.util.DateUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import xsf.Result;

public class InputViewVoice {
	private Timer timer;
	private MediaRecorder recorder = null;
	private String recordFilePath = null;
	private String recordFileName = null;
	private int secondTemp = 0;// 时间计数
	private int seconds = 0;// 时间
	private long startVoiceT = 0;// 开始录音时间
	private volatile long stopVoiceT = 0;// 停止录音时间

	/**
	 * 开始录音
	 * */
	public void startRecorder(Context context) {
		startVoiceT = DateUtil.getDate().getTime();
		Log.e("startVoiceT", startVoiceT + "");
		starTimer();

		recordFilePath = ASFApplication.getTempDir() + "voice/";
		recordFileName = ID.get16bID() + ".amr";
		File file = new File(recordFilePath + recordFileName);
		File path = file.getParentFile();
		if (!path.exists() && !path.mkdirs()) {
			Log.d("Record", "文件不存在");
		}

		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recordFilePath + recordFileName);
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			stopRecorder();
			// Clearing the name makes executeVoice skip the listener for a failed recording.
			recordFileName = null;
			Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 时间记录
	 * */
	private void starTimer() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				secondTemp++;
				if (secondTemp >= 60) {// 超过最大录音时间停止录音
					timer.cancel();
					seconds = secondTemp;
					secondTemp = 0;
					stopRecorder();
				} else {
					seconds = secondTemp;
				}
			}
		};
		// The first run is immediate, so the count reaches 60 on the run at about 59 s; with the
		// one-second wait in stopRecorder, the clip lasts about 60 s.
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 停止录音
	 * */
	public void stopRecorder() {
		try {
			Thread.sleep(1000);// 录完一秒再停止
		} catch (Exception e) {
		}

		secondTemp = 0;
		timer.cancel();
		// Only the first of two stops finds a recorder and sets stopVoiceT; the second sees null
		// and leaves the time unchanged.
		synchronized (this) {
			try {
				if (recorder != null) {
					stopVoiceT = DateUtil.getDate().getTime();
					recorder.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (recorder != null) {
					recorder.release();
				}
			}
			recorder = null;
		}
	}

	/**
	 * 录音执行
	 * */
	public void executeVoice(InputViewActionListener actionListener) {
		// At 60 the timer has already stopped the recorder.
		if (seconds < 60) {
			stopRecorder();
		}
		long date = stopVoiceT;
		// Whole seconds, rounded down and never below 1: a 2.5 s clip gives 2, and a 0.4 s clip
		// gives 1.
		int time = (int) ((date - startVoiceT) / 1000);
		Log.e("InputViewVoice", time + "");
		if (time <= 0) {
			time = 1;
		}
		if (actionListener != null && recordFileName != null) {
			Result result = new Result(true);
			String path = recordFilePath + recordFileName;
			result.set("PATH", path);
			result.set("TIME", time);
			actionListener.onAction(9, result);
		}
	}

}
