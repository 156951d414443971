/*
 * Lets the user choose the ringer modes in which call alerts flash. Three checkboxes mirror the
 * "SP_MY_SETTING" keys "2", "1" and "0", which IncomingCall_Broadcast reads for normal, vibrate
 * and silent mode. onCreate binds the views and preferences, and onResume copies the stored values
 * onto the boxes and then attaches the listener. onCheckedChanged writes an enabled mode at once
 * and hands the key and box of a disabled one to UtilityClass.cb_profile_disable_confirm. The
 * class also has a loader for a full-screen interstitial ad that shows the ad as soon as loading
 * finishes.
 */
package com.evrifen.flashoncallsms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class ModeActivity extends Activity implements
        CompoundButton.OnCheckedChangeListener {

    ImageView back;
    SharedPreferences spSetting;
    Editor editor;

    UtilityClass util;
    InterstitialAd interstitialAd;



    AppCompatCheckBox cb_normal, cb_vibrate, cb_silent, cb_till_disconnect;

    AudioManager profileCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mode);
        util = new UtilityClass();
        // initVars must run after setContentView, because findViewById finds views only in the
        // inflated layout.
        initVars();


        LinearLayout AdDisplayBanner = this.findViewById(R.id.banner_ad_mode_activity);
        back = findViewById(R.id.back);
        // The back arrow acts like the system back key and closes the screen.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
    }

    /**
     * The listener shows the interstitial from onAdLoaded, so it appears as soon as loading ends;
     * on an error the callback is empty and nothing is shown.
     */
    private void LoadFBInterestial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    protected void onResume() {
        // The boxes are restored before the listener is attached, so on the first resume the
        // restored states are neither written back nor turned into disable prompts; on later
        // resumes the listener is already attached, and setChecked notifies it only for a box
        // whose state actually changes.
        checkSelection();
        addListenerToAll();
        super.onResume();

    }

    private void checkSelection() {

        // A missing key counts as enabled, matching the true default that IncomingCall_Broadcast
        // uses, so on a fresh install all three boxes appear checked.
        if (spSetting.getBoolean("2", true)) {
            cb_normal.setChecked(true);
        } else {
            cb_normal.setChecked(false);

        }

        if (spSetting.getBoolean("1", true)) {
            cb_vibrate.setChecked(true);
        } else {
            cb_vibrate.setChecked(false);
        }

        if (spSetting.getBoolean("0", true)) {
            cb_silent.setChecked(true);
        } else {
            cb_silent.setChecked(false);
        }

    }

    // ---- Initialize ----
    private void initVars() {

        // This is the same preference file that the broadcast receiver, the incoming-call service
        // and FlashTest read.
        spSetting = this.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
        editor = spSetting.edit();
        profileCheck = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        cb_normal = findViewById(R.id.cb_normal);
        cb_vibrate = findViewById(R.id.cb_vibrate);
        cb_silent = findViewById(R.id.cb_silent);


    }

    //------------ Set Listener -----------------
    private void addListenerToAll() {
        cb_normal.setOnCheckedChangeListener(this);
        cb_vibrate.setOnCheckedChangeListener(this);
        cb_silent.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {

        // Checking a box stores true with a synchronous commit; unchecking writes nothing here and
        // passes the title, message, key and box to UtilityClass.cb_profile_disable_confirm, so
        // what happens to the key and the box is left to that call.
        switch (buttonView.getId()) {
            case R.id.cb_normal:
                if (isChecked) {
                    editor.putBoolean("2", true);
                    editor.commit();
                } else {
                    UtilityClass.cb_profile_disable_confirm(this, "Disable : Normal Mode",
                            "Disable this Application ( Flash Alert on Call & SMS) for Normal Profile Mode.\n\n"
                                    + " After Disable it will not work on 'Normal Profile' mode.\n\n"
                                    + " But don't worry you can enable it again..", "2", cb_normal);
                }
                break;
            case R.id.cb_vibrate:
                if (isChecked) {
                    editor.putBoolean("1", true);
                    editor.commit();
                } else {
                    UtilityClass.cb_profile_disable_confirm(this, "Disable : Vibrate Mode",
                            "Disable this Application ( Flash Alert on Call & SMS) for Vibrate Profile Mode.\n\n"
                                    + " After Disable it will not work on 'Vibrate Profile' mode.\n\n"
                                    + " But don't worry you can enable it again..", "1", cb_vibrate);
                }
                break;
            case R.id.cb_silent:
                if (isChecked) {
                    editor.putBoolean("0", true);
                    editor.commit();
                } else {
                    UtilityClass.cb_profile_disable_confirm(this, "Disable : Silent Mode",
                            "Disable this Application ( Flash Alert on Call & SMS) for Silent Profile Mode.\n\n"
                                    + " After Disable it will not work on 'Silent Profile' mode.\n\n"
                                    + " But don't worry you can enable it again..", "0", cb_silent);
                }
                break;


        }

    }

}
