/*
 * Blinks the camera torch as a preview of the incoming-call, outgoing-call and SMS alerts, with on
 * and off times read from the "SP_MY_SETTING" preferences. Each of the three entry methods calls
 * openCamera, then getSP, records its running flag in memory and in the preferences, and starts
 * the matching Runnable on a new thread. The Runnable switches between torch and off until the
 * stored "dothreadCancel" flag turns true or its cycle limit is reached, then releases the camera
 * and clears its running flag. Camera, parameters, editor and threads are static, so the three
 * tests share one camera, and openCamera must finish before a Runnable starts because the loops
 * use camera and p without opening them.
 */
package com.evrifen.flashoncallsms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;

public class FlashTest {

    Activity activity;
    Context ctx;

    /**
     * The one camera shared by every test; a finished test thread releases it and sets it null,
     * and openCamera does the same before opening a new one.
     */
    static Camera camera;
    /**
     * Parameters read from the current camera; the loops change only the flash mode on this object
     * and write it back with setParameters.
     */
    static Parameters p;
    static Thread  t_incomingTest,t_outgoingTest,t_msgTest ;

    static boolean isIC_Test_ThreadRunning,isOC_Test_ThreadRunning,isSms_Test_ThreadRunning;
    /**
     * The loops take cancellation from the "dothreadCancel" preference, not from this field; the
     * field only carries the false value written back when a loop stops.
     */
    static boolean dothreadCancel;

    static Editor editor;
    static SharedPreferences spSetting;

    FlashTest(Activity activity, Context context) {
        this.activity = activity;
        ctx = context;
    }

    /**
     * Binds spSetting and editor to the same "SP_MY_SETTING" file that IncomingCall_Service and
     * ModeActivity use; the test loops read their durations and the cancel flag through spSetting,
     * so this must run before a test thread starts.
     */
    static void getSP(Context ctx) {


        spSetting = ctx.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
        editor		= spSetting.edit();
        editor.apply();
    }

