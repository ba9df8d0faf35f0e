/*
 * Extends Item with a fragment name, a count and a selection flag, and lets callers copy an item
 * through clone.
 */
package com.ue.oa.entity;

public class FragmentItem extends Item implements Cloneable
{
	private int count;
	private String fragment;
	/**
	 * Items start selected; only the seven-argument constructor or setSelected can clear the flag.
	 */
	private boolean selected = true;
	
	public FragmentItem(){}
	
	public FragmentItem(String title, String fragment)
	{
		this.title=title;
		this.fragment = fragment;
	}
	/**
	 * Also fills the inherited id, tempModuleid, configurl and icon fields, while count stays 0.
	 */
	public FragmentItem(String id, String title, String fragment, boolean isSelected, String tempModuleid, String configurl, String icon)
	{
		this.id = id;
		this.title=title;
		this.fragment = fragment;
		this.selected = isSelected;
		this.tempModuleid = tempModuleid;
		this.configurl = configurl;
		this.icon = icon;
	}

	public int getCount(){
		return count;
	}

	public void setCount(int count){
		this.count = count;
	}
	

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	

	/**
	 * The clone failure is caught here and null is returned in that case, so callers must check
	 * for null despite the throws clause.
	 */
	@Override
	public FragmentItem clone() throws CloneNotSupportedException {
		FragmentItem o = null;
		try
		{
			o = (FragmentItem) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return o;
	}
}
