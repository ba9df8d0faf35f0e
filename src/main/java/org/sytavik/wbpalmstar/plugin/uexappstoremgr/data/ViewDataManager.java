/*
 * Downloads, installs and updates sub-apps for the app store plugin. launch starts an AppDownTask
 * that either opens the app through the ViewDataMgrCallBack or downloads the package. When the
 * download completes, native packages go to the plugin installer and widget packages go to unzip,
 * which installs on a background thread, records state in AppBeanDao and reports back through the
 * callback. checkUpdate reads start-up info and either starts a silent update through update or
 * shows a confirmation dialog whose buttons relaunch the download or finish or open the widget.
 * launch and update both refuse to start while AppStoreMainView.isDownloadRunning reports the
 * appId busy.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.LinkedList;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.AppStoreMainView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.upgrade.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.DialogView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.EMMStartUpVO;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class ViewDataManager implements AppStoreConstant{

	private Context mContext;
	private AppBean mAppBean;
	/**
	 * Static, so it is shared by every instance: launch adds first-time download tasks here when
	 * they start running and removes them on completion or cancel.
	 */
	private static AppTaskList mAppTaskList = new AppTaskList();
	private WWidgetData mWgtData;
	/**
	 * Inside launch, checkUpdate, unzip and update, a parameter with the same name shadows this
	 * field.
	 */
	protected ViewDataMgrCallBack mViewDataMgrCallBack;
	/**
	 * Holds the most recent task started by update; launch's TYPE_OPEN path opens the app only
	 * when this is null or FINISHED, so an app is not opened while its update download runs.
	 */
	private AppDownTask updateDownTask;

	public ViewDataManager(Context context,WWidgetData mWData) {
		this.mContext = context;
		this.mWgtData = mWData;
	}

	public Context getContext() {
		return mContext;
	}
	public AppBean getAppBean() {
		return mAppBean;
	}
	public static AppTaskList getAppTaskList() {
		return mAppTaskList;
	}
	public ViewDataMgrCallBack getViewDataMgrCallBack(){
		return mViewDataMgrCallBack;
	}

	/**
	 * Checks every entry without stopping early and returns true if any task id equals the bean's
	 * appId; for example, with tasks "a" and "b", appId "b" gives true, and a null bean always
	 * gives false.
	 */
	public static boolean downloadTaskRun(AppBean appBean){
		boolean run = false;
		int size = mAppTaskList.size();
		for(int i=0;i<size;i++){
			if(appBean!=null && mAppTaskList.getTask(i)!=null){
				if (appBean.getAppId().equals(mAppTaskList.getTask(i).getTaskId())){
					run = true;
				}
			}
		}
		return run;
	}

	/**
	 * type picks the work: TYPE_DOWNLOAD needs the network and writes state 2 first, then shares
	 * the default path; any other type starts the task with no network check, though the task body
	 * only acts on TYPE_OPEN and TYPE_DOWNLOAD.
	 */
	protected void launch(final Context context, final AppBean appBean, int
			type, final boolean isUpdate, final String pkgType, final EMMStartUpVO startUpInfo,
						  final boolean isVisibleAppStroe, final ViewDataMgrCallBack mViewDataMgrCallBack) {
		mAppBean = appBean;
		switch (type) {
		case TYPE_DOWNLOAD:
			if(!NetworkUtils.isOnline(context)){
				final String tip = EUExUtil.getString("plugin_appstore_not_force");
				ViewUtils.showToast(context, tip, Toast.LENGTH_SHORT);
				return;
			}
			new AppBeanDao(context).updateAppState(appBean.getAppId(), 2, null);
			// falls through to start the task
		default:
			// Prevents a second download of the same appId while one is already tracked as
			// running.
			if (AppStoreMainView.isDownloadRunning(appBean.getAppId())) {
				LogUtils.logDebugO(true,"update downloadTask is Running: "+appBean.getAppId());
				return;
			}
			AppDownTask appDownTask = new AppDownTask(context,appBean,type,isVisibleAppStroe,true) {
				@Override
				protected Object doInBackground(Object... params) {
					Object result = null;
					switch (type) {
					case TYPE_OPEN:
						if (updateDownTask != null) {
							LogUtils.logDebug(true,"update downTask status:" + updateDownTask.getStatus());
						}
						// TYPE_OPEN leaves result null, so handleOnCompleted does nothing further
						// for an open.
						if (updateDownTask == null || AsyncTask.Status.FINISHED == updateDownTask.getStatus()) {
							mViewDataMgrCallBack.openApp(this.mContext,this.appBean);
						}
						break;
					case TYPE_DOWNLOAD: //设备第一次下载
						// The task is registered only once its background step begins, so
						// downloadTaskRun cannot see a task that is queued but not yet running.
						mAppTaskList.addTask(this);
						AppHttpDataManager.appInstallReport(this.mContext, this.appBean, mWgtData);
						LogUtils.logDebugO(true,"sub app download url:" + this.appBean.getDownloadUrl());
						// The update path in update passes "1" in this position instead of "0".
						result = super.doInBackground(this.appBean.getDownloadUrl() ,"0",pkgType);
						break;
					}
					return result;
				}

				@Override
				public void handleOnCanceled(MyAsyncTask task) {
					super.handleOnCanceled(task);
					mAppTaskList.removeTask(this);
					LogUtils.logDebug(true,"handleOnCanceled "+this.getStatus());
				}

				@Override
				public void handleOnCompleted(MyAsyncTask task, Object result) {
					super.handleOnCompleted(task, result);
					mAppTaskList.removeTask(this);
					LogUtils.logDebug(true,"handleOnCompleted " + this.getStatus());
					// A null result counts as failure, but only a download reports it through
					// downAppFail; an open ends silently.
					if(result==null){
						if(this.type==TYPE_DOWNLOAD){
							mViewDataMgrCallBack.downAppFail(this.mContext,this.appBean,startUpInfo,isUpdate);
						}
					}else{
						// Native packages are installed by the plugin, their APK path is saved and
						// their progress cleared; the method then returns whether or not a file
						// came back, so native apps never reach unzip.
						if (AppUtils.isNativeApp(this.appBean.getType())) {
							if(result instanceof File){
								final File file = (File)result;
								if(file!=null && file.exists()){
									new AppBeanDao(this.mContext).updateAppState(this.appBean.getAppId(), 1, null);
									EUExAppStoreMgr.getInstance().installApp(this.appBean,file);
									AppLocalDataManager.saveApkPath(this.mContext,this.appBean.getAppId(),file.getAbsolutePath());
									AppLocalDataManager.removeProgress(this.mContext, this.appBean.getAppId());
								}
							}
							return;
						}
						switch (this.type) {
						case TYPE_DOWNLOAD:
							if(result instanceof File){
								final File file = (File)result;
								// The state is set to 1 before unzip starts; unzip then overwrites
								// it with the installed state when the install succeeds.
								new AppBeanDao(this.mContext).updateAppState(this.appBean.getAppId(), 1, null);
								unzip(this.mContext,this.appBean,file.getAbsolutePath(),this.type,isUpdate,startUpInfo,
										mViewDataMgrCallBack);
							}
							break;
						}
					}
				}
			};
			appDownTask.execute();
			break;
		}
	}

	private LinkedList<AsyncTask<Void, Void, Object>> unzipTaskList = new LinkedList<AsyncTask<Void, Void, Object>>();


	/**
	 * Works on appBeanTemp; if clone throws, it stays a new empty AppBean and the rest runs on
	 * that. With a new version: forced without confirmation updates silently, needing confirmation
	 * shows the dialog, and neither only saves the gray-release id. With no new version, the app
	 * status is checked only when isCheckAppStatus is set.
	 */
	public void checkUpdate(Context context,final AppBean appBean,final EMMStartUpVO mEmmStartUpInfo,
							boolean isCheckAppStatus, boolean isVisibleAppStroe, final ViewDataMgrCallBack
									mViewDataMgrCallBack, String negativeBtnText, String info) {
		final boolean isNewVersion = mEmmStartUpInfo.hasNewAppUrl();
		AppBean appBeanTemp = new AppBean();
		try {
			appBeanTemp = (AppBean) appBean.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if (isNewVersion) {
			appBeanTemp.setInstallVersion(mEmmStartUpInfo.getNewVersion());
			GrayRelease.saveGrayReleaseStrategyId(context,mEmmStartUpInfo,appBeanTemp.getAppId());
			if(!mEmmStartUpInfo.getNeedConfirm() && mEmmStartUpInfo.getForceUpdate()){
				update(context,appBeanTemp,TYPE_DOWNLOAD,mEmmStartUpInfo,isVisibleAppStroe,mViewDataMgrCallBack);
			}else if(mEmmStartUpInfo.getNeedConfirm()){
				showUpdateDialog(context,appBeanTemp,mEmmStartUpInfo,isCheckAppStatus,isVisibleAppStroe,
						mViewDataMgrCallBack,negativeBtnText,info);
			}
		} else if(isCheckAppStatus){
			AppUtils.checkAppStatus(context,appBeanTemp, mEmmStartUpInfo);
		}
	}

	/**
	 * An empty string or "{}" returns before parsing; parse or later exceptions are printed and
	 * swallowed, and the localized cancel label and a null info are passed on.
	 */
	public void checkUpdate(final Context context, final AppBean appBean, String jsonStr, boolean
			isCheckAppStatus, boolean isVisibleAppStroe, final ViewDataMgrCallBack mViewDataMgrCallBack) {
		if(TextUtils.isEmpty(jsonStr) || jsonStr.equals("{}")){
			return ;
		}
		try {
			EMMStartUpVO mEmmStartUpInfo = AppStoteDataParser.parseEmmStartUpInfo(jsonStr);
			checkUpdate(context,appBean,mEmmStartUpInfo,isCheckAppStatus,isVisibleAppStroe,mViewDataMgrCallBack,
					EUExUtil.getString("plugin_appstore_cancel"),null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirms an update: broadcasts the ack intent to this package only, finishes the running
	 * widget, points the bean at the new URL, resets its state to 0 in both the bean and the
	 * database while keeping installPath, then downloads through launch with isUpdate true.
	 */
	class PositiveListener implements DialogInterface.OnClickListener {

		private Context mContext;
		private AppBean appBean;
		private EMMStartUpVO startUpInfo;
		private boolean isVisibleAppStroe;
		private ViewDataMgrCallBack mViewDataMgrCallBack;

		public PositiveListener(Context context, AppBean appBean, EMMStartUpVO startUpInfo, boolean
				isVisibleAppStroe, ViewDataMgrCallBack mViewDataMgrCallBack) {
			this.mContext = context;
			this.appBean = appBean;
			this.startUpInfo = startUpInfo;
			this.isVisibleAppStroe = isVisibleAppStroe;
			this.mViewDataMgrCallBack = mViewDataMgrCallBack;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent myIntent = new Intent("org.sytavik.emm.widgetupdate.event.ack.action");
			myIntent.putExtra("appId", appBean.getAppId());
			myIntent.putExtra("type", "doUpdateWithConfirm");
			myIntent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(myIntent);
			finishWidget(appBean.getAppId());
			// app is the same object as appBean, so the URL and state changes below also apply to
			// the bean the dialog was built with.
			AppBean app = appBean;
			app.setDownloadUrl(startUpInfo.getNewAppUrl());
			app.setState(0);
			new AppBeanDao(mContext).updateAppState(appBean.getAppId(), 0, appBean.getInstallPath());
			launch(mContext, app, TYPE_DOWNLOAD, true, startUpInfo.getPkgType(), startUpInfo, isVisibleAppStroe,
					mViewDataMgrCallBack);
		}
	}

	/**
	 * Does nothing unless context is an Activity; the dialog is built and shown on that Activity's
	 * UI thread.
	 */
	private void showUpdateDialog(final Context context, final AppBean appBean, final EMMStartUpVO
			mEmmStartUpInfo, final boolean isCheckAppStatus, final boolean isVisibleAppStroe, final
										  ViewDataMgrCallBack mViewDataMgrCallBack, final String negativeBtnText, final String info) {
		if(context instanceof Activity){
			Activity uiThread = (Activity)context;
			final Runnable showDialog = new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(EUExUtil.getString("plugin_appstore_upgrade_prompt"));
					String msg = mEmmStartUpInfo.getUpdateHints();
					// Falls back to a default message when the start-up info gives no hints.
					if(TextUtils.isEmpty(msg)){
						msg = context.getString(EUExUtil.getResStringID("plugin_app_market_update_file_default_msg"));
					}
					builder.setMessage(msg);
					builder.setPositiveButton(
							EUExUtil.getString("plugin_appstore_app_upgrade"),
							new PositiveListener(context, appBean,mEmmStartUpInfo,isVisibleAppStroe,mViewDataMgrCallBack));
					// A non-forced update gets the caller's negative label; a forced one gets an
					// exit label whose listener finishes the widget.
					if(!mEmmStartUpInfo.getForceUpdate()){
						builder.setNegativeButton(negativeBtnText,
								new NegativeListener(context, appBean, false,mEmmStartUpInfo,info));
					}else{
						builder.setNegativeButton(
								EUExUtil.getString("plugin_appstore_exit_app"),
								new NegativeListener(context, appBean, true,mEmmStartUpInfo,info));
					}
					final AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					// Because NegativeListener calls dialog.cancel(), this listener runs for the
					// negative button as well as for the back key.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if(isCheckAppStatus){
								AppUtils.checkAppStatus(context, appBean,mEmmStartUpInfo);	
							}
						}
					});
					// If show throws, the exception is printed and no dialog or callback follows.
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			uiThread.runOnUiThread(showDialog);
		}
	}

	/**
	 * Handles the negative button. A forced update finishes the widget; otherwise an app of type 2
	 * is opened with info. The gray-release version is freed in every case.
	 */
	class NegativeListener implements DialogInterface.OnClickListener {

		private boolean isForceUpdate;
		private Context mContext;
		private AppBean appBean;
		private EMMStartUpVO mEmmStartUpInfo;
		private String info;

		public NegativeListener(Context mContext, AppBean appBean, boolean isForceUpdate, EMMStartUpVO
				mEmmStartUpInfo, String info) {
			this.mContext = mContext;
			this.appBean = appBean;
			this.isForceUpdate = isForceUpdate;
			this.mEmmStartUpInfo = mEmmStartUpInfo;
			this.info = info;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			if (isForceUpdate) {
				finishWidget(appBean.getAppId());
			} else if (2 == appBean.getType()) {
				AppUtils.openApp(mContext, appBean, info,false);
			}
			GrayRelease.freeGrayReleaseVersion(mContext, appBean, mEmmStartUpInfo);
		}
	}

	/**
	 * Skipped when the plugin instance is null.
	 */
	private void finishWidget(String appId) {
		if (EUExAppStoreMgr.getInstance() != null) {
			EUExAppStoreMgr.getInstance().cbToFinishWidget(appId);
		}
	}
	/**
	 * Installs a downloaded widget package. There must be an SD card, and the free size is treated
	 * as megabytes: 50 becomes 52,428,800 bytes, which is compared with the file length. A missing
	 * or empty filePath is only logged and no callback fires.
	 */
	protected void unzip(final Context context, final AppBean appBean, final String filePath, final int type,
						 final boolean isUpdate, final EMMStartUpVO startUpInfo, final ViewDataMgrCallBack
								 mViewDataMgrCallBack) {
		if (!FileUtils.isExistSdcard()) {
			final String tip = EUExUtil.getString("plugin_appstore_no_sd_card");
			ViewUtils.showToast(context, tip, Toast.LENGTH_SHORT);
			return;
		}
		long sdFree = FileUtils.getSDFreeSize() * 1024L * 1024L;
		if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			long fileSize = new File(filePath).length();
			if (sdFree < fileSize) {// 空间不够
				final String tip = EUExUtil.getString("plugin_appstore_not_enough_storage");
				ViewUtils.showToast(context, tip, Toast.LENGTH_SHORT);
				return;
			}
		}
		if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			new AsyncTask<Void, Void, String>() {
				Dialog dialog;

				@Override
				protected void onPreExecute() {
					// The loading dialog appears except for silent updates, so dialog may still be
					// null when it is passed to unzipPostExecute.
					if (isShowPrompt(isUpdate,startUpInfo)) {
						final String tip = EUExUtil.getString("plugin_appstore_installing");
						dialog = DialogView.showLoadingDialog(context, tip);
						dialog.show();
					}
				}

				@Override
				protected String doInBackground(Void... params) {
					// config.xml is appended directly, so the install path must already end with a
					// separator.
					final String installPath = AppUtils.installSubWidget(context,ViewDataManager.this,appBean.getAppId(), filePath,
							AppStoreUtils.getWidgetSavePath(),null);
					if (!TextUtils.isEmpty(installPath)
							&& new File(installPath).exists()) {
						String configFile = installPath + "config.xml";
						final String installVer = AppUtils.getWidgetLocalVersion(configFile);
						appBean.setInstallVersion(installVer);
						appBean.setState(4);
						appBean.setInstallPath(installPath);
						LogUtils.logDebug(true," unzip doInBackground path : " + filePath);
						AppDownLoadDb.deleteUpdateFromDb(context, appBean.getDownloadUrl());
						GrayRelease.checkGrayReleaseNewVersion(context, appBean);
						// A download adds the app and writes its state, path and version; an open
						// updates the version and deletes the pending update record. Both set the
						// new-app state to 3.
						switch (type) {
							case TYPE_DOWNLOAD:
								new AppBeanDao(context).addAppBean("t_apps", appBean);
								new AppBeanDao(context).updateAppState(appBean.getAppId(), appBean.getState(), appBean.getInstallPath());
								new AppBeanDao(context).updateAppVer(appBean, installVer);
								new AppBeanDao(context).updateNewAppState(appBean.getAppId(), 3);
								break;
							case TYPE_OPEN:
								LogUtils.logDebug(true," unzip TYPE_OPEN Version: "+appBean.getInstallVersion());
								new AppBeanDao(context).updateAppVer(appBean, installVer);
								new AppBeanDao(context).deleteUpdate(appBean.getAppId());
								new AppBeanDao(context).updateNewAppState(appBean.getAppId(), 3);
								break;
							default:
								break;
						}
					} else {
						// unzipFail runs on the background thread; onPostExecute still follows
						// with a null result, so the callback receives both unzipFail and
						// unzipPostExecute.
						mViewDataMgrCallBack.unzipFail(context, appBean,startUpInfo,isUpdate);
						return null;
					}
					return installPath;
				}

				@Override
				protected void onPostExecute(String result) {
					mViewDataMgrCallBack.unzipPostExecute(context,appBean,result,filePath,dialog,type,isUpdate,
							startUpInfo);
				}
			}.execute();
		} else {
			LogUtils.logDebug(true,"unzip filePath is invalid");
		}
	}

	/**
	 * Runs an update download. The appId is put into APP_DOWNLOAD_LIST before the task starts and
	 * removed when it completes or is cancelled.
	 */
	private void update(final Context context, final AppBean mAppBean, final int type,final EMMStartUpVO
			mEmmStartUpInfo,
						final boolean isVisibleAppStroe, final ViewDataMgrCallBack mViewDataMgrCallBack) {
		if (AppStoreMainView.isDownloadRunning(mAppBean.getAppId())) {
			LogUtils.logDebugO(true,"update downloadTask is Running: "+mAppBean.getAppId());
			return;
		}
		updateDownTask = new AppDownTask(context,mAppBean, type,isVisibleAppStroe,mEmmStartUpInfo.getNeedConfirm()) {
			@Override
			protected Object doInBackground(Object... params) {
				AppHttpDataManager.appInstallReport(context, mAppBean, mWgtData);
				final String updateUrl = mEmmStartUpInfo.getNewAppUrl();
				// After a successful download, a nested task fetches the upgrade version and
				// records the update entry only when that version is non-empty.
				final Object object = super.doInBackground(updateUrl,"1",mEmmStartUpInfo.getPkgType());
				if (object != null && object instanceof File) {
					final File file = (File) object;
					new AsyncTask<Void, Object, String>() {
						@Override
						protected String doInBackground(Void... params) {
							AppBean appDetial = AppHttpDataManager.getAppDetialFormAppBean(mAppBean.getAppId(),context,mWgtData);
							return AppUtils.getAppUpgradeVersion(appDetial);
						}

						@Override
						protected void onPostExecute(String params) {
							if (!TextUtils.isEmpty(params)) {
								new AppBeanDao(context).addUpdate(mAppBean, params,updateUrl,file.getAbsolutePath());
							}
						}
					}.execute();
				}
				return object;
			}
			@Override
			public void handleOnCompleted(MyAsyncTask task, Object result) {
				AppStoreMainView.APP_DOWNLOAD_LIST.remove(mAppBean.getAppId());
				// A File result is unzipped as a download with isUpdate true; a null or non-File
				// result ends without a failure callback.
				if (result != null && result instanceof File) {
					final File file = (File) result;
					unzip(context, mAppBean, file.getAbsolutePath(),TYPE_DOWNLOAD,true,mEmmStartUpInfo,
							mViewDataMgrCallBack);
				}
			}
			@Override
			public void handleOnCanceled(MyAsyncTask task) {
				super.handleOnCanceled(task);
				AppStoreMainView.APP_DOWNLOAD_LIST.remove(mAppBean.getAppId());
			}
		};
		AppStoreMainView.APP_DOWNLOAD_LIST.put(mAppBean.getAppId(), mAppBean);
		updateDownTask.execute();
	}

	void addTask(AsyncTask<Void, Void, Object> task) {
		if (unzipTaskList.size() > 0) {
		}
		unzipTaskList.add(task);
	}

	/**
	 * A null bean is ignored. Otherwise the state is reset and the app is removed from app_list,
	 * the open store view is refreshed, and cached data is deleted. When the store is not visible,
	 * the JavaScript side is also told through cbDeleteMyApps.
	 */
	public static void removeNativeApp(Context mContext, AppBean appBean) {
		if(appBean!=null){
		    new AppBeanDao(mContext).updateAppState(appBean.getAppId(), 0, null);
		    String appId = appBean.getAppId();
		    int newApp = appBean.getNewApp();
		    LogUtils.logDebug(true,"removePackagepkgName: "+appBean.getPackageName()+" "+newApp);
		    new AppBeanDao(mContext).deleteApp("app_list", appId);
		    final AppStoreMainView mMyAppActivity = AppStoreMainView.getInstance();
		    if (mMyAppActivity != null) {
		        mMyAppActivity.refreshLocalAppData();
		    }
		    if (!EUExAppStoreMgr.isVisibleAppStroe) {
		        new AppBeanDao(mContext).deleteApp("app_list", appBean.getAppId());
		        EUExAppStoreMgr.getInstance().jsCallback("uexAppStoreMgr.cbDeleteMyApps", 0, 0, 1);
		    }
		    AppUtils.delAppCacheData(mContext,EUExAppStoreMgr.getRootWData(),appBean);
		}	
	}

	/**
	 * Receives results from launch and unzip. unzipFail is called from a background thread;
	 * unzipPostExecute and downAppFail come from task completion handlers.
	 */
	public interface ViewDataMgrCallBack{
		public void openApp(Context mContext, AppBean appBean);
		public void unzipPostExecute(Context mContext, AppBean appBean, String result, String filePath,
									 Dialog dialog, int type, boolean isUpdate, EMMStartUpVO startUpInfo);
		public void unzipFail(Context mContext, AppBean appBean, EMMStartUpVO startUpInfo, boolean isUpdate);
		public void downAppFail(Context mContext, AppBean appBean, EMMStartUpVO startUpInfo, boolean isUpdate);
	}

	/**
	 * The install report is sent in the background only when the app is not installed, and the app
	 * opens right away without waiting for the report.
	 */
	public void onWebAppClicked(final Context context,final WWidgetData mWgtData,final AppBean appBean,boolean isAppInstall){
		if(!isAppInstall){
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					AppHttpDataManager.appInstallReport(context, appBean, mWgtData);
					return null;
				}

			}.execute();
		}
		String openingInfo  = AppStoreUtils.getOpenSubAppInfo(context,appBean.getAppId());
		AppUtils.openApp(context, appBean,openingInfo, true);
	}

	/**
	 * For example, isUpdate false gives true; isUpdate true with null startUpInfo gives true;
	 * isUpdate true with needConfirm false gives false, which is the silent case.
	 */
	protected boolean isShowPrompt(boolean isUpdate, EMMStartUpVO startUpInfo) {
		boolean needConfirm = true;
		if(startUpInfo!=null){
			needConfirm = startUpInfo.getNeedConfirm();
		}
		return !isUpdate || needConfirm;
	}

}
