package com.ue.oa.xform.misc;

import xsf.Result;

/**
 * 表单保存监听器接口
 */
public interface XFormSaveListener {
	/**
	 * 表单保存后调用
	 * 
	 * @param success
	 *            表单保存成功或失败
	 * @param result
	 */
	public void saved(boolean success, Result result);
}
