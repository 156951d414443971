/*
 * Decides, on each broadcast, whether to start outgoing-call flashing. It clears the stop flag
 * that the blinking service polls and stops the SMS flashing service. It then starts
 * OutgoingCall_Service only if the call switch and the outgoing checkbox from the settings screen
 * are both on and the current ringer mode is allowed.
 */
package com.evrifen.flashoncallsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class OutgoingCall_BroadcastReciver extends BroadcastReceiver {

	SharedPreferences.Editor editor;
	AudioManager checkprofile;

	SharedPreferences spSetting;
	boolean b_switch_call, b_cb_outgoing_call;

	@Override
	public void onReceive(Context context, Intent intent) {
		checkprofile = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		spSetting = context.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
		editor = spSetting.edit();
		// Reset before the service starts, because a leftover true would make the blinking loop
		// quit on its first check.
		editor.putBoolean("ocStoponIdeal", false);
		editor.commit();

		b_cb_outgoing_call = spSetting.getBoolean("b_cb_outgoing_call", false);

		b_switch_call = spSetting.getBoolean("b_switch_call", true);

		context.stopService(new Intent(context, SmsReceived_Service.class));

		if (b_switch_call) {
			if (b_cb_outgoing_call) {

				Intent outgoing_call_service_intent = new Intent(context, OutgoingCall_Service.class);

				// Each ringer mode has its own allow flag, keyed "2", "1" or "0" as in the cases
				// below, and each defaults to true. Without saved values, flashing therefore
				// starts in normal, vibrate and silent mode alike.
				switch (checkprofile.getRingerMode()) {
				case AudioManager.RINGER_MODE_NORMAL:
					if (spSetting.getBoolean("2", true)) {
						context.startService(outgoing_call_service_intent);
					}

					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					if (spSetting.getBoolean("1", true)) {
						context.startService(outgoing_call_service_intent);
					}

					break;

				case AudioManager.RINGER_MODE_SILENT:
					if (spSetting.getBoolean("0", true)) {
						context.startService(outgoing_call_service_intent);
					}

					break;

				}

			}

		}
	}

}
