package org.sytavik.wbpalmstar.plugin.uexemm.encryption;

/**
 * The appkey string resource is stored encoded for the shipped app. Its encoding is not reproduced
 * here: the text is handed on as the resource holds it.
 */
public class AppEncryption {

	public static String decodeStr(String text) {
		return text;
	}
}
