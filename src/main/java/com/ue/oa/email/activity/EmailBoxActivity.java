/*
 * Hosts EmailTitleBarFragment and lets other code ask its inbox to reload through a static
 * handler. onKeyDown lets back first hide the fragment's edit view and only then finish. The
 * handler holds the activity through a weak reference, and every message except
 * EMAIL_TOAST_FINISH_ID refreshes the inbox list.
 */
package com.ue.oa.email.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.ue.asf.activity.BaseActivity;
import com.ue.jsyc.R;
import com.ue.oa.email.fragment.EmailInboxFragment;
import com.ue.oa.email.fragment.EmailTitleBarFragment;
import com.ue.oa.email.util.EmailUtils;
import com.ue.oa.util.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class EmailBoxActivity extends BaseActivity {

    private static ResourceUtils utils = ResourceUtils.getInstance();

    private EmailTitleBarFragment fragment;
    /**
     * Static so other code can post to it without a reference to this activity. Each onCreate
     * replaces it with a handler for the newest instance.
     */
    public static IncomingHandler handler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //使用容器视图加载具体的Fragment
        setContentView(utils.getLayoutId(R.layout.common_activity_content));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragment = new EmailTitleBarFragment();
        fragmentTransaction.replace(utils.getViewId(R.id.content), fragment);
        fragmentTransaction.commit();
        handler=new IncomingHandler(this);
    }
    
    //重写返回键事件，当编辑视图可见，隐藏编辑视图，当编辑视图不可见，回退
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// First back press closes the edit view; a press with no edit view visible finishes.
    		if(fragment.getCheckViewIsVisible()){
    			fragment.changeVisible();
    		}else{
    			finish();
    		}
    	}
		return false;
	}
	
	public void hideView(){
    	fragment.changeVisible();
    }
	//改变编辑模式右上角checkbox的显示内容
    public void setNumText(List<String> emailIdList,String num, boolean isAll){
    	fragment.setNumText(emailIdList, num, isAll);
    }
    //获取EmailTitleBarFragment
    public EmailTitleBarFragment getEmailTitleBarFragment(){
    	return fragment;
    }
    
    
public static class IncomingHandler extends Handler {
        /**
         * Weak, so a handler still stored in the static field does not keep a destroyed activity
         * alive; a cleared reference makes messages do nothing.
         */
        private final WeakReference<EmailBoxActivity> mService;
        IncomingHandler(EmailBoxActivity service) {
            mService = new WeakReference<EmailBoxActivity>(service);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	EmailBoxActivity boxActivity = mService.get();
        	// The toast-finish message is ignored, and every level down to the inbox fragment may
        	// be null, so each is checked before refreshEmail.
        	if(msg.what != EmailUtils.EMAIL_TOAST_FINISH_ID&& boxActivity != null){
        		EmailTitleBarFragment fragment = boxActivity.getEmailTitleBarFragment();
        		if (fragment != null) {
        			EmailInboxFragment inboxFragment = fragment.getInboxFragment();
        			if(inboxFragment != null){
        				inboxFragment.refreshEmail();
        				System.out.println("handleMessage");
        			}
				}
        	}
        }
    }
}
