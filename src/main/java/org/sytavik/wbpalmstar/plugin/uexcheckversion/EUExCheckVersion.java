package org.sytavik.wbpalmstar.plugin.uexcheckversion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class EUExCheckVersion extends EUExBase {

	public EUExCheckVersion(Context context, EBrowserView inParent) {
		super(context, inParent);
		this.context = context;
	}

	public static final String tag = "uexCheckVersion_";
	private static final String BUNDLE_DATA = "data";
	private static final int MSG_TAG_CHECK = 1;
	private static final int TIME_OUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";
	private Context context;

	private static final String F_CALLBACK_NAME_CHECKVERSION = "uexCheckVersion.onStatus";
	private static final int F_C_FAILED = 0;
	private static final int F_C_SUCCESS = 1;

	@Override
	protected boolean clean() {
		return true;
	}

	public void checkVersion(String[] param) {
		Message msg = new Message();
		msg.obj = this;
		msg.what = MSG_TAG_CHECK;
		Bundle bd = new Bundle();
		bd.putStringArray(BUNDLE_DATA, param);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}

	private void checkVersionMsg(String[] param) {
		if (param.length < 1) {
			return;
		}
		String url = param[0];
		int vcode = getVersionCode(context);
		String vname = getVersionName(context);
		url += "?vcode=" + vcode + "&vname=" + vname;
		new CheckThread().execute(url);
	}

	private class CheckThread extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... p) {
			String data = "";
			String url = p[0];
			try {
				data = check(url);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {

			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String downUrl = "";
					String msg = "";
					String newvname = "";
					int newvcode = 0;
					int forceUpdate = 0;
					boolean close = true;
					if (obj.has("downurl")) {
						downUrl = obj.getString("downurl");
					}
					if (TextUtils.isEmpty(downUrl)) {
						checkCallBackSuccess("当前版本已是最新版本");
						return;
					}
					if (obj.has("msg")) {
						msg = obj.getString("msg");
					}
					if (TextUtils.isEmpty(msg)) {
						msg = "发现新版本，请下载更新";
					}
					if (obj.has("forceUpdate")) {
						forceUpdate = obj.getInt("forceUpdate");
					}
					if (forceUpdate == 1) {
						close = false;
					}
					showPropmtDialog("提示", msg, "取消", "确定", close, downUrl);
				} catch (JSONException e) {
					e.printStackTrace();
					checkCallBackFalied("检测更新出错");
				}
			} else {
				checkCallBackFalied("检测更新出错");
			}
		}

	}

	private class DownThread extends AsyncTask<String, Long, String> {
		private Dialog dialog;
		private ProgressBar bar;
		private TextView tvProgress;

		public DownThread() {
			showDialog();
		}

		public void showDialog() {
			View view = LayoutInflater.from(context).inflate(
					EUExUtil.getResLayoutID("plugin_uexcheckversion_down_dialog"),
					null);
			tvProgress = (TextView) view.findViewById(EUExUtil.getResIdID("tv_progress"));
			TextView tvleft = (TextView) view.findViewById(EUExUtil.getResIdID("dialog_left_text"));
			bar = (ProgressBar) view.findViewById(EUExUtil.getResIdID("down_bar_progress"));
			tvleft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancel(true);
					dialog.dismiss();
				}
			});
			dialog = new Dialog(context, EUExUtil.getResStyleID("Style_platform_Common_Dialog"));
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager m = ((EBrowserActivity) context).getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			p.width = d.getWidth(); // 宽度设置
			dialogWindow.setAttributes(p);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... p) {
			String url = p[0];
			String savePath = p[1];
			FileOutputStream fos = null;
			InputStream bis = null;
			HttpURLConnection con = null;
			try {
				con = openConnection(url);
				int rspCode = con.getResponseCode();
				if (rspCode == HttpURLConnection.HTTP_OK|| rspCode==HttpURLConnection.HTTP_PARTIAL){
					bis = con.getInputStream();
					fos = new FileOutputStream(savePath);
					byte[] buf = new byte[1024 * 4];
					long downSise = 0;
					int read;
					long fileSize = con.getContentLength();
					while (isCancelled() == false
							&& (read = bis.read(buf)) != -1) {
						downSise += read;
						fos.write(buf, 0, read);
						if (fileSize != -1) {
							publishProgress(downSise, fileSize);
						}
					}
				} else {
					checkCallBackFalied("文件下载失败");
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				checkCallBackFalied("文件下载失败");
				return null;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (con != null) {
					con.disconnect();
				}
				if (fos != null) {
					try {
						fos.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return savePath;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				installApk(new File(result));
			}
			dialog.dismiss();
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			int read = Integer.valueOf(String.valueOf(values[0]));
			int total = Integer.valueOf(String.valueOf(values[1]));
			bar.setProgress(read);
			bar.setMax(total);
			tvProgress.setText(new StringBuilder(String.valueOf(read * 100L
					/ total)).append("%").toString());
		}
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = createConnection(url);
		connection.setConnectTimeout(TIME_OUT);
		connection.setReadTimeout(TIME_OUT);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("GET");
		return connection;
	}

	private HttpURLConnection createConnection(String url) throws IOException {
		URL httpUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) httpUrl
				.openConnection();
		return connection;
	}

	private String check(String url) throws IOException {
		HttpURLConnection con = openConnection(url);
		String data = "";
		int rspCode = con.getResponseCode();
		if (rspCode == HttpURLConnection.HTTP_OK) {
			InputStream is = con.getInputStream();
			data = inputStream2String(is);
		}
		return data;
	}

	private void down(String url) {
		String name = new StringBuilder(String.valueOf(new Date().getTime()))
				.append(".apk").toString();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return;
		}
		File file = new File(context.getFilesDir(), name); // 应用私有目录，其他应用无法替换
		if (file.exists()) {
			file.delete();
		}
		new DownThread().execute(url, file.toString());
	}

	private void installApk(File saveFile) {
		if (!saveFile.exists()) {
			return;
		}
		if (!hasSameSignatures(saveFile)) {
			saveFile.delete();
			checkCallBackFalied("文件下载失败");
			return;
		}
		saveFile.setReadable(true, false); // 安装程序须能读取
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + saveFile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private boolean hasSameSignatures(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
				PackageManager.GET_SIGNATURES);
		PackageInfo installed;
		try {
			installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| installed.signatures == null) {
			return false;
		}
		return Arrays.equals(archive.signatures, installed.signatures);
	}

	private String inputStream2String(InputStream is) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), CHARSET);
		} catch (Exception e) {
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String getVersionName(Context context) {
		PackageInfo pi = getPackageInfo(context);
		return pi.versionName;
	}

	public int getVersionCode(Context context) {
		PackageInfo pi = getPackageInfo(context);
		return pi.versionCode;
	}

	private PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	private void checkCallBackFalied(String msg) {
		String js = "javascript:" + "if(" + F_CALLBACK_NAME_CHECKVERSION
				+ "){" + F_CALLBACK_NAME_CHECKVERSION + "(" + F_C_FAILED + ",'"
				+ msg + "')}";
		onCallback(js);
	}

	private void checkCallBackSuccess(String msg) {
		String js = "javascript:" + "if(" + F_CALLBACK_NAME_CHECKVERSION
				+ "){" + F_CALLBACK_NAME_CHECKVERSION + "(" + F_C_SUCCESS
				+ ",'" + msg + "')}";
		onCallback(js);
	}

	@Override
	public void onHandleMessage(Message message) {
		if (message == null) {
			return;
		}
		Bundle bundle = message.getData();
		switch (message.what) {
		case MSG_TAG_CHECK:
			checkVersionMsg(bundle.getStringArray(BUNDLE_DATA));
			break;
		default:
			super.onHandleMessage(message);
		}
	}

	protected void showPropmtDialog(String propmt, String message,
			String leftText, String rgihtText, final boolean close,
			final String downrul) {
		final Dialog dialog = new Dialog(context,
				EUExUtil.getResStyleID("Style_platform_Common_Dialog"));
		View view = View
				.inflate(
						context,
						EUExUtil.getResLayoutID("plugin_uexcheckversion_prompt_dialog"),
						null);
		TextView topInfo = (TextView) view
				.findViewById(EUExUtil.getResIdID("dialog_top_info"));
		TextView middleInfo = (TextView) view
				.findViewById(EUExUtil.getResIdID("dialog_middle_msg"));
		TextView leftInfo = (TextView) view
				.findViewById(EUExUtil.getResIdID("dialog_left_text"));
		TextView rightInfo = (TextView) view
				.findViewById(EUExUtil.getResIdID("dialog_right_text"));
		topInfo.setText(propmt);
		middleInfo.setText(message);
		leftInfo.setText(leftText);
		rightInfo.setText(rgihtText);

		leftInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (close) {
					dialog.dismiss();
				}
			}
		});
		rightInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				down(downrul);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = ((EBrowserActivity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置
		dialogWindow.setAttributes(p);
		if (!close) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}

}
