/*
 * Blinks the camera flash in torch mode on a background thread for outgoing calls. onCreate reads
 * the on and off times once, from the settings screen's outgoing-call bars. onStartCommand opens
 * the camera and starts the thread. The thread polls the "ocStoponIdeal" preference on each cycle
 * so it can stop early, then releases the camera, resets the flag and stops the service.
 */
package com.evrifen.flashoncallsms;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class OutgoingCall_Service extends Service {
	
	SharedPreferences spSetting;
	SharedPreferences.Editor editor;

	
	int f_on_duration_in_ms,f_off_duration_in_ms;
	Thread thread;
	boolean ocStoponIdeal;
	Camera camera ;
	Camera.Parameters parameters;
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		
		spSetting = getSharedPreferences("SP_MY_SETTING", MODE_PRIVATE);
		editor = spSetting.edit();
		
		// Off time comes from the outgoing off-delay bar and on time from the outgoing on-delay
		// bar. Because they are read only here, later changes take effect only when the service is
		// created again.
		f_off_duration_in_ms = spSetting.getInt("val_sb3_Progress", 500);
		f_on_duration_in_ms = spSetting.getInt("val_sb4_Progress", 500);
		
		// Times of 50 ms or less become 50 ms, so neither sleep is shorter than that: 20 becomes
		// 50, while 600 stays 600.
		if (f_off_duration_in_ms <= 50) {
			f_off_duration_in_ms = 50;
		}
		if (f_on_duration_in_ms <= 50) {
			f_on_duration_in_ms = 50;
		}

		super.onCreate();
	}
	
	class Flashlight_blinking implements Runnable {

		public void run() {
			
			// Runs at most 200 on/off cycles; with the 500 ms defaults that is 200 × 1000 ms,
			// about 200 seconds, unless the flag ends it sooner.
			for (int i = 1; i <= 200; i++) {
				// Read from preferences on every cycle, so another component can end the blinking
				// by committing true.
				ocStoponIdeal = spSetting.getBoolean("ocStoponIdeal", false);
				if (ocStoponIdeal) {
					break;
				}
				try {
					// If a camera call throws, the error is printed and the loop keeps going, so
					// one failed toggle does not end the blinking.
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);

				} catch (Throwable e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(f_on_duration_in_ms);
				} catch (Throwable e) {
					e.printStackTrace();
				}

				try {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);

				} catch (Throwable e) {
					e.printStackTrace();
				}


				try {
					Thread.sleep(f_off_duration_in_ms);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			
			// Reached after the 200th cycle or on an early stop. The flag is then set back to
			// false so the next run starts clean.
			if (null != camera) {
				camera.release();
			}
			
			editor.putBoolean("ocStoponIdeal", false);
			editor.commit();
			stopSelf();
		}

	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A start that comes while the blinking thread still runs leaves it running on its camera.
		if (thread != null && thread.isAlive()) {
			return START_STICKY;
		}

		// Releases any camera still held from an earlier start before opening a new one.
		if (camera != null) {
			camera.release();
			camera = null;
		}

		try {
			if (camera == null) {
				camera = Camera.open();
			}
			
			parameters = camera.getParameters();
			camera.startPreview();
			
			thread = new Thread(new Flashlight_blinking());
			thread.start();
		} catch (RuntimeException e) {
			// The camera is in use elsewhere, or there is no back camera: nothing blinks.
			e.printStackTrace();
			stopSelf();
		}
		
		return START_STICKY;
	}

	/**
	 * Releases the camera and clears the field, so a later start opens a fresh camera.
	 */
	public void onDestroy() {
		if (null != camera) {
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}

}
