/*
 * Static helpers for notification feedback: a vibration of a given length, a night-time check and
 * the default notification sound played once.
 */
package com.ue.oa.setting.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.util.Log;

import java.util.Calendar;

/**提醒工具类*/
public class AlertUtils {
	/** 手机震动 
	 * @param milliseconds 震动时间
	 * */
	public static void setVibrate(Context mContext,long milliseconds){
		// A null context makes the call a no-op.
		if(mContext==null){
			return;
		}
		Vibrator vib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if(vib.hasVibrator()){
			Log.e("------系统震动已开启1-----","");
		}
		vib.vibrate(milliseconds);
		Log.e("------震动-----",""+1);
	}
	/**夜间是23点到次日7点，flag为true且处于夜间时返回false*/
	public static boolean isNight(boolean flag){
		// When flag is false the check is off and true is returned.
		if(!flag){
			return true;
		}
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Hours 23 and 0 through 7 count as night. So 07:59 returns false, while 08:00 returns
		// true.
		if(hour>=23 || hour<=7){
			return false;
		}
		return true;
	}
	/**播放通知短音*/
	public static void openPromptSound(Context context){
		if(context==null){
			return;
		}
		MediaPlayer mediaPlayer = null;
		try {
            mediaPlayer = new MediaPlayer();
            // The player releases itself when playback ends, because no reference to it is kept
            // after this method returns.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context,RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // If setup or playback throws, the player is released here instead.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
	}
}
