package com.ue.oa.user.entity;

/**
 * 组织机构 (G_ORGANIZE).
 */
public class Organization extends Department {
	private String step;
	/** -1 when the row has no TYPE. */
	private int type = -1;

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
