package org.sytavik.wbpalmstar.plugin.uexencrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as Base64 X.509 text. The result is Base64 without line
 * breaks, so it can stand inside a quoted JS string.
 */
public class RSAEncryptByPublicKey {

	private final PublicKey publicKey;

	private RSAEncryptByPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public static RSAEncryptByPublicKey getInstance(String key) throws Exception {
		byte[] der = Base64.decode(key.replaceAll("\\s", ""), Base64.DEFAULT);
		return new RSAEncryptByPublicKey(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der)));
	}

	/** One block: the value may take at most the key size in bytes less 11. */
	public String encryptPublicRSA(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
