/*
 * Drives an SMS verification button. A click requests login SMS data for a login name and starts a
 * 60-second countdown, during which the button is greyed out and not clickable. A Timer posts a
 * message each second to a Handler, which updates the label and restores the button when the count
 * reaches zero. The request runs as a TaskItem on the shared executor, and loadData parses its
 * result to show the tail of the user's phone number.
 */
package com.ue.oa.setting.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.ue.asf.task.TaskItem;
import com.ue.asf.task.executor.TaskPoolExecutor;
import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.Result;
import xsf.util.StringHelper;

public class LoginWaitingButton
{
	private Button button;
	private Timer timer;
	private TimerTask task;
    /**
     * Countdown length in seconds. current_seconds equals this value exactly when no countdown is
     * running, and doClick uses that as its guard.
     */
    private static int  WAIT_SECONDS = 60 ;
    private int current_seconds = WAIT_SECONDS;
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private TextView handsetTailNumber;
    private TaskPoolExecutor taskExecutor;
    public String sms = "";
    private Context context;
    private String logname;
    public JSONArray jsonArray;
    
   
    public LoginWaitingButton (Button button, TextView handsetTailNumber)
    {
    	this.button = button;
        this.handsetTailNumber = handsetTailNumber;
    	taskExecutor = TaskPoolExecutor.getInstance();
    }
    
	public String getSmsString()
	{
		// In test mode a fixed code is returned instead of the stored SMS value.
		return Feature.TEST ? "123444" : sms;
	}
    public void setSmsString(String string)
    {
    	sms = string;
    }
    /**
     * The Handler is created along with the object, so its messages run on that thread's looper,
     * and the Timer thread only posts to it.
     */
    private Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {    
            switch(msg.what){    
                case 1 :  
                    current_seconds --;
                    button.setText((new StringBuilder(String.valueOf(current_seconds))).append("秒后重新获取").toString());
                    // At zero the stored SMS value is cleared, the timer is cancelled and the
                    // counter is reset so that the next doClick can start again.
                    if(current_seconds <= 0)
                    {  
                    	setSmsString("");
                    	timer.cancel();
                    	current_seconds = WAIT_SECONDS;
                    	button.setBackgroundResource(utils.getDrawableId(R.drawable.btn_blue));
                    	button.setText(utils.getStringId(R.string.retrieve_sms_verification));
                    	button.setClickable(true);
                    }  
                    break;    
            }    
            super.handleMessage(msg);    
        }    
    };   
    
    TaskItem item = new TaskItem() {

		@Override
		public void doing() 
		{
			// doing fills jsonArray, and update reads it through loadData.
			jsonArray = EzwebClient.getLoginSMS(context, logname);
		}
		@Override
		public void update(Result arg0) 
		{
			loadData();
		}
	};  
       
   public void doClick(Context context, String logname)
   {
	   this.context = context;
	   this.logname = logname;
	   // Clicks made while a countdown is running are ignored.
	   if(current_seconds == WAIT_SECONDS)
	   {
		   taskExecutor.execute(item);
		   button.setText((new StringBuilder(String.valueOf(WAIT_SECONDS))).append("秒后重新获取").toString());
		   button.setBackgroundResource(utils.getDrawableId(R.drawable.btn_dark));
		   button.setClickable(false);
		   timer = new Timer();
		   task = new TimerTask()  
		   {     
			   @Override   
		       public  void run()   
		       {     
				   Message message = new Message();    
			       message.what = 1;    
			       handler.sendMessage(message);
		       }   
		   };    
		   // The first tick fires at once, so the label drops from 60 to 59 right away and reaches
		   // 0 on the 60th tick, about 59 seconds after the click.
		   timer.schedule(task, 0,1000);       
        }
   }
   
   public void loadData()
   {
	   // A null result leaves the label unchanged.
	   if(jsonArray != null)
	   {
		   int length = jsonArray.length();
		   JSONObject object;
		   try
		   {
			   if(length != 0)
			   {
				   // Only the first object of the array is read.
				   object = (JSONObject)jsonArray.get(0);
				   int resultCode = JSONHelper.getInt(object, "resultCode");
				   String mobile = JSONHelper.getString(object, "mobile");
				   String captcha = JSONHelper.getString(object, "captcha");
				   String content = "";
				   // Result codes: 0 and -1 show error toasts, 1 shows the phone tail, and 2 or
				   // any other code leaves content empty, which clears the label.
				   if(resultCode == 0)
				   {
					   SystemUtils.showToastOnUIThread(context, "用户不存在，请联系管理员！");   
				   }
				   else if(resultCode == -1)
				   {
					   SystemUtils.showToastOnUIThread(context, "手机号码不存在，请联系管理员！");  
				   }
				   else if(resultCode == 2)
				   {
				   }
				   else if(resultCode == 1)
				   {
					   // Only numbers longer than four characters are shown; for example, a mobile
					   // ending in 5678 shows those four digits after the prefix.
					   if(StringHelper.isNotNullAndEmpty(mobile) && mobile.length() > 4)
						   content = (new StringBuilder("您的手机尾号为：")).append(mobile.substring(mobile.length() - 4)).toString();
				   }
				   handsetTailNumber.setText(content);
			   }
		   }
		   catch (JSONException e)
		   {
			   e.printStackTrace();
		   }
	   }
   }
}
