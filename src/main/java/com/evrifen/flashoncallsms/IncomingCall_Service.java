/*
 * Blinks the camera torch while an incoming call rings. onCreate opens the camera and reads the
 * preferences, and onStartCommand starts a BlinkFlashLight thread. That thread switches between
 * torch and off for up to 250 cycles and stops early once IncomingCall_Broadcast.callstate turns
 * false; onDestroy stops the preview and releases the camera.
 */
package com.evrifen.flashoncallsms;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;

public class IncomingCall_Service extends Service {

    SharedPreferences spSetting;
    Editor editor;

    public static Thread t;
    Camera camera;
    Parameters p;

    public static boolean isServiceRunning,isFlash_Thread_Running;
    int		f_on_duration_in_ms,f_off_duration_in_ms;

    public boolean isFlashOn;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        // If opening fails, camera stays null and stopSelf is requested; onStartCommand checks for
        // that null, so no thread is started.
        try {
            camera = Camera.open();		//  Camera
            p = camera.getParameters();//Parameters
        } catch (RuntimeException e) {
            // The camera is in use elsewhere, or there is no back camera: nothing blinks.
            e.printStackTrace();
            stopSelf();
        }

        spSetting = this.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
        editor		= spSetting.edit();
        isFlashOn = false;

        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (camera == null)
            return START_NOT_STICKY;
        t = new Thread(new BlinkFlashLight());
        t.start();
        isServiceRunning = true;				// Set Service is running
        isFlash_Thread_Running = true;			// Set Thread is running

        return START_STICKY;
    }

    class BlinkFlashLight implements Runnable
    {

        public void run()
        {
            // Durations are read once per thread, unlike the test loops, so changes made during a
            // ringing call apply from the next call on; values of 50 or less become 50.
            f_off_duration_in_ms = spSetting.getInt("val_sb1_progress",500);				//  Setting Time for Flash Light OFF
            if(f_off_duration_in_ms<=50)
                f_off_duration_in_ms = 50;

            f_on_duration_in_ms = spSetting.getInt("val_sb2_Progress",500);					//	Setting Time for Flash Light ON
            if(f_on_duration_in_ms<=50)
                f_on_duration_in_ms = 50;

            camera.startPreview();

            // 250 cycles at the default 500 ms on and 500 ms off last about 250 s; the callstate
            // check at the top of each cycle ends the loop within one cycle after the broadcast
            // sees offhook or idle.
            for( int i=0; i<250; i++)				// RUN FLASH BLINKING 250 TIMES
            {
                if(!IncomingCall_Broadcast.callstate)
                    break;


                try{
                    p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(p);
                }
                catch (Throwable e) {
                    e.printStackTrace();

                }

                try {
                    Thread.sleep(f_on_duration_in_ms);


                } catch (Throwable e) {
                    e.printStackTrace();
                }



                try{
                    p.setFlashMode(Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }



                try {
                    Thread.sleep(f_off_duration_in_ms);

                } catch (Throwable e) {
                    e.printStackTrace();
                }



            }

        }

    }

    private void do_flash_off() {
        // The isFlashOn guard turns repeated calls into no-ops, so setParameters runs only when
        // the flash mode actually changes.
        if (isFlashOn) {
            p.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            isFlashOn = false;
        }
    }

    private void do_flash_on() {
        if (!isFlashOn) {
            p.setFlashMode(Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            isFlashOn = true;
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a camera that failed to open in onCreate.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

}
