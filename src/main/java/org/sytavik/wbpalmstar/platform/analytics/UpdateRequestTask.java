package org.sytavik.wbpalmstar.platform.analytics;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.IntConsumer;

/**
 * Downloads an update: args {url} (saved under the app's files by the URL's name) or {url, savePath,
 * fileName}. Progress goes to the helper's progress bar; a download the user started is offered for
 * installation when done, one started silently is only kept.
 */
public class UpdateRequestTask extends AsyncTask<Object, Integer, File> {

	private final ErrorDialogHelper helper;
	private final boolean userStarted;

	public UpdateRequestTask(ErrorDialogHelper helper, boolean userStarted) {
		this.helper = helper;
		this.userStarted = userStarted;
	}

	@Override
	protected File doInBackground(Object... args) {
		String url = (String) args[0];
		File file = args.length > 2 ? new File((String) args[1], (String) args[2]) : target(helper.context.getExternalFilesDir(null), url);
		return download(url, file, new IntConsumer() {
			public void accept(int percent) {
				publishProgress(percent);
			}
		});
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (helper.progressBar != null) {
			helper.progressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (!userStarted) {
			return;
		}
		if (file == null) {
			Toast.makeText(helper.context, "下载失败", Toast.LENGTH_SHORT).show();
			ErrorDialogHelper.setUpdateState(helper, 0);
			return;
		}
		if (helper.alertDialog != null) {
			helper.alertDialog.dismiss();
		}
		install(helper.context, file);
	}

	static File target(File dir, String url) {
		return new File(dir, url.substring(url.lastIndexOf('/') + 1));
	}

	static void install(android.content.Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Saves url to file, telling each new whole percent; null when it fails. */
	static File download(String url, File file, IntConsumer progress) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long total = conn.getContentLength();
			file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				long done = 0;
				int last = -1;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != last && percent < 100) {
						progress.accept(last = percent);
					}
				}
			}
			progress.accept(100);
			return file;
		} catch (Exception e) {
			Log.e("UpdateRequestTask", url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
