package org.sytavik.wbpalmstar.plugin.uexemm.vo;

public class ValitionJwtTokenVO {
	public String jwtToken;
	public String userId;
	public String jwtkey;
}
