package com.ue.asf.activity;

/**
 * Observer activity on which BACK exits the program instead of going back to the page before.
 */
public class BackObserverActivity extends BaseObserverActivity
{

	@Override
	public void onBackPressed()
	{
		exit();
	}
}
