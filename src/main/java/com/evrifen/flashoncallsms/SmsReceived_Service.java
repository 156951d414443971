/*
 * Blinks the camera torch a set number of times for each incoming message, then stops itself.
 * onCreate opens the camera once per service instance. Each start runs a BlinkFlashLight thread
 * that reads the count and durations from SP_MY_SETTING and toggles torch mode, and onDestroy
 * releases the camera. The static t holds the most recently started thread.
 */
package com.evrifen.flashoncallsms;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class SmsReceived_Service extends Service {

	public  static Thread t;
	int f_amount_per_sms; // amount of flashes on each new sms
	int f_on_duration_in_ms;
	int f_off_duration_in_ms;
	public boolean isFlashOn;

	Parameters p;
	Camera camera;

	SharedPreferences spSetting;
	SharedPreferences.Editor editor;

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {

		try {
			camera=Camera.open();
			p=camera.getParameters();
		} catch (RuntimeException e) {
			// The camera is in use elsewhere, or there is no back camera: nothing blinks.
			e.printStackTrace();
			stopSelf();
		}

		spSetting = getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
		editor=spSetting.edit();editor.apply();
		isFlashOn = false;	
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		// The open in onCreate failed, so there is nothing to blink; START_NOT_STICKY keeps the
		// system from restarting the service for this start.
		if (camera == null)
			return START_NOT_STICKY;
		t = new Thread(new BlinkFlashLight());
		t.start();
		
		return START_STICKY;
	}
	private void do_flash_off() {
		if(isFlashOn){
			p.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(p);
			isFlashOn=false;
		}
	}
	private void do_flash_on() {
		if(!isFlashOn){
			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);
			isFlashOn=true;
		}
	}
	private class BlinkFlashLight implements Runnable
	{
		@Override
		public void run() {
			f_amount_per_sms = spSetting.getInt("sb5_Progress", 3); if(f_amount_per_sms==0) f_amount_per_sms++;
			// Phases at or below 50 ms are raised to 50, so a saved 20 gives a 50 ms phase. The
			// defaults are 3 blinks of 500 ms on and 500 ms off, and a count of 0 becomes 1.
			f_off_duration_in_ms = spSetting.getInt("sb6_Progress", 500);if(f_off_duration_in_ms <= 50) f_off_duration_in_ms=50;
			f_on_duration_in_ms = spSetting.getInt("sb7_Progress", 500); if(f_on_duration_in_ms <= 50) f_on_duration_in_ms=50;

			camera.startPreview();
			// Blinking stops early once IncomingCall_Broadcast.callstate is true, checked before
			// each blink.
			for(int i=0;i<f_amount_per_sms   && !IncomingCall_Broadcast.callstate; i++){
				try{p.setFlashMode(Parameters.FLASH_MODE_TORCH);camera.setParameters(p); }catch (Throwable e) { e.printStackTrace(); }
				try{Thread.sleep( f_on_duration_in_ms );}catch (Throwable e) { e.printStackTrace(); }
				try{p.setFlashMode(Parameters.FLASH_MODE_OFF); 	 camera.setParameters(p); }catch (Throwable e) { e.printStackTrace(); }
				try{Thread.sleep(f_off_duration_in_ms); 					 }catch (Throwable e) { e.printStackTrace(); }
			}
			// Only the thread of the latest message stops the service, which leads to onDestroy
			// and releases the camera; an earlier thread ends without cutting the later one short.
			if (Thread.currentThread() == t)
				stopSelf();
		}
	}
	@Override
	public void onDestroy() {
		if ( camera != null){
			    camera.stopPreview();
			    camera.release();
			    camera = null;
			    }
		super.onDestroy();
	}
}
