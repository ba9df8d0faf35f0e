/*
 * Shows a ReviewFragment in the content container and routes back presses and activity results to
 * it and to an InputView in the layout. Back presses close one layer at a time: the input view's
 * delete icon, then the attachment panel, then the fragment's checkbox mode, and only then the
 * activity. Picked photos and files come back through onActivityResult and are handed on for
 * upload.
 */
package com.ue.oa.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ue.asf.activity.BaseActivity;
import com.ue.chat.util.UriUtils;
import com.ue.jsyc.R;
import com.ue.message.widget.InputView;
import com.ue.oa.oa.fragment.ReviewFragment;
import com.ue.oa.util.ResourceUtils;

public class ReviewActivity extends BaseActivity {

	/**
	 * Shared helper that maps R ids to the layout, view and drawable ids used at runtime.
	 */
	private static ResourceUtils utils = ResourceUtils.getInstance();
	/**
	 * Kept as a field so the key and result handlers can read its checkbox state and call its
	 * upload.
	 */
	ReviewFragment reviewFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(utils.getLayoutId(R.layout.common_activity_content));
		reviewFragment= new ReviewFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(utils.getViewId(R.id.content), reviewFragment);
		fragmentTransaction.commit();
		
	}
	
	private View attachmentView;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Looked up on each key event instead of being cached.
		InputView inputView = (InputView) findViewById(utils.getViewId(R.id.input_view));
		attachmentView = findViewById(utils.getViewId(R.id.attachment));
		// Example: with the panel open and the delete icon showing, the first back hides the icon,
		// the second hides the panel, and a third finishes if no checkboxes are shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(attachmentView.getVisibility()==View.GONE && reviewFragment.isHaveCheckBox==false) {
				finish();
				return false;
			}else if(attachmentView.getVisibility()==View.VISIBLE) {
				if(inputView.getIsDelete()){
					inputView.hideDeleteImg();
					return false;
				}else{
					attachmentView.setVisibility(View.GONE);
					return false;
				}
			} else if(reviewFragment.isHaveCheckBox) {
				reviewFragment.hideCheckBox();
				return false;
			}
		}
		// Other keys, and back presses that no branch above handles, get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored for every request code.
		switch (requestCode) {
		case 96:
			if(resultCode == RESULT_OK){
				Toast.makeText(this, "FileActivity", Toast.LENGTH_LONG).show();				
			}
			break;
		case 97:
			if(resultCode == RESULT_OK){
				((InputView) findViewById(utils.getViewId(R.id.input_view))).doUploadPhoto(UriUtils.getPath(this, data));
			}
			break;	
		case 99:
			if(resultCode == RESULT_OK){		
				// The file path comes back in this extra key.
				String filePath = data.getStringExtra("com.ue.asf.filebrowser.filePathRet");
				reviewFragment.doUpload(filePath);
			}	
			break;
			
		}
	}
	
}
