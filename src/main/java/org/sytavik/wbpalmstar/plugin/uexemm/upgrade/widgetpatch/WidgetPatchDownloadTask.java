/*
 * Downloads a widget patch zip over HTTP in the background, resuming from a byte offset when the
 * caller passes one, and installs it on the main thread afterwards. doInBackground streams the
 * response into a temp file through a RandomAccessFile and returns a DownloadRes holding a result
 * code and the temp path. Progress goes to the upgrade dialog only when user confirmation is on.
 * onPostExecute saves the download state through EMMUpgradeUtils, notifies the EMMThread, installs
 * the patch and sends a JSON status to the callback handler. mDownloaded and mTotalSize are
 * written by the background phase and read again on the main thread.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import org.json.JSONStringer;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.AppUpgradeDialog;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.EMMUpgradeUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

public class WidgetPatchDownloadTask extends AsyncTask<Object, Integer, Object> {

    private Context mContext;

    /**
     * Expected size in bytes of the whole patch. It is taken from the resume parameters, or
     * computed from Content-Length plus the resume offset.
     */
    private int mTotalSize = 0;

    private EMMThread mEMMThread;
    /**
     * Bytes already in the temp file. It is the Range start for the request and the offset that is
     * saved again when a run is cancelled.
     */
    private int mDownloaded = 0;

    private String url = null;
    private boolean forceUpdate = true;// 是否强制更新
    private boolean needConfirm = true;// 是否需要用户确认，默认需要

    private AppUpgradeDialog mAppUpgradeDialog;
    private EMMStartReportResVO emmStatus;
    //下载结果码
    private static final int SUCCESS = 0;//成功下载完成
    private static final int NETWORK_ERROR = 1;//网络异常
    private static final int UNKNOWN_ERROR = -1;//未知错误


    public WidgetPatchDownloadTask(Context context, EMMStartReportResVO emmStatus, EMMThread thread, AppUpgradeDialog mAppUpgradeDialog, EMMWWidgetData mWidgetData) {
        mContext = context;
        mEMMThread = thread;
        // Boolean.valueOf(String) is true only for "true", ignoring case, so any other text or an
        // empty string gives false.
        forceUpdate = Boolean.valueOf(emmStatus.forceUpdate);
        needConfirm = Boolean.valueOf(emmStatus.needConfirm);
        this.mAppUpgradeDialog = mAppUpgradeDialog;
        this.emmStatus = emmStatus;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * resCode starts at -1, the same value as UNKNOWN_ERROR, and stays there unless a branch sets
     * it, so every exception or cancel counts as a failure. tempFilePath stays empty until a 2xx
     * response is accepted.
     */
    class DownloadRes{
        int resCode = -1;
        String tempFilePath = "";
    }

    @Override
    protected Object doInBackground(Object... params) {
        DownloadRes downloadRes = new DownloadRes();
        HttpURLConnection mHttpConnection = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        // params[0] must be the URL string. The optional params[1] and params[2] are Integers
        // holding the saved offset and total.
        url = (String) params[0];

        if (params.length == 3) {   //  断点续传状态
            mDownloaded = (Integer) params[1];
            mTotalSize = (Integer) params[2];
        }

        // If an earlier run already finished, for example 5000 of 5000 bytes, success is returned
        // without touching the network. In that case tempFilePath remains empty.
        if (mDownloaded == mTotalSize && mDownloaded != 0) {// 可能不是第一次下载，包就成功下载完毕
            downloadRes.resCode = SUCCESS;
            return downloadRes;
        }

        try {
            LogUtils.logDebugO("updatePatch url: " + url + " mDownloaded: " + mDownloaded + " mTotalSize:" + mTotalSize);

            // Uses a 40-second timeout.
            mHttpConnection = EMMHttpURLConnection.getHttpURLConnection(mContext, url, 40 * 1000, false);
            // setFollowRedirects is static, so it changes redirect handling for every
            // HttpURLConnection the process creates afterwards, not just this one.
            HttpURLConnection.setFollowRedirects(true);
            mHttpConnection.setRequestMethod("GET");
            // 此方法设置Server从指定位置开始读取文件
            mHttpConnection.addRequestProperty("RANGE", "bytes=" + mDownloaded + "-");
            mHttpConnection.connect();

            int responseCode = mHttpConnection.getResponseCode();
            LogUtils.logDebugO("updatePatch responseCode: " + responseCode);
            if (responseCode >= 200 && responseCode < 300) {
                // 部分Server支持断点续传时，直接让Server从指定位置开始返回数据 此时相应代码是：206
                String header = "";
                // A transfer is treated as resumed only when the reply is a 206 that also carries
                // Content-Range. A plain 200, or a 206 without the header, resets the offset to 0
                // so the file is written again from its start.
                if (HttpURLConnection.HTTP_PARTIAL == responseCode) {
                    header = mHttpConnection.getHeaderField("Content-Range");
                }
                if (TextUtils.isEmpty(header)) {
                    // 不支持断点续传，从头下载
                    mDownloaded = 0;
                    LogUtils.logDebugO("Server doesn't support Resuming Broken Transfer!");
                } else {
                    LogUtils.logDebugO("Content-Range = " + header);
                }

                String extension = FileUtils.getFileExtension(url, "zip");
                extension = "zip";
                // The "rw" mode creates the file if it is missing and keeps existing bytes, which
                // lets a resumed run write after the bytes already saved.
                String tempFile = EMMUpgradeUtils.getUpgradeTempFileName(mContext);
                String tempPath = tempFile + "." + extension;
                downloadRes.tempFilePath = tempPath;
                raf = new RandomAccessFile(tempPath, "rw");
                boolean countable = false;
                // getContentLength returns -1 when the server sends no length. countable then
                // stays false, so neither progress nor mDownloaded advances during the loop.
                long totalSize = mHttpConnection.getContentLength();// 获取文件大小

                if (totalSize > 0) {
                    countable = true;
                }
                // A ranged reply's length covers only the remaining bytes, so the offset is added
                // back. For example, resuming at 3000 with 7000 bytes remaining gives a total of
                // 10000.
                mTotalSize = (int) totalSize + mDownloaded;// 设置原总大小 Content-Lenght
                LogUtils.logDebugO("updatePatch mTotalSize: " + mTotalSize);
                is = mHttpConnection.getInputStream();// 获得inputstream流
                long downloaded = mDownloaded;
                byte[] bt = new byte[4096];
                int actulSize = 0;
                raf.seek(downloaded);
                // Cancellation is checked both before and after each read, so a chunk read after
                // cancel() is never written to the file.
                while (!isCancelled() && (actulSize = is.read(bt)) != -1
                        && !isCancelled()) {
                    raf.write(bt, 0, actulSize);
                    if (countable) {
                        downloaded += actulSize;
                        mDownloaded = (int) downloaded;
                        // 设置百分比
                        int progress = (int) ((float) mDownloaded / mTotalSize * 100);
                        if (progress != 100) {
                            publishProgress(progress);
                        } else {// 因结束的时候call置为true的需要时间，所以要阻止进度条提前变成100%
                            publishProgress(99);
                        }
                    }
                }
                LogUtils.logDebugO("updatePatch downloaded: " + downloaded);

                // On cancel, resCode stays -1 and the current offset and total are stored, so a
                // later run can pass them back as params[1] and params[2].
                if (!isCancelled()) {// 正常结束，下载完毕
                    downloadRes.resCode = SUCCESS;
                } else {
                    // 记录中断时的位置
                    EMMUpgradeUtils.updateUpdateVO(mContext, tempPath, emmStatus.pkgType, url,
                            mTotalSize, mDownloaded);
                }

            } else {
                // Any non-2xx status is reported as NETWORK_ERROR, without a temp path.
                downloadRes.resCode = NETWORK_ERROR;// 服务器问题
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.oe("updatePatchPkg", e);
            // The finally block still closes the stream and file before this result is returned.
            // The result carries whatever code and path were set before the failure.
            return downloadRes;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return downloadRes;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            is = null;
        }

        return downloadRes;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The dialog is used only when confirmation is on, so progress updates are dropped in
        // silent mode.
        if (needConfirm) {
            mAppUpgradeDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled(Object result) {
        // AsyncTask calls this on cancel instead of onPostExecute. Because of that, the offset
        // saved inside doInBackground is the only record a cancelled run leaves.
        if(result == null) {
            return;
        } else if (isCancelled()) {
            LogUtils.logDebugO("on user cancelled download patch");
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        //此处代码默认在 主线程运行
        if(result == null){
            return;
        }
        DownloadRes downloadRes = (DownloadRes)result;
        // Every finished result is persisted with its byte counts, whether it succeeded or failed.
        EMMUpgradeUtils.updateUpdateVO(mContext, downloadRes.tempFilePath, emmStatus.pkgType, url,
                mTotalSize, mDownloaded);
        if (isCancelled()) {
            LogUtils.logDebugO("user cancelled download patch");
        } else {
            try {
                int res = downloadRes.resCode;
                if (res == SUCCESS) {// 正常结束
                    if (mEMMThread != null) {
                        // notify must be called while holding mEMMThread's monitor, otherwise Java
                        // throws IllegalMonitorStateException.
                        synchronized (mEMMThread) {
                            mEMMThread.notify();
                        }
                    }
                    LogUtils.logDebugO("download patch completed");
                    // Install type 2 is used when real-time patch update is off, and type 3 when
                    // it is on. Only the type-3 result replaces the root widget version, and only
                    // when that result is non-empty.
                    if (!EMMAgent.getEMMConfig().isRealTimePatchUpdate) {
                        LogUtils.logDebugO("start installWidgetPatch plugin");
                        installWidgetPatch(mContext, EMMAgent.s_rootWgt.m_appId, 2);
                    } else {
                        LogUtils.logDebugO("start installWidgetPatch all");
                        String version = installWidgetPatch(mContext, EMMAgent.s_rootWgt.m_appId, 3);
                        if (!TextUtils.isEmpty(version)) {
                            EMMAgent.s_rootWgt.m_ver = version;
                        }
                        LogUtils.logDebugO("installWidgetPatch all completed");
                    }
                    if (needConfirm) {
                        // Calls the progress handler directly on the main thread to show the final
                        // 100 that the loop held back.
                        onProgressUpdate(100);
                    }
                    LogUtils.logDebugO("WidgetPatchUpdate completed");
                    // Builds, for example,
                    // {"status":"ok","msg":"","forceUpdate":true,"needConfirm":false}, which is
                    // sent to the callback handler with code 20.
                    String updateResultString = new JSONStringer().object().key("status").value("ok")
                            .key("msg").value("")
                            .key("forceUpdate").value(forceUpdate)
                            .key("needConfirm").value(needConfirm).endObject().toString();
                    EMMAgent.getInstance().getEUExEMMInstance().cbHandler.send2Callback(updateResultString,
                            20);
                    if (needConfirm) {
                        mAppUpgradeDialog.dismiss();
                    }
                } else {
                    if (needConfirm) {
                        // Switches the dialog to mode 2 with the localized problem message. That
                        // happens only when a dialog is in use.
                        AppUpgradeDialog.UpdateDialogUIConfig config = new AppUpgradeDialog.UpdateDialogUIConfig();
                        config.forceUpdate = forceUpdate;
                        config.msg = EUExUtil.getString("plugin_uexemm_problems_msg");
                        config.pkgType = "patch";
                        mAppUpgradeDialog.updateDialogUI(mContext,
                                2, config);
                    }
                    // 下载失败，应该把WidgetData里面记录的灰度发布参数全部删除，保证 因灰度状态影响每次启动调用上报接口
                    GrayRelease.freeGrayReleaseVersion(mContext, EMMAgent.s_rootWgt, emmStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.oe("UpdateWidgetAsyncTask", e);
            }

        }
    }

    /**
     * Looks up BUtility.installWidgetPatch(Context, String, int) by reflection and returns its
     * String result, or "" when the class or method is missing or the call fails. Because the
     * fallback sits in finally, a type-3 install whose reflective call did not complete always
     * goes through WidgetPatchUpgradeMgr. A type-2 install has no fallback.
     */
    private String installWidgetPatch(Context context, String appId, int installType) {
        String version = "";
        boolean isInvoke = false;
        try {
            Class<?> cls = Class.forName("org.sytavik.wbpalmstar.base.BUtility");
            Method installWidgetPatch = null;
            try {
                installWidgetPatch = cls.getMethod("installWidgetPatch", Context.class, String.class, int.class);
                try {
                    version = (String) installWidgetPatch.invoke(this, context, appId, installType);
                    isInvoke = true;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            // 引擎不支持反射安装时，由插件自行安装全部补丁
            if (3 == installType) {
                if (!isInvoke) {
                    LogUtils.logErrorO("App can not support dynamic loading plugins！");
                    WidgetPatchUpgradeMgr wPatchUpgradeMgr = new WidgetPatchUpgradeMgr(context);
                    wPatchUpgradeMgr.installWidgetPatch(context);
                }
            }
        }
        return version;
    }

}
