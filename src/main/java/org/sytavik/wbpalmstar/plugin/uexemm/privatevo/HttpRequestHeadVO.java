package org.sytavik.wbpalmstar.plugin.uexemm.privatevo;

/** Extra request headers of a JWT check: the user and the grid's jwtKey ("" for none). */
public class HttpRequestHeadVO {
	public String userId;
	public String jwtKey;

	public HttpRequestHeadVO(String userId, String jwtKey) {
		this.userId = userId;
		this.jwtKey = jwtKey;
	}
}
