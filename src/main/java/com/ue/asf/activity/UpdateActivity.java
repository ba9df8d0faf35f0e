/*
 * Shows the splash layout with a project-specific logo and app name, then reads the update URL,
 * APK name and required flag from the launching intent and asks the user to confirm an update. On
 * confirmation, a background thread downloads updateUrl + apkName into the work directory. For
 * each chunk it sends an UPDATE_UI message, and the handler on the main thread rewrites the
 * progress dialog title with a percentage. The counters totalLength and length are written by the
 * download thread and read by that handler. On success the main thread opens the package
 * installer; on failure it toasts, sets RESULT_CANCELED and finishes.
 */
package com.ue.asf.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.DensityUtils;
import com.ue.jsyc.R;
import com.ue.oa.config.Feature;
import com.ue.oa.config.Project;
import com.ue.oa.util.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import xsf.util.StringHelper;

public class UpdateActivity extends BaseActivity {
	/**
	 * Message code for download progress, and the only case the handler acts on.
	 */
	protected static final int UPDATE_UI = 100000;
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private String updateUrl;
	private String apkName;
	private ProgressDialog progressDialog;
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * posts and messages from the download thread run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				// Guards the division: HttpEntity reports a negative length when it is unknown,
				// and zero never reaches here. Multiplying before dividing keeps integer
				// precision, e.g. 512000 * 100 / 1024000 = 50, giving a 50% title.
				if (totalLength > 0) {
					progressDialog.setTitle("正在下载"
							+ (length * 100 / totalLength) + "%");
				}
				break;
			}
		}
	};
	/**
	 * Content length from the HTTP entity; negative when the server gives none.
	 */
	private long totalLength = 0;
	/**
	 * Bytes written so far; it accumulates and is not reset.
	 */
	private long length = 0;
	/**
	 * When true, the confirm dialog gets no cancel button, so the user can only proceed.
	 */
	private boolean isRequired = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(utils.getLayoutId(R.layout.activity_splash));
		ImageView loginIcon = (ImageView) findViewById(utils
				.getViewId(R.id.login_icon));
		// The project flags are tested in order and the first match wins; two branches also
		// enlarge the icon to 46 * 4 dip.
		if (Project.PROJECT_SH_XHYY) {
			loginIcon.setImageDrawable(getResources().getDrawable(
					utils.getDrawableId(R.drawable.logo_xhyy)));
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginIcon
					.getLayoutParams();
			layoutParams.height = DensityUtils.dip2px(this, 46 * 4);
			loginIcon.setLayoutParams(layoutParams);
		} else if (Project.PROJECT_GD_NBSGD || Project.PROJECT_GD_TONGJI
				|| Project.PROJECT_SX_TONGJI || Feature.FEATURE_LOGO_TONGJI) {
			loginIcon.setImageDrawable(getResources().getDrawable(
					utils.getDrawableId(R.drawable.logo_nbsgd_transparent)));
		} else if (Project.DEMO_COLLEGE) {
			loginIcon.setImageDrawable(getResources().getDrawable(
					utils.getDrawableId(R.drawable.demo_college_logo)));
		} else if (Project.PROJECT_SH_SHJ) {
			loginIcon.setImageDrawable(getResources().getDrawable(
					utils.getDrawableId(R.drawable.logo_shj_transparent)));
		} else if (Project.DEMO_COPYRIGHT) {
			loginIcon.setVisibility(View.INVISIBLE);
		} else if (Project.PROJECT_NMG_BGT_ZWJST) {
			loginIcon.setImageDrawable(getResources().getDrawable(
					utils.getDrawableId(R.drawable.logo_nmg_bgt2)));
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loginIcon
					.getLayoutParams();
			layoutParams.height = DensityUtils.dip2px(this, 46 * 4);
			loginIcon.setLayoutParams(layoutParams);
		}

		TextView tvAppName = (TextView) findViewById(R.id.app_name);
		CharSequence appName = "";
		if (Project.PROJECT_ZHUH_DOUMEN_GOV) {
			appName = getResources().getText(R.string.app_name_zhuh_doumen_gov);
		} else if (Project.PROJECT_ZHUH_DOUMEN_BUREAUS) {
			appName = getResources().getText(
					R.string.app_name_zhuh_doumen_bureaus);
		} else if (Project.PROJECT_ZHUH_DOUMEN_TOWN) {
			appName = getResources().getText(
					R.string.app_name_zhuh_doumen_town);
		} else if (Project.PROJECT_NMG_BGT_ZWJST) {
			appName = getResources().getText(
					R.string.app_name_nmg_bgt_zwjst);
			tvAppName.setVisibility(View.GONE);
		}
		// The text changes only when a project-specific name was chosen; otherwise the layout's
		// own text stays.
		if (StringHelper.isNotNullAndEmpty(appName)) {
			tvAppName.setText(appName);
		}

		// Precondition: the caller must pass extras, since getExtras() is dereferenced directly.
		Bundle bundle = this.getIntent().getExtras();
		updateUrl = bundle.getString("UPDATE_URL");
		apkName = bundle.getString("APK_NAME");
		isRequired = bundle.getBoolean("REQUIRED");

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("系统更新")
				.setMessage("发现新版本，请更新！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The progress dialog is built before downFile, which shows it
						// immediately.
						progressDialog = new ProgressDialog(UpdateActivity.this);
						// Non-cancelable, so back cannot dismiss it while the download runs.
						progressDialog.setCancelable(false);
						progressDialog.setTitle("正在下载");
						progressDialog.setMessage("正在升级，请稍候…");
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						downFile(updateUrl + apkName);
					}
				});

		if (!isRequired) {
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							UpdateActivity.this.setResult(RESULT_CANCELED);
							UpdateActivity.this.finish();
						}
					});
		}
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Must run on the main thread, because it shows the dialog before starting the worker.
	 */
	void downFile(final String url) {
		progressDialog.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					totalLength = entity.getContentLength();
					// A zero length counts as a failure; an unknown (negative) length still
					// downloads.
					if (totalLength != 0) {
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						try {
							if (is != null) {
								// Writes to workDir/apkName, overwriting any earlier file of that
								// name.
								File file = new File(ASFApplication.getWorkDir(),
										apkName);
								fileOutputStream = new FileOutputStream(file);

								byte[] b = new byte[1024];
								int charb = -1;
								// Reads up to 1024 bytes per pass and queues one UI message per
								// chunk, so a 1 MB file queues about 1024 progress updates.
								while ((charb = is.read(b)) != -1) {
									fileOutputStream.write(b, 0, charb);
									length += charb;
									handler.sendEmptyMessageDelayed(UPDATE_UI, 0);
								}
								fileOutputStream.flush();
							}
						} finally {
							// The nested finally closes the input stream even if closing the
							// output throws.
							try {
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
							} finally {
								if (is != null) {
									is.close();
								}
							}
						}
						// Called only after both streams are closed, so the installer sees a
						// complete file.
						down();
					} else {
						fail();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					fail();
				} catch (IOException e) {
					e.printStackTrace();
					fail();
				}
			}
		}.start();
	}

	/**
	 * Posts to the main thread because dismissing the dialog and calling startActivity must run
	 * there.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				update();
			}
		});
	}

	/**
	 * Posted to the UI thread; it finishes the activity with RESULT_CANCELED so the caller can
	 * tell the update did not happen.
	 */
	private void fail() {
		handler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				Toast.makeText(UpdateActivity.this, "下载失败",
						Toast.LENGTH_SHORT).show();
				UpdateActivity.this.setResult(RESULT_CANCELED);
				UpdateActivity.this.finish();
			}
		});
	}

	void update() {
		// An ACTION_VIEW intent with the APK MIME type is routed to the system package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(ASFApplication.getWorkDir() + apkName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
