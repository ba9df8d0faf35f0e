/*
 * Small file helpers for reading an asset stream, appending text to a file and deleting a single
 * file. Each helper catches its errors and prints them instead of throwing.
 */
package com.ue.oa.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

/**
 * 文件帮助类
 */
public class FileHelperEx {

    /**
     * 获取assets文件输入流
     *
     * @param context 上下文
     * @param path    文件路径
     * @return 文件输入流
     */
    public static InputStream getAssetsFileInputStream(Context context, String path) {
        // Returns null when context is null or the asset cannot be opened; the caller owns and
        // must close a returned stream.
        InputStream inputStream = null;
        if (context != null) {
            AssetManager am = context.getResources().getAssets();
            try {
                inputStream = am.open(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    public static void appendFile(String path, String content) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            File file = new File(path);

            // The true flag appends to the end of the file and creates the file if it is missing.
            fw = new FileWriter(file, true);
            bw = new BufferedWriter(fw);
            bw.append(content);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedWriter flushes the buffer and closes the wrapped FileWriter;
                // without it, the appended text could stay in the buffer.
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only regular files are deleted, so a directory ends with the failure message; a missing path
     * prints both the "not found" and the failure messages.
     */
    public static void deleteFile(String path) {
        boolean result = false;
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                result = file.delete();
            }
        } else {
            System.out.println("FileHelperEx deleteFile 文件不存在！ " + path);
        }
        if (result) {
            System.out.println("FileHelperEx deleteFile 删除成功！ " + path);
        } else {
            System.out.println("FileHelperEx deleteFile 删除失败！ " + path);
        }
    }
}
