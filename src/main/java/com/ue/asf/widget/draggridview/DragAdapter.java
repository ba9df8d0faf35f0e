package com.ue.asf.widget.draggridview;

import com.ue.oa.entity.FragmentItem;
import com.ue.oa.setting.adapter.SelectedAdapter;
import com.ue.oa.setting.fragment.TabSelectFragment;

import java.util.List;

/**
 * The chosen tabs of a DragGrid (shown as SelectedAdapter shows them), which a drag reorders.
 */
public class DragAdapter extends SelectedAdapter
{

	private List<FragmentItem> data;

	public DragAdapter(TabSelectFragment tabSelectFragment, List<FragmentItem> data)
	{
		super(tabSelectFragment, data);
		this.data = data;
	}

	/**
	 * Moves the item at from to the position to; the items between shift by one.
	 */
	public void exchange(int from, int to)
	{
		data.add(to, data.remove(from));
		notifyDataSetChanged();
	}
}
