/*
 * Reacts to phone-state broadcasts: on ringing it starts IncomingCall_Service if the call alert is
 * enabled for the current ringer mode, and on offhook or idle it stops that service. It also
 * writes call-progress flags to "SP_MY_SETTING", and keeps a ringing/offhook/idle record in
 * "SP_MISSED_CALL" that is cleared once a ringing call ends. The static callstate field is what
 * the service's blink loop polls to know when to stop.
 */
package com.evrifen.flashoncallsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class IncomingCall_Broadcast extends BroadcastReceiver {


    public TelephonyManager telephonyManager;
    Editor editor;
    SharedPreferences spSetting;

    AudioManager checkprofile;
    public static boolean ocStoponIdeal,CheckforSms;
    public static boolean callstate;

    SharedPreferences spMissedCall;
    Editor spMCEditor;
    public static boolean ringing,offhook,idle;




    @Override
    public void onReceive(Context context, Intent intent) {

        spSetting=context.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
        editor		= spSetting.edit();



        checkprofile = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        spMissedCall=context.getSharedPreferences("SP_MISSED_CALL", Context.MODE_PRIVATE);
        spMCEditor = spMissedCall.edit();



        telephonyManager = ((TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE));

        Intent i = new Intent(context, IncomingCall_Service.class);
        Intent intentsms=new Intent(context,SmsReceived_Service.class);

        // Exactly one branch handles the state carried in the extra; after that, the shared tail
        // below inspects the stored record.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // Set true only here; the blink loop in IncomingCall_Service stops at the top of its
            // next cycle once this reads false, which the offhook and idle branches set.
            callstate=true;
            context.stopService(intentsms);

            // Both switches default to true, and each ringer mode has its own key ("0" silent, "1"
            // vibrate, "2" normal, the keys ModeActivity's boxes write), so with nothing stored
            // the service starts in all three modes; any other ringer mode starts nothing.
            if(spSetting.getBoolean("b_switch_call", true))
                if(spSetting.getBoolean("b_cb_incoming_call", true))
                    switch (checkprofile.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            if(spSetting.getBoolean("0", true))
                                context.startService(i);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            if(spSetting.getBoolean("1", true))
                                context.startService(i);
                            break;

                        case AudioManager.RINGER_MODE_NORMAL:
                            if(spSetting.getBoolean("2", true))
                                context.startService(i);
                            break;
                    }

            // Stored as "Checkforsms": true while a call rings or is offhook, false once the phone
            // is idle again.
            CheckforSms=true;
            editor.putBoolean("Checkforsms", CheckforSms);
            editor.commit();

            ringing=true;

            // Persisted in "SP_MISSED_CALL" so the call sequence survives across separate
            // broadcasts. A new call starts from a clear store, so the offhook and idle states
            // that an outgoing call left are not taken as this call's.
            spMCEditor.clear();
            spMCEditor.putBoolean("ringing", ringing);
            spMCEditor.commit();
        } else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            callstate=false;


            // Stopping the service runs its onDestroy, which releases the camera; both stop calls
            // depend only on the "b_cb_incoming_call" switch, not on the master switch or the
            // ringer mode.
            if(spSetting.getBoolean("b_cb_incoming_call", true))
                context.stopService(i);





            CheckforSms=true;
            editor.putBoolean("Checkforsms", CheckforSms);
            editor.commit();

            offhook=true;
            spMCEditor.putBoolean("offhook", offhook);
            spMCEditor.commit();

        }else if(intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            callstate=false;
            // "ocStoponIdeal" is stored true on every idle state.
            ocStoponIdeal=true;
            editor.putBoolean("ocStoponIdeal", ocStoponIdeal);
            editor.commit();


            if(spSetting.getBoolean("b_cb_incoming_call", true))

                context.stopService(i);
            CheckforSms=false;
            editor.putBoolean("Checkforsms", CheckforSms);
            editor.commit();

            idle=true;
            spMCEditor.putBoolean("idle", idle);
            spMCEditor.commit();
        }


        // Reset the missed-call state once the call has ended
        ringing=spMissedCall.getBoolean("ringing", false);
        // These reads overwrite the static fields with the stored record, so from here on they
        // describe the whole call so far rather than only this broadcast.
        offhook=spMissedCall.getBoolean("offhook", false);
        idle=spMissedCall.getBoolean("idle", false);

        // Together with the next check, any ringing followed by idle clears the stored states,
        // whether or not the call went offhook. An outgoing offhook then idle stays stored until
        // the next ringing.
        if(ringing && offhook && idle)
        {
            spMCEditor.clear();
            spMCEditor.commit();
        }
        if(ringing && !offhook && idle)
        {
            spMCEditor.clear();
            spMCEditor.commit();
        }


    }

}
