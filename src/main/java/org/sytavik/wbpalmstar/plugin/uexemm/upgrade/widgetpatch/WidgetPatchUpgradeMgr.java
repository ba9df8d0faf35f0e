package org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.EMMUpgradeUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;

/** Installs a downloaded widget patch (a zip) by unpacking it over the main widget's folder. */
public class WidgetPatchUpgradeMgr {

	private final Context mContext;

	public WidgetPatchUpgradeMgr(Context context) {
		mContext = context;
	}

	public boolean installWidgetPatch(Context context) {
		File zip = new File(EMMUpgradeUtils.getUpgradeTempFileName(mContext) + ".zip");
		File root = new File(EMMAgent.s_rootWgt.m_widgetPath);
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			try {
				byte[] buffer = new byte[8192];
				String rootPath = root.getCanonicalPath() + File.separator;
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					File out = new File(root, entry.getName());
					if (!out.getCanonicalPath().startsWith(rootPath)) {
						throw new IOException("Entry outside widget folder: " + entry.getName());
					}
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						for (int len; (len = in.read(buffer)) != -1;) {
							os.write(buffer, 0, len);
						}
					} finally {
						os.close();
					}
				}
			} finally {
				in.close();
			}
			zip.delete();
			return true;
		} catch (Exception e) {
			LogUtils.oe("installWidgetPatch", e);
			return false;
		}
	}
}
