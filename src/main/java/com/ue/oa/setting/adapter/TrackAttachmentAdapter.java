package com.ue.oa.setting.adapter;

import com.ue.oa.oa.adapter.DelayOpinionAttachmentAdapter;
import com.ue.oa.setting.fragment.TrackFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * Attachment titles of a TrackFragment row: the same rows as DelayOpinionAttachmentAdapter.
 */
public class TrackAttachmentAdapter extends DelayOpinionAttachmentAdapter {

	public TrackAttachmentAdapter(TrackFragment fragment, List<JSONObject> data) {
		super(fragment, data);
	}
}
