package com.ue.asf.xform.entity;

import java.util.ArrayList;

/**
 * 表单操作按钮列表
 */
public class Actions extends ArrayList<Action> {

	private static final long serialVersionUID = 1L;
}
