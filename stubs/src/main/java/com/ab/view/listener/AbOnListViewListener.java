/*
 * Stand-in for AndBase's com.ab.view.listener.AbOnListViewListener (the pull list's listener);
 * AndBase is not served by Maven Central. Only the members the project calls.
 */
package com.ab.view.listener;

public interface AbOnListViewListener
{

	/** The list was pulled down to refresh. */
	void onRefresh();

	/** The list was pulled up to load more. */
	void onLoadMore();
}
