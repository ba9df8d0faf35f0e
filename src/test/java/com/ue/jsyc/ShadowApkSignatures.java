package com.ue.jsyc;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The phone's package parser for tests and runs (not app code): Robolectric parses an APK archive
 * but cannot read its signers, so this reads the JAR signature's certificates itself. Installed
 * apps are signed with jsyc-release.cer beside this class (see {@link #signAsReleased}).
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowApkSignatures extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	protected PackageInfo getPackageArchiveInfo(String path, int flags) {
		PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
		if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
			info.signatures = readSigners(path);
		}
		return info;
	}

	/** The first certificate of each signer; null when any entry is unsigned or the signature breaks. */
	private static Signature[] readSigners(String path) {
		try (JarFile jar = new JarFile(path, true)) {
			Certificate[] certs = null;
			byte[] buf = new byte[4096];
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				try (InputStream in = jar.getInputStream(entry)) {
					while (in.read(buf) != -1) {
					}
				}
				if (entry.getCertificates() == null) {
					return null;
				}
				certs = entry.getCertificates();
			}
			return certs == null ? null : new Signature[] { new Signature(certs[0].getEncoded()) };
		} catch (Exception e) {
			return null;
		}
	}

	/** Marks the installed app as signed with the release certificate. */
	public static void signAsReleased(PackageManager pm, String packageName) throws Exception {
		try (InputStream in = ShadowApkSignatures.class.getResourceAsStream("jsyc-release.cer")) {
			org.robolectric.Shadows.shadowOf(pm).getInternalMutablePackageInfo(packageName).signatures =
					new Signature[] { new Signature(in.readAllBytes()) };
		}
	}
}
