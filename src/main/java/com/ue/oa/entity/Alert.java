/*
 * Plain data holder for an alert: an id, a message text and three integer values.
 */
package com.ue.oa.entity;

/**
 * 客户端消息提醒
 */
public class Alert{
	private int id;
	private String message;
	private int what;
	private int arg1;
	private int arg2;
	
}
