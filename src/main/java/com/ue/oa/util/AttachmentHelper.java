/*
 * Fetches a named attachment to local storage and then opens it or reports its status. download
 * builds the target path from sendPath, or the temp folder if sendPath is null, plus the title. An
 * existing file is reused; otherwise a worker thread downloads it through EzwebClient with the
 * extra request data. When the context is a BaseActivity, the download is bracketed by
 * sendInThread(1) and sendInThread(2). isHaveEnds matches a file name against a comma-separated
 * list of endings.
 */
package com.ue.oa.util;

import android.content.Context;
import android.os.Bundle;

import com.ue.asf.activity.BaseActivity;
import com.ue.asf.app.ASFApplication;
import com.ue.oa.EzwebClient;

import java.io.File;
import java.util.Locale;

public class AttachmentHelper {

    /**
     * 下载附件；本地已存在时直接打开或提示已存在
     */
    public static void download(String title, final String url, String sendPath, final boolean isOpen, final Context activity, final Bundle requestExtras) {

        String tempPath = null;
        // sendPath is prepended unchanged, so it must end with a separator; with a null sendPath
        // and title "a.pdf" the path is the temp folder plus "a.pdf".
        if (sendPath == null) {
            tempPath = ASFApplication.getTempDir() + title;
        } else {
            tempPath = sendPath + title;
        }

        final String path = tempPath;
        final File file = new File(tempPath);
        // An existing file is never downloaded again; it is opened or reported as already present.
        if (file.exists()) {

            if (isOpen) {
                FileUtils.openFile(activity, file);
            } else {

                SystemUtils.showToastOnUIThread(activity, "文件已存在");
            }

        } else {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Unlike ApkUtil, the busy signals are sent only when the context really is a
                    // BaseActivity, so a plain Context also works here.
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).sendInThread(1);
                    }

                    if (EzwebClient.download(activity, url, path, requestExtras)) {
                        File downloadFile = new File(path);
                        if (downloadFile.exists()) {
                            if (isOpen) {
                                if (downloadFile.exists()) {
                                    FileUtils.openFile(activity, downloadFile);
                                }
                            } else {
                                SystemUtils.showToastOnUIThread(activity, "下载成功");
                            }
                        }
                    } else {
                        // This runs on the worker thread, so the failure toast goes through the
                        // UI-thread helper.
                        SystemUtils.showToastOnUIThread(activity, "下载失败");
                    }
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).sendInThread(2);
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * 根据传入的结尾进行判断
     *
     * @param fileName
     * @param ends
     * @return
     */
    public static boolean isHaveEnds(String fileName, String ends) {
        // Null input returns false; only fileName is lowercased: "Report.PDF" with ends "pdf,doc"
        // matches "pdf" and returns true, but an entry written as "PDF" never matches.
        if (ends != null && fileName != null) {
            fileName = fileName.toLowerCase(Locale.ENGLISH);
            String[] tacticVals = ends.split(",");
            if (tacticVals != null) {
                for (int i = 0; i < tacticVals.length; i++) {
                    if (fileName.endsWith(tacticVals[i])) {
                        return true;
                    } else {
                        // An entry whose part before the first dot is "*", such as "*.*", matches
                        // any name, e.g. "*.*".split("[.]")[0] is "*".
                        if ("*".equals(tacticVals[i].split("[.]")[0])) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;

    }

}
