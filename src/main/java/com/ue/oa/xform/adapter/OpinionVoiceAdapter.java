/*
 * Binds a list of voice-opinion JSON entries to rows that show a duration and a delete control.
 * The play area and the delete control of each row both use the owning XFormOpinionFragment as
 * their click listener and carry the voiceId as their tag. The fragment therefore tells them apart
 * by view and reads the voice id from the tag. The delete control is shown only for entries whose
 * pid and pnid both match the ones given to the adapter.
 */
package com.ue.oa.xform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.xform.fragment.XFormOpinionFragment;

import java.util.List;

import org.json.JSONObject;

public class OpinionVoiceAdapter extends BaseAdapter {
	
	private static ResourceUtils utils = ResourceUtils.getInstance();
	private LayoutInflater inflater;
	private List<JSONObject> list;
	private XFormOpinionFragment sendFileFragment;
	private String pnid;
	private String pid;
	
	/**
	 * getActivity is used right away, so the fragment must be attached when the adapter is built.
	 */
	public OpinionVoiceAdapter(XFormOpinionFragment historyFragment,List<JSONObject> list,String pnid,String pid) {
		this.sendFileFragment = historyFragment;
		this.list = list;
		this.pnid = pnid;
		this.pid = pid;
		inflater = (LayoutInflater) historyFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored in the tag, so every field below is set again
		// on each bind.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(utils.getLayoutId(R.layout.voice_item), parent, false);
			holder.voice_view = convertView.findViewById(utils.getViewId(R.id.voice_view));
			holder.voice_delete = (TextView)convertView.findViewById(utils.getViewId(R.id.voice_delete));
			holder.time = (TextView)convertView.findViewById(utils.getViewId(R.id.time));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		JSONObject obj = list.get(position);
		String id = JSONHelper.getString(obj, "voiceId", "");
		String time = JSONHelper.getString(obj, "voiceTime", "");
		// Missing keys become "", so equals never runs on a null entry value.
		String item_pnid = JSONHelper.getString(obj,"pnid","");
		String item_pid = JSONHelper.getString(obj,"pid","");
		// For an entry with pid "A" and pnid "1" and an adapter with A/1, delete is shown. If
		// either differs, or if the adapter's pid is null, it is hidden.
		if(item_pid.equals(pid) && item_pnid.equals(pnid)){
			holder.voice_delete.setVisibility(View.VISIBLE);
		}else{
			holder.voice_delete.setVisibility(View.GONE);
		}
		// A duration of "12" is shown as 12″.
		holder.time.setText(time+"″");
		holder.voice_view.setOnClickListener(sendFileFragment);
		holder.voice_view.setTag(id);
		holder.voice_delete.setOnClickListener(sendFileFragment);
		holder.voice_delete.setTag(id);
		return convertView;
	}
	
	class ViewHolder { 
		View voice_view;
		View voice_delete;
		TextView time;
	}

}