    /**
     * A test thread that still runs (one left by an earlier screen) is cancelled and waited for, so
     * it neither blinks on nor releases the camera of the next test. Any camera still held is then
     * released, so a later test always gets a fresh camera and p always belongs to it.
     */
    static  void openCamera()
    {
        // editor is used here only when an earlier test thread is alive, and every such thread was
        // started after getSP, so editor is already bound. The join can wait up to one on-plus-off
        // cycle, because a loop checks the flag only at the top of each cycle; with the default
        // 500 ms each, that is about 1 s.
        for (Thread t : new Thread[] { t_incomingTest, t_outgoingTest, t_msgTest })
            if (t != null && t.isAlive()) {
                editor.putBoolean("dothreadCancel", true);
                editor.commit();
                try { t.join(); } catch (InterruptedException e) { e.printStackTrace(); }
            }
        if (camera != null) {
            camera.release();
            camera = null;
        }

        if(camera==null)
        {
            try {
                camera		= Camera.open();
                p 			= camera.getParameters();
                camera.startPreview();
            } catch (RuntimeException e) {
                // In use elsewhere, or no back camera: the test shows STOP but blinks nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same duration keys that IncomingCall_Service reads, so the test blinks at the rate
     * a real incoming-call alert would.
     */
    static   void incomingCallFlashTest(Context c)
    {
        openCamera();
        getSP(c);
        t_incomingTest = new Thread( new IncomingCallFlashTest());
        isIC_Test_ThreadRunning	= true;
        // commit writes synchronously, so the running flag is stored before the thread starts.
        editor.putBoolean("isIC_Test_ThreadRunning", isIC_Test_ThreadRunning);
        editor.commit();
        t_incomingTest.start();
    }

    static   void outgoingCallFlashTest(Context c)
    {
        openCamera();
        getSP(c);
        t_outgoingTest = new Thread( new OutgoingCallFlashTest());
        isOC_Test_ThreadRunning	= true;
        editor.putBoolean("isOC_Test_ThreadRunning", isOC_Test_ThreadRunning);
        editor.commit();
        t_outgoingTest.start();
    }


    /**
     * The SMS preview uses "sb6_Progress" for the off time and "sb7_Progress" for the on time.
     */
    static   void smsFlashTest(Context c)
    {
        openCamera();
        getSP(c);
        t_msgTest = new Thread( new SMSFlashTest());
        isSms_Test_ThreadRunning	= true;
        editor.putBoolean("isSms_Test_ThreadRunning", isSms_Test_ThreadRunning);
        editor.commit();
        t_msgTest.start();
    }

    /// SMS FLASH TEST THREAD
    static    class SMSFlashTest implements Runnable
    {
        @Override
        public void run() {

            int    f_on_duration_in_ms,f_off_duration_in_ms;

            // At most 100000 cycles; at the default 500 ms on and 500 ms off, that is about 100000
            // s, nearly 28 hours.
            for( int f_count=0; f_count<100000; f_count++)
            {

                // Durations are read again on every cycle, so a slider change takes effect on the
                // next blink; any stored value of 50 or less, such as 20, is raised to 50, which
                // keeps each cycle at 100 ms or longer.
                f_off_duration_in_ms = spSetting.getInt("sb6_Progress",500);
                if(f_off_duration_in_ms<=50)
                    f_off_duration_in_ms = 50;

                f_on_duration_in_ms = spSetting.getInt("sb7_Progress",500);
                if(f_on_duration_in_ms<=50)
                    f_on_duration_in_ms = 50;

                // Checked before the torch goes on, so a cancel raised mid-cycle ends the loop
                // with the light off; writing false back lets the next test run instead of
                // stopping at once.
                if(spSetting.getBoolean("dothreadCancel", false))
                {
                    dothreadCancel	= false;
                    editor.putBoolean("dothreadCancel", dothreadCancel);
                    editor.commit();
                    break;
                }


                // Each torch step catches Throwable, so a failing setParameters, including one on
                // a null camera left by a failed open, does not end the loop, and the thread can
                // still be cancelled.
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
                    p.setFlashMode(Parameters.FLASH_MODE_OFF);  // FOR OFF FLASH LIGHT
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

            // Releasing and nulling the shared camera lets the next openCamera open a fresh one;
            // the running flag is cleared after that.
            if (camera != null) {
                camera.release();
                camera = null;
            }

            isSms_Test_ThreadRunning = false;
            editor.putBoolean("isSms_Test_ThreadRunning", isSms_Test_ThreadRunning);
            editor.commit();
        }
    }

    ///------------------- OUTGOING FLASH TEST THREAD

    static class OutgoingCallFlashTest implements Runnable
    {
        @Override
        public void run() {

            int    f_on_duration_in_ms,f_off_duration_in_ms;
            // Same cycle as the SMS test, with the off time from "val_sb3_Progress" and the on
            // time from "val_sb4_Progress".
            for( int f_count=0; f_count<100000; f_count++)
            {
                f_off_duration_in_ms = spSetting.getInt("val_sb3_Progress",500);
                if(f_off_duration_in_ms<=50)
                    f_off_duration_in_ms = 50;

                f_on_duration_in_ms = spSetting.getInt("val_sb4_Progress",500);
                if(f_on_duration_in_ms<=50)
                    f_on_duration_in_ms = 50;

                if(spSetting.getBoolean("dothreadCancel", false))
                {
                    dothreadCancel	= false;
                    editor.putBoolean("dothreadCancel", dothreadCancel);
                    editor.commit();
                    break;
                }


                try{
                    p.setFlashMode(Parameters.FLASH_MODE_TORCH);    // FOR ON FLASH LIGHT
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
                    p.setFlashMode(Parameters.FLASH_MODE_OFF);  // FOR OFF FLASH LIGHT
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
            if (camera != null) {
                camera.release();
                camera = null;
            }

            isOC_Test_ThreadRunning = false;
            editor.putBoolean("isOC_Test_ThreadRunning", isOC_Test_ThreadRunning);
            editor.commit();
        }
    }

    ///------------------- INCOMING FLASH TEST THREAD

    static class IncomingCallFlashTest implements Runnable
    {

        @Override
        public void run() {


            int    f_on_duration_in_ms,f_off_duration_in_ms;
            for( int f_count=0; f_count<100000; f_count++)
            {


                // The off time comes from "val_sb1_progress" and the on time from
                // "val_sb2_Progress", the keys IncomingCall_Service also reads when a real alert
                // starts.
                f_off_duration_in_ms = spSetting.getInt("val_sb1_progress",500);
                if(f_off_duration_in_ms<=50)
                    f_off_duration_in_ms = 50;

                f_on_duration_in_ms = spSetting.getInt("val_sb2_Progress",500);
                if(f_on_duration_in_ms<=50)
                    f_on_duration_in_ms = 50;


                if(spSetting.getBoolean("dothreadCancel", false))
                {
                    dothreadCancel	= false;
                    editor.putBoolean("dothreadCancel", dothreadCancel);
                    editor.commit();
                    break;
                }

                // FOR ON FLASH LIGHT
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
                Log.i("Flash_Test", "Flash light is Blinking");

            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
            isIC_Test_ThreadRunning = false;
            editor.putBoolean("isIC_Test_ThreadRunning", isIC_Test_ThreadRunning);
            editor.commit();
        }
    }

}
