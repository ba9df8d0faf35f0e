/*
 * Launches an installed app by package name, or offers to download and install its APK when the
 * app is missing. checkAPK stores the caller's context in the shared field, and the other methods
 * use that field. If the package is installed, openFile looks up an activity with getActivity and
 * starts it. Otherwise a dialog asks the user, and confirming calls download. download builds a
 * path under the temp "apk" folder and rejects names that resolve outside it. It then installs a
 * cached copy or downloads on a worker thread, bracketed by sendInThread(1) and sendInThread(2) on
 * the host activity.
 */
package com.ue.oa.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.APKHelper;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;

import java.io.File;
import java.io.IOException;
import java.util.List;

import xsf.util.StringHelper;

public class ApkUtil {

    /**
     * Assigned only by checkAPK, yet getActivity, getPackageName and getApkActivity read it too,
     * so it must be set before those public methods are called on their own.
     */
    public Context context;


    /**
     * A null packageName does nothing at all; a null or empty downUrl means nothing happens when
     * the app is not installed.
     */
    public void checkAPK(final String downUrl, String packageName, Context context) {
        this.context = context;

        if (packageName != null) {
            if (APKHelper.isInstanll(context, packageName)) {
                openFile(packageName);
            } else {
                if (StringHelper.isNotNullAndEmpty(downUrl)) {
                    //  未安装，提示用户下载
                    showPrompt(downUrl);
                }
            }
        }
    }

    /**
     * 提示用户
     *
     * @param url
     */
    private void showPrompt(final String url) {
        // The dialog uses the stored context; "是" starts download, while "否" has a null listener
        // and only dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("提示");
        alert.setMessage("是否下载?");
        alert.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                download(url);
            }
        });
        alert.setNegativeButton("否", null);
        alert.show();
    }

    private void download(final String url) {
        // lastIndexOf returns -1 when there is no slash, so index becomes 0 in that case.
        int index = url.lastIndexOf("/") + 1;
        if (index > 1) {
            String suffixName = url.substring(index);

            // Percent escapes become characters, e.g. "my%20app.apk" turns into "my app.apk"; a
            // decoded name can contain ".." segments, so the containment check runs on the decoded
            // path.
            suffixName = Uri.decode(suffixName);
            // 构造存放apk文件路径
            final String path = ASFApplication.getTempDir() + "apk" + "/" + suffixName;
            final File file = new File(path);
            // Stops silently when the canonical target is not inside the apk folder, e.g. a name
            // that decodes to "../x.apk".
            if (!isInsideDir(new File(ASFApplication.getTempDir() + "apk"), file)) {
                return;
            }
            // With the local cache feature on, an existing file is installed without downloading
            // it again; otherwise a download is always started.
            if (Feature.FEATURE_LOCAL_CACHE && file.exists()) {
                APKHelper.install(context, file);
            } else {
                // Work runs off the UI thread; the context is cast to BaseActivity, so callers of
                // checkAPK must pass a BaseActivity for this path to work.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        ((BaseActivity) ApkUtil.this.context).sendInThread(1);

                        if (EzwebClient.download(ApkUtil.this.context, url, path, null)) {
                            File downloadedFileFile = new File(path);
                            if (downloadedFileFile.exists()) {
                                APKHelper.install(ApkUtil.this.context, downloadedFileFile);
                            }
                        } else {
                            // Runs on the worker thread, so the toast goes through the UI-thread
                            // helper.
                            SystemUtils.showToastOnUIThread(ApkUtil.this.context, "下载失败");
                        }

                        ((BaseActivity) ApkUtil.this.context).sendInThread(2);
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * The trailing separator stops a sibling such as ".../apkx/f" from matching the prefix
     * ".../apk"; canonical paths resolve ".." first, and any I/O error counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 打开已安装的应用
     */
    private void openFile(String packageName) {
        // Nothing is started when the package has no activities or is not found.
        String activityName = getActivity(packageName);
        if (packageName != null && activityName != null) {

            ComponentName conName = new ComponentName(packageName, activityName);
            Intent intent = new Intent();
            intent.setComponent(conName);
            context.startActivity(intent);
        }
    }

    /**
     * Walks every installed package, including activity info, and returns the first entry of the
     * matching package's activities array; returns null when the package is absent or declares
     * none; packageName must not be null because equals is called on it.
     */
    public String getActivity(String packageName) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);

        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pak = packageInfoList.get(i);
            String name = pak.packageName;

            if (packageName.equals(name)) {
                if (pak.activities != null && pak.activities.length > 0) {
                    return pak.activities[0].name;
                }

            }
        }
        return null;
    }

    /**
     * Reads the APK file at path without installing it; returns null when the archive cannot be
     * parsed.
     */
    public String getPackageName(String path) {

        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            String name = packageInfo.packageName;
            if (name != null) {
                return name;
            }
        }
        return null;
    }


    /**
     * Same lookup as getActivity, but taken from the APK file on disk instead of the installed
     * packages.
     */
    public String getApkActivity(String path) {

        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

        if (packageInfo != null) {
            if (packageInfo.activities != null && packageInfo.activities.length > 0) {
                return packageInfo.activities[0].name;
            }
        }
        return null;
    }

}
