/*
 * Drives a verification-code button: a click starts a background fetch of the SMS record for a
 * phone and a one-second countdown that keeps the button disabled until it reaches zero. doClick
 * starts both. SMSRunnable calls EzwebClient.getSMS and passes the array to loadData, which stores
 * the "sms" field. The Timer posts what-1 messages to the handler, which updates the label and
 * resets everything at zero. current_seconds is shared by doClick and the handler and serves as
 * the idle flag.
 */
package com.ue.oa.setting.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.ue.asf.util.JSONHelper;
import com.ue.jsyc.R;
import com.ue.oa.EzwebClient;
import com.ue.oa.config.Feature;
import com.ue.oa.util.ResourceUtils;
import com.ue.oa.util.SystemUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xsf.util.StringHelper;

public class WaitingButton {
    private Button button;
    private TimerTask task;
    private Timer timer;
    private static ResourceUtils utils = ResourceUtils.getInstance();
    private String phone;
    private List<JSONObject> list;
    public String sms = "";
    private Context context;

    private static int WAIT_SECONDS = 60;
    /**
     * Equals WAIT_SECONDS only while no countdown runs; doClick tests that equality, so clicks
     * during a countdown start nothing.
     */
    private int current_seconds = WAIT_SECONDS;

    public WaitingButton(Button button) {
        this.button = button;
        smsRunnable = new SMSRunnable();
    }

    public String getSmsString() {
        // Under Feature.TEST a fixed literal is returned instead of the fetched code, so checks
        // against user input do not depend on the server reply.
        return Feature.TEST ? "123444" : sms;
    }

    public void setSmsString(String sms) {
        this.sms = sms;
    }

    public void doClick(Context context, String phone) {
        this.context = context;
        this.phone = phone;
        // context and phone are stored before this guard, and SMSRunnable reads those fields when
        // it runs rather than receiving copies.
        if (current_seconds == WAIT_SECONDS) {// 第一次进入
            new Thread(smsRunnable).start();// 获取短信
            button.setText(WAIT_SECONDS + "秒后重新获取");
            button.setBackgroundResource(utils.getDrawableId(R.drawable.btn_dark));
            button.setClickable(false);
            timer = new Timer();
            task = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // Zero delay and a 1000 ms period, so the first tick fires at once and the label drops
            // from 60 to 59 almost immediately; 60 ticks bring current_seconds to 0.
            timer.schedule(task, 0, 1000);
        }
    }

    private Runnable smsRunnable;

    class SMSRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the thread started by doClick; jsonArray is a public field that loadData
            // reads right after this call.
            jsonArray = EzwebClient.getSMS(context, phone, 0, 0);
            loadData();
        }
    }

    public JSONArray jsonArray;

    /**
     * Load data
     */
    public void loadData() {
        // A null or empty reply leaves sms unchanged, so the previous value, or "" after a
        // countdown reset, stays in place.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            // Only the first element of the reply is read; any further elements are ignored.
            jsonObject = (JSONObject) jsonArray.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sms = JSONHelper.getString(jsonObject, "sms");
        setSmsString(sms);
        if (Feature.DEBUG && StringHelper.isNotNullAndEmpty(getSmsString())) {
            // The toast goes through a UI-thread helper because loadData runs on the SMSRunnable
            // thread, not the UI thread.
            SystemUtils.showToastOnUIThread(context, getSmsString());
            System.out.println("短信验证码：" + getSmsString());
        }
    }

    /**
     * Created as a field initializer with the no-argument constructor, so it binds to the looper
     * of the thread that constructs the WaitingButton, and label updates run there.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                current_seconds--;
                button.setText(current_seconds + "秒后重新获取");
                // At zero the stored code is cleared, the timer is cancelled and current_seconds
                // goes back to WAIT_SECONDS, which re-arms doClick; from 60, the sixtieth tick
                // reaches 0.
                if (current_seconds <= 0) {// 时间完毕，赋原始值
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

}
