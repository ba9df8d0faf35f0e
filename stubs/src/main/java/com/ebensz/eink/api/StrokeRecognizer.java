// Stand-in for the Ebensz pen SDK (not served by any registry): handwriting recognition. Nothing
// is recognised here, so no result is ever delivered.
package com.ebensz.eink.api;

import android.content.Context;

import com.ebensz.recognizer.latest.Result;

public class StrokeRecognizer {

	public interface OnResultListener {
		void onComplete(int sessionId, Result result);

		void onCancel(int sessionId);
	}

	private OnResultListener listener;

	public StrokeRecognizer(Context context) {
	}

	public void setOnResultListener(OnResultListener listener) {
		this.listener = listener;
	}
}
