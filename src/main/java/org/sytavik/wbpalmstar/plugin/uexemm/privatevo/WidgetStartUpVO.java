package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** A start report's answer: its data (or message) and the server's ret code. */
public class WidgetStartUpVO {
	private String result = "";
	private int errorCode = -1;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
