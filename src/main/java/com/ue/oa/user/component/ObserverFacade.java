package com.ue.oa.user.component;

import java.util.Observable;
import java.util.Observer;

/**
 * 观察者模式接口
 */
public interface ObserverFacade
{
	/**
	 * 获取观察者对象
	 * @return
	 */
	public Observer getObserver() ;
	
	/**
	 * 获取被观察者对象 
	 * @return
	 */
	public Observable getObservable() ;
	
}
