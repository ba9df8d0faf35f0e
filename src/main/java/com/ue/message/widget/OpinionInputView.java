/*
 * Specialises InputView for entering opinions: sets the hint, shows the handwriting button only
 * when the feature flag and the device model check both pass, and relabels the first type-6 item
 * as an opinion attachment.
 */
package com.ue.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ue.oa.config.Feature;
import com.ue.oa.entity.InputViewItem;
import com.ue.oa.util.Utils;

public class OpinionInputView extends InputView {

	public OpinionInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inputMessage.setHint("请输入您的意见");
		
		if(Feature.FEATURE_HAND_WRITE){
			if(Utils.isModel("EBEN")){
				
				handWrite.setVisibility(View.VISIBLE);
			}
		}else{
			handWrite.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void modificationFile() {
		for(int i=0; i<listItem.size(); i++){
			InputViewItem item = listItem.get(i);
			if(item.getType() == 6){
				item.setIconName("意见附件");
				break;
			}
		}
	}
	
}
