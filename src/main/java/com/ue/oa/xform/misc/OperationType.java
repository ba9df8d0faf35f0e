package com.ue.oa.xform.misc;

/**
 * 表单操作类型; the name is what OPERATION_TYPE carries.
 */
public enum OperationType {
	/** 待办 */
	ToDo,
	/** 待阅 */
	ToRead,
	/** 拟稿 */
	Draft,
	/** 打开流程表单 */
	Form,
	/** 督办 */
	Monitor,
	/** 短信息 */
	Note,
	/** 通知公告 */
	Notice,
	/** 综合查询 */
	Query,
	/** 会议签到 */
	SignMeeting,
	/** 关注 */
	Attention
}
