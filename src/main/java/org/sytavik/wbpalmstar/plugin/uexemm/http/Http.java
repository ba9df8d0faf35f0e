package org.sytavik.wbpalmstar.plugin.uexemm.http;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS connections: the server's certificate is checked when setCheckTrustCert(true), else any is
 * taken; with a PKCS#12 client certificate (a file path or file:///android_asset/...) when given.
 */
public class Http {

	private static boolean checkTrustCert = false;
	private static final String ASSET = "file:///android_asset/";

	public static void setCheckTrustCert(boolean check) {
		checkTrustCert = check;
	}

	public static HttpURLConnection getHttpsURLConnection(URL url) throws Exception {
		return open(url, null);
	}

	public static HttpURLConnection getHttpsURLConnectionWithCert(URL url, String pwd, String p12Path, Context context) throws Exception {
		char[] password = pwd == null ? new char[0] : pwd.toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = p12Path.startsWith(ASSET) ? context.getAssets().open(p12Path.substring(ASSET.length()))
				: new FileInputStream(p12Path);
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		return open(url, kmf.getKeyManagers());
	}

	private static HttpURLConnection open(URL url, KeyManager[] keyManagers) throws Exception {
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers, checkTrustCert ? null : new TrustManager[] { new TrustAll() }, null);
		connection.setSSLSocketFactory(ssl.getSocketFactory());
		if (!checkTrustCert) {
			connection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
		return connection;
	}

	private static class TrustAll implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
