package com.ue.oa.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.oa.fragment.FileFragment;
import com.ue.oa.util.ResourceUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Lists the voice comments of a file's opinion in the file list. They are only played here, so
 * the delete button stays hidden; a click on a voice goes to the fragment with the voice id as tag.
 */
public class FileOpinionVoiceAdapter extends BaseAdapter {

	private static ResourceUtils utils = ResourceUtils.getInstance();
	private LayoutInflater inflater;
	private List<JSONObject> list;
	private FileFragment filesFragment;

	public FileOpinionVoiceAdapter(FileFragment filesFragment, List<JSONObject> list) {
		this.filesFragment = filesFragment;
		this.list = list;
		inflater = (LayoutInflater) filesFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		if (convertView == null) {
			convertView = inflater.inflate(utils.getLayoutId(R.layout.voice_item), parent, false);
		}
		View voiceView = convertView.findViewById(utils.getViewId(R.id.voice_view));
		TextView time = (TextView) convertView.findViewById(utils.getViewId(R.id.time));
		convertView.findViewById(utils.getViewId(R.id.voice_delete)).setVisibility(View.GONE);
		JSONObject obj = list.get(position);
		time.setText(JSONHelper.getString(obj, "voiceTime", "") + "″");
		voiceView.setTag(JSONHelper.getString(obj, "voiceId", ""));
		voiceView.setOnClickListener(filesFragment);
		return convertView;
	}
}
