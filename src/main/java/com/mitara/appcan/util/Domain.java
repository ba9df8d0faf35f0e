/*
 * Enumerates fourteen regions, each carrying a Chinese display name that toString returns; NJ
 * carries "南京", the one value ProjectUtil.switchServer treats specially.
 */
package com.mitara.appcan.util;

public enum Domain
{

	SZ("苏州"), WX("无锡"), CZ("常州"), ZJ("镇江"), NJ("南京"),TZ("泰州"), YZ("扬州"), YC("盐城"), HA(
	"淮安"), SQ("宿迁"),XZ("徐州"), LYG("连云港"), NT("南通"), SJ("省局"), 
	;

	private String domain = null;

	private Domain(String domain)
	{
		setDomain(domain);
	}

	/**
	 * Changes the name on the shared enum constant, so every user of that constant sees the new
	 * name.
	 */
	public void setDomain(String domain)
	{
		this.domain = domain;
	}
	
	@Override
	public String toString()
	{
		return this.domain;
	}

	
	 public static int getCount()
	    {
	        return Domain.class.getEnumConstants().length;
	    }
}
