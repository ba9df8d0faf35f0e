package com.ue.oa.setting.adapter;

import com.ue.oa.oa.adapter.DelayOpinionAttachmentAdapter;
import com.ue.oa.setting.fragment.HistoryFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * Attachment titles of a HistoryFragment row: the same rows as DelayOpinionAttachmentAdapter.
 */
public class HistoryAttachmentAdapter extends DelayOpinionAttachmentAdapter {

	public HistoryAttachmentAdapter(HistoryFragment fragment, List<JSONObject> data) {
		super(fragment, data);
	}
}
