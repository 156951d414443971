/*
 * Starts SmsReceived_Service to blink the flash for an incoming message when the saved settings
 * allow it. It rereads SP_MY_SETTING on every broadcast: blinking needs Checkforsms false and
 * b_switch_sms true, and then the flag for the current ringer mode, keyed by the mode's number as
 * a string and defaulting to true.
 */
package com.evrifen.flashoncallsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class SmsReceived_Broadcast extends BroadcastReceiver{

	AudioManager checkprofile;
	SharedPreferences spSetting;
	boolean Checkforsms,b_switch_sms;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		spSetting = context.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
		Checkforsms = spSetting.getBoolean("Checkforsms", false);
		b_switch_sms = spSetting.getBoolean("b_switch_sms", true);
		checkprofile = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		 if( !Checkforsms && b_switch_sms){
			
			  Intent blink = new Intent(context,SmsReceived_Service.class);
				// A ringer mode other than these three starts nothing.
				switch (checkprofile.getRingerMode()) {
				 case AudioManager.RINGER_MODE_SILENT:
				 				
					 if(spSetting.getBoolean(AudioManager.RINGER_MODE_SILENT + "", true))
						 context.startService(blink);
					 
					 break;
				 case AudioManager.RINGER_MODE_VIBRATE:
					 
					 if(spSetting.getBoolean(AudioManager.RINGER_MODE_VIBRATE + "", true))
						 context.startService(blink);
					 break;
				 case AudioManager.RINGER_MODE_NORMAL:
					 
					 if(spSetting.getBoolean(AudioManager.RINGER_MODE_NORMAL +"", true))
						 context.startService(blink);
					 break;
				}
			}
	}
}
