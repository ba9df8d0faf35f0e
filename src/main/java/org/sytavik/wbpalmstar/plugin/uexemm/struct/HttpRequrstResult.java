package org.sytavik.wbpalmstar.plugin.uexemm.struct;

/** An HTTP answer: its body ("" when none came) and status code (-1 when none came). */
public class HttpRequrstResult {
	private String result = "";
	private int statusCode = -1;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
