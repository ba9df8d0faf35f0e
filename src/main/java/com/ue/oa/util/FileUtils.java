/*
 * Maps file names to MIME types by their extension and opens local files with an app that handles
 * that type. openFile looks up the type through fileType, sends AMR files to play instead of an
 * Intent, and falls back to a wildcard type when the extension is not in the table. play drives
 * one MediaPlayer kept in a static field, so every AMR playback in the process shares and resets
 * that same player. isContatins reuses the same lookup to tell whether an extension is known.
 */
package com.ue.oa.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

import xsf.util.StringHelper;

public class FileUtils {
	/**
	 * Created on the first play call and reused after that; each later call resets it, so a new
	 * sound stops whatever was playing.
	 */
	private static MediaPlayer player;

	/**
	 * Does nothing when the context or file is null, the file is missing, or the name has no dot,
	 * so a file named README opens nothing. FLAG_ACTIVITY_NEW_TASK is needed because the context
	 * need not be an Activity, and starting an activity from a non-Activity context requires it.
	 */
	public static void openFile(Context activity, File f) {

		if (activity == null) return;
		if (f == null) return;
		if (!f.exists()) return;
		Uri data = Uri.fromFile(f);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String filename = f.getName();
		String type = fileType(filename);
		int dotIndex = filename.lastIndexOf(".");
		if (dotIndex > -1) {
			String extension = filename.substring(dotIndex);
			// AMR recordings are played in place rather than handed to another app; for example
			// memo.AMR matches here because the comparison ignores case.
			if (extension.equalsIgnoreCase(".amr")) {
				play(activity, f.getPath());
			} else {
				// An unlisted extension such as .xyz leaves type empty, so the wildcard lets the
				// system offer any app rather than sending an Intent with no type.
				if (StringHelper.isNullOrEmpty(type)) {
					type = "*/*";
				}
				intent.setDataAndType(data, type);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Plays a local file path on the shared player. A MediaPlayer that already has a data source
	 * must return to the idle state through reset before setDataSource can be called again.
	 */
	public static void play(Context context, String path) {
		if (player == null) {
			player = new MediaPlayer();
		} else {
			player.reset();
		}
		try {
			player.setDataSource(path);
			// prepare() is synchronous, so the calling thread waits until the file is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			// A failure while setting the source, preparing or starting only shows a toast and
			// prints the stack trace; the player is kept for the next call.
			SystemUtils.showToastOnUIThread(context, "播放失败");
			e.printStackTrace();
		}
	}

	/**
	 * True only when fileType yields a non-empty type: a.PDF gives true, while a.xyz and a give
	 * false.
	 */
	public static boolean isContatins(String filename) {
		boolean result = false;
		String mimeType = fileType(filename);
		if (StringHelper.isNotNullAndEmpty(mimeType)) {
			result = true;
		}
		return result;
	}

	/**
	 * Takes the text from the last dot onward, dot included, and matches it case-insensitively
	 * against a fixed list. For example, report.tar.gz yields .gz, which maps to
	 * application/x-gzip. A null or empty name, a name without a dot, and an unlisted extension
	 * all return the empty string, never null.
	 */
	public static String fileType(String filename) {
		String type = "";
		if (StringHelper.isNotNullAndEmpty(filename)) {
			int dotIndex = filename.lastIndexOf(".");
			if (dotIndex > -1) {
				String extension = filename.substring(dotIndex);
				if (extension.equalsIgnoreCase(".3gp")) {
					type = "video/3gpp";
				} else if (extension.equalsIgnoreCase(".apk")) {
					type = "application/vnd.android.package-archive";
				} else if (extension.equalsIgnoreCase(".asf")) {
					type = "video/x-ms-asf";
				} else if (extension.equalsIgnoreCase(".avi")) {
					type = "video/x-msvideo";
				} else if (extension.equalsIgnoreCase(".bin")) {
					type = "application/octet-stream";
				} else if (extension.equalsIgnoreCase(".bmp")) {
					type = "image/bmp";
				} else if (extension.equalsIgnoreCase(".c")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".class")) {
					type = "application/octet-stream";
				} else if (extension.equalsIgnoreCase(".conf")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".cpp")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".doc")
						|| extension.equalsIgnoreCase(".docx")) {
					// Both the older and the newer word-processor extensions share this one type.
					type = "application/msword";
				} else if (extension.equalsIgnoreCase(".exe")) {
					type = "application/octet-stream";
				} else if (extension.equalsIgnoreCase(".gif")) {
					type = "image/gif";
				} else if (extension.equalsIgnoreCase(".gtar")) {
					type = "application/x-gtar";
				} else if (extension.equalsIgnoreCase(".gz")) {
					type = "application/x-gzip";
				} else if (extension.equalsIgnoreCase(".h")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".htm")) {
					type = "text/html";
				} else if (extension.equalsIgnoreCase(".html")) {
					type = "text/html";
				} else if (extension.equalsIgnoreCase(".jar")) {
					type = "application/java-archive";
				} else if (extension.equalsIgnoreCase(".java")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".jpeg")) {
					type = "image/jpeg";
				} else if (extension.equalsIgnoreCase(".jpg")) {
					type = "image/jpeg";
				} else if (extension.equalsIgnoreCase(".js")) {
					type = "application/x-javascript";
				} else if (extension.equalsIgnoreCase(".log")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".m3u")) {
					type = "audio/x-mpegurl";
				} else if (extension.equalsIgnoreCase(".m4a")) {
					type = "audio/mp4a-latm";
				} else if (extension.equalsIgnoreCase(".m4b")) {
					type = "audio/mp4a-latm";
				} else if (extension.equalsIgnoreCase(".m4p")) {
					type = "audio/mp4a-latm";
				} else if (extension.equalsIgnoreCase(".m4u")) {
					type = "video/vnd.mpegurl";
				} else if (extension.equalsIgnoreCase(".m4v")) {
					type = "video/x-m4v";
				} else if (extension.equalsIgnoreCase(".mov")) {
					type = "video/quicktime";
				} else if (extension.equalsIgnoreCase(".mp2")) {
					type = "audio/x-mpeg";
				} else if (extension.equalsIgnoreCase(".mp3")) {
					type = "audio/x-mpeg";
				} else if (extension.equalsIgnoreCase(".mp4")) {
					type = "video/mp4";
				} else if (extension.equalsIgnoreCase(".mpc")) {
					type = "application/vnd.mpohun.certificate";
				} else if (extension.equalsIgnoreCase(".mpe")) {
					type = "video/mpeg";
				} else if (extension.equalsIgnoreCase(".mpeg")) {
					type = "video/mpeg";
				} else if (extension.equalsIgnoreCase(".mpg")) {
					type = "video/mpeg";
				} else if (extension.equalsIgnoreCase(".mpg4")) {
					type = "video/mp4";
				} else if (extension.equalsIgnoreCase(".mpga")) {
					type = "audio/mpeg";
				} else if (extension.equalsIgnoreCase(".msg")) {
					type = "application/vnd.ms-outlook";
				} else if (extension.equalsIgnoreCase(".ogg")) {
					type = "audio/ogg";
				} else if (extension.equalsIgnoreCase(".pdf")) {
					type = "application/pdf";
				} else if (extension.equalsIgnoreCase(".png")) {
					type = "image/png";
				} else if (extension.equalsIgnoreCase(".pps")) {
					type = "application/vnd.ms-powerpoint";
				} else if (extension.equalsIgnoreCase(".ppt")) {
					type = "application/vnd.ms-powerpoint";
				} else if (extension.equalsIgnoreCase(".prop")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".rar")) {
					type = "application/x-rar-compressed";
				} else if (extension.equalsIgnoreCase(".rc")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".rmvb")) {
					type = "audio/x-pn-realaudio";
				} else if (extension.equalsIgnoreCase(".rtf")) {
					type = "application/rtf";
				} else if (extension.equalsIgnoreCase(".sh")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".tar")) {
					type = "application/x-tar";
				} else if (extension.equalsIgnoreCase(".tgz")) {
					type = "application/x-compressed";
				} else if (extension.equalsIgnoreCase(".txt")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".wav")) {
					type = "audio/x-wav";
				} else if (extension.equalsIgnoreCase(".wma")) {
					type = "audio/x-ms-wma";
				} else if (extension.equalsIgnoreCase(".wmv")) {
					type = "audio/x-ms-wmv";
				} else if (extension.equalsIgnoreCase(".wps")) {
					type = "application/vnd.ms-works";
				} else if (extension.equalsIgnoreCase(".xml")) {
					type = "text/plain";
				} else if (extension.equalsIgnoreCase(".z")) {
					type = "application/x-compress";
				} else if (extension.equalsIgnoreCase(".zip")) {
					type = "application/zip";
				}
			}
		}
		return type;
	}

}
