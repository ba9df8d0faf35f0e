/*
 * Appends log text to files under the app work directory, and only when Feature.DEBUG is on.
 * printLog wraps each entry between separator lines and writes it twice: in full to the main log,
 * and cut down to TRUNCATE_SIZE in a second file. Before every append, a file over
 * MAX_LOG_FILE_SIZE is emptied, which keeps each log file from growing without bound.
 */
package com.ue.oa.util;

import com.ue.asf.app.ASFApplication;
import com.ue.asf.util.FileHelper;
import com.ue.oa.config.Feature;

import java.io.File;

public class LogUtil {

    public static final int TRUNCATE_SIZE = 500;

    public static final String LOG_FILE = "oa_log.log";

    public static final String LOG_FILE_TRUNCATED = "oa_log_truncated.log";

    public static final String LOG_FILE_MAIL = "oa_log_mail.log";

    public static final String LOG_FILE_VPN = "oa_log_vpn.log";

    public static final String LOG_FILE_CRASH = "oa_log_crash.log";

    public static final String LOG_FILE_XFORM = "oa_log_xform.log";

    public static final String LOG_FILE_XFORM_CONTENT = "oa_log_xform_content.log";

    public static final String LOG_SEPARATOR = "============================";

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    public static final long MAX_LOG_FILE_SIZE = 5 * 1024 * 1024L;

    /**
     * With DEBUG off, nothing is printed or written and no size check runs.
     */
    private static void print(String file, String logContent, boolean isPrint) {
        if (Feature.DEBUG) {
            if (isPrint) {
                System.out.println(logContent);
            }

            ensureLogFileSize(file);

            FileHelperEx.appendFile(file, logContent + "\n");
        }
    }

    public static void print(String file, String logContent) {
        print(file, logContent, true);
    }

    /**
     * The whole file is cleared rather than trimmed, so older entries are lost at once when the
     * limit is passed.
     */
    private static void ensureLogFileSize(String file) {
        File logFile = new File(file);
        if (logFile.exists() && logFile.isFile()
                && logFile.length() > MAX_LOG_FILE_SIZE) {
            FileHelper.setFileContent(logFile, "");
        }
    }

    /**
     * The full entry is also echoed to the console, while the truncated copy is written silently;
     * with truncated false, both files get the same full text.
     */
    public static void printLog(String log, boolean truncated) {
        String logFile = ASFApplication.getWorkDir() + LOG_FILE;
        String logFileTruncated = ASFApplication.getWorkDir()
                + LOG_FILE_TRUNCATED;

        String logContent = LOG_SEPARATOR + "[Begin Log]\n";
        logContent += log + "\n";
        logContent += LOG_SEPARATOR + "[End Log]\n";

        String logContentTruncated = logContent;

        print(logFile, logContent);

        if (truncated) {
            logContentTruncated = LOG_SEPARATOR + "[Begin Log]\n";
            // Only the body is cut, so the begin and end markers are always kept whole.
            logContentTruncated += Utils.truncate(log, TRUNCATE_SIZE) + "\n";
            logContentTruncated += LOG_SEPARATOR + "[End Log]\n";
        }

        print(logFileTruncated, logContentTruncated, false);
    }

    public static void printLog(String log) {
        printLog(log, true);
    }

    public static void printVPNLog(String log) {
        String file = ASFApplication.getWorkDir() + LOG_FILE_VPN;
        print(file, log);
    }

}
