/*
 * Prepares the app's local storage and media state at startup. commonInit runs a fixed sequence:
 * it sets up the crash handler, creates the folders, resets two log files, writes .nomedia markers
 * and then triggers a media scan. mkdirs runs before createNomedia because createNewFile fails
 * when the folder is missing; such failures are only printed. Below API 19 the scan is one
 * media-mounted broadcast for all external storage. From API 19 on, each entry of the image cache
 * and temp folders is handed to MediaScannerConnection.
 */
package com.ue.oa.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.FileHelper;
import com.ue.oa.config.Feature;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用帮助类
 */
public class AppHelper {

    /**
     * Computed once when the class loads: the Download folder on external storage, with
     * cache_images below it for images.
     */
    private static String downPathRootDir = Environment.getExternalStorageDirectory() + File.separator + "Download" + File.separator;

    private static String downPathImageDir = downPathRootDir + "cache_images" + File.separator;

    /**
     * 通用初始化
     *
     * @param context 上下文
     */
    public static void commonInit(Context context) {
        // A null context skips the whole setup.
        if (context != null) {
            initCrashHandler(context);
            mkdirs();
            initLog();
            createNomedia();
            scanMedia(context);
        }
    }

    private static void scanMedia(Context context) {
        try {
            // API 19 is KitKat; on older versions the broadcast makes the system rescan the whole
            // external storage.
            if (Build.VERSION.SDK_INT < 19) {
   // 发送广播，通知刷新图库的显示
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                // Only direct children are collected; a subfolder is added as one path and is not
                // walked.
                List<String> pathList = new ArrayList<String>();

                // images
                File fileDir = new File(downPathImageDir);
                File[] files;
                if (fileDir.isDirectory()) {
                    files = fileDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        pathList.add(files[i].getAbsolutePath());
                    }
                }

                // temp
                String tempPath = ASFApplication.getWorkDir() + File.separator + "temp/";
                File tempDir = new File(tempPath);
                if (tempDir.isDirectory()) {
                    files = tempDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        pathList.add(files[i].getAbsolutePath());
                    }
                }

                // scan
                int strLength = pathList.size();
                String[] pathStrings = pathList.toArray(new String[strLength]);
                // Skips the scan call when neither folder had any entries.
                if (pathStrings != null && pathStrings.length != 0) {
                    // The completion callback does nothing, so scan results are ignored.
                    MediaScannerConnection.scanFile(context, pathStrings, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if (Feature.DEBUG) {
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A .nomedia file tells media scanners to skip its folder; each marker is created in its own
     * try, so a failure on the first still lets the second be attempted.
     */
    private static void createNomedia() {
        File nomedia;
        try {
            nomedia = new File(downPathImageDir + ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            nomedia = new File(ASFApplication.getWorkDir() + File.separator + "temp/.nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * oa_log.log is left as it is, while the truncated and VPN logs are emptied whenever present,
     * so each call starts those two logs empty.
     */
    public static void initLog() {
        String path = ASFApplication.getWorkDir() + "oa_log.log";
        File file = new File(path);

        if (!file.exists()) {
        }

        // truncated file
        path = ASFApplication.getWorkDir() + "oa_log_truncated.log";
        file = new File(path);
        if (file.exists()) {
            FileHelper.setFileContent(file, "");
        }

        // vpn file
        path = ASFApplication.getWorkDir() + "oa_log_vpn.log";
        file = new File(path);
        if (file.exists()) {
            FileHelper.setFileContent(file, "");
        }
    }

    /**
     * Initializes the CrashHandler singleton with the given context.
     */
    public static void initCrashHandler(Context context) {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context);
    }

    /**
     * 创建目录
     */
    public static void mkdirs() {
        // Each folder is created with its parents only when missing; paths under the work dir are
        // joined by plain concatenation, as in initLog.
        File tempPath = new File(ASFApplication.getWorkDir());
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        tempPath = new File(ASFApplication.getWorkDir() + "temp/image/");
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        tempPath = new File(ASFApplication.getWorkDir() + "temp/audio/");
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        tempPath = new File(ASFApplication.getWorkDir() + "temp/voice/");
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        tempPath = new File(ASFApplication.getWorkDir() + "temp/file/");
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        tempPath = new File(ASFApplication.getWorkDir() + "email/file/");
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        tempPath = new File(ASFApplication.getTempDir());
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        tempPath = new File(downPathImageDir);
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }

    }
}
