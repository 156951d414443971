package com.evrifen.flashoncallsms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * Asks before a ringer mode is turned off. Confirming commits the mode's key as false in
 * "SP_MY_SETTING"; declining ticks the box again, which leaves the key true.
 */
public class UtilityClass {

	static void cb_profile_disable_confirm(final Context context, String title, String message,
			final String key, final CheckBox checkBox) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE)
								.edit().putBoolean(key, false).commit();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkBox.setChecked(true);
					}
				})
				.show();
	}
}
