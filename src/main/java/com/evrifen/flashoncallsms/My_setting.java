/*
 * Settings screen for flash blinking on calls and messages. It loads saved values from the
 * "SP_MY_SETTING" preferences into seek bars, switches and checkboxes, and writes each change back
 * to the same file, where the receiver and services read them by the same keys. Moving a seek bar
 * only refreshes its label; the value is saved when the drag ends. The three test buttons start a
 * FlashTest routine or request its cancel through the "dothreadCancel" flag. A button acts only
 * while the other two tests' running flags, read from preferences, are false. onCreate must run
 * before any callback, since it builds the editor and resets those flags.
 */
package com.evrifen.flashoncallsms;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * One instance listens to all seven bars, both switches, both checkboxes and the three test
 * buttons, and each callback dispatches on the view id.
 */
public class My_setting extends Activity implements SeekBar.OnSeekBarChangeListener,
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	TextView txt_setting;

	TextView tv_ic_flash_off_d, tv_ic_flash_on_d, tv_oc_flash_off_d,
			tv_oc_flash_on_d, tv_sms_flash_amount, tv_sms_flash_off_d,
			tv_sms_flash_on_d;

	AppCompatSeekBar sb_ic_f_off_delay, sb_ic_f_on_delay, sb_oc_f_off_delay,
			sb_oc_f_on_delay, sb_msg_f_amount, sb_msg_f_off_delay,
			sb_msg_f_on_delay;
	SwitchCompat swct_call, swct_msg;
	boolean b_switch_call, b_switch_sms;

	AppCompatCheckBox cb_incoming_call, cb_outgoing_call;
	boolean b_cb_incoming_call, b_cb_outgoing_call;

	AppCompatButton btn_incomingCallTest, btn_outgoingCallTest, btn_smsTest;

	SharedPreferences.Editor editor;
	SharedPreferences spSetting;

	/**
	 * onCreate writes the three running flags to preferences, but onClick reads preferences, not
	 * these fields, to decide whether to start or cancel a test.
	 */
	boolean isIC_Test_ThreadRunning, isOC_Test_ThreadRunning,
			isSms_Test_ThreadRunning, dothreadCancel;

	ImageView back;

	/**
	 * Latest values of the seven bars in this order: incoming off and on delay, outgoing off and
	 * on delay, SMS blink count, SMS off and on delay; onProgressChanged and onStopTrackingTouch
	 * keep them current.
	 */
	Integer sb1_progress, sb2_Progress, sb3_Progress, sb4_Progress,
			sb5_Progress, sb6_Progress, sb7_Progress;

	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);

		// The receiver and service use this same file name, so a different name here would split
		// the settings apart.
		spSetting = getSharedPreferences("SP_MY_SETTING", MODE_PRIVATE);
		editor = spSetting.edit();

		txt_setting = findViewById(R.id.txt_setting);

		initVars();

		isIC_Test_ThreadRunning = false;
		isOC_Test_ThreadRunning = false;
		isSms_Test_ThreadRunning = false;

		// Clears the running and cancel flags each time the screen is created, so a true left over
		// from an earlier run cannot block a new test or cancel it at once.
		editor.putBoolean("isIC_Test_ThreadRunning", isIC_Test_ThreadRunning);
		editor.putBoolean("isOC_Test_ThreadRunning", isOC_Test_ThreadRunning);
		editor.putBoolean("isSms_Test_ThreadRunning", isSms_Test_ThreadRunning);
		editor.putBoolean("dothreadCancel", false);
		editor.commit();

		back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * Must run after setContentView, since every lookup goes through the inflated layout.
	 */
	private void initVars() {
		tv_ic_flash_off_d = findViewById(R.id.tv_ic_f_off_delay_heading);
		tv_ic_flash_on_d = findViewById(R.id.tv_ic_f_on_delay_heading);
		tv_oc_flash_off_d = findViewById(R.id.tv_oc_f_off_delay_heading);
		tv_oc_flash_on_d = findViewById(R.id.tv_oc_f_on_delay_heading);
		tv_sms_flash_amount = findViewById(R.id.tv_sms_blink_amount);
		tv_sms_flash_off_d = findViewById(R.id.tv_sms_f_off_delay_heading);
		tv_sms_flash_on_d = findViewById(R.id.tv_sms_f_on_delay_heading);

		swct_call = findViewById(R.id.swct_call);
		swct_msg = findViewById(R.id.swct_msg);

		cb_incoming_call = findViewById(R.id.cb_incoming_call);
		cb_outgoing_call = findViewById(R.id.cb_outgoing_call);

		btn_incomingCallTest = findViewById(R.id.incomingCallTest);
		btn_outgoingCallTest = findViewById(R.id.outgoingCallTest);
		btn_smsTest = findViewById(R.id.smsTest);

		sb_ic_f_off_delay = findViewById(R.id.sb_ic_f_off_delay);
		sb_ic_f_on_delay = findViewById(R.id.sb_ic_f_on_delay);
		sb_oc_f_off_delay = findViewById(R.id.sb_oc_f_off_delay);
		sb_oc_f_on_delay = findViewById(R.id.sb_oc_f_on_delay);
		sb_msg_f_amount = findViewById(R.id.sb_msg_blink_amount);
		sb_msg_f_off_delay = findViewById(R.id.sb_msg_f_off_delay);
		sb_msg_f_on_delay = findViewById(R.id.sb_msg_f_on_delay);

		// Listeners are attached before the saved values are applied, so setChecked and
		// setProgress below go through the callbacks whenever they change a control's state.
		swct_call.setOnCheckedChangeListener(this);
		swct_msg.setOnCheckedChangeListener(this);
		cb_incoming_call.setOnCheckedChangeListener(this);
		cb_outgoing_call.setOnCheckedChangeListener(this);

		btn_incomingCallTest.setOnClickListener(this);
		btn_outgoingCallTest.setOnClickListener(this);
		btn_smsTest.setOnClickListener(this);

		// For the bars, that callback is what fills the "ms" and "Times" labels when setProgress
		// moves a bar away from its current position.
		sb_ic_f_off_delay.setOnSeekBarChangeListener(this);
		sb_ic_f_on_delay.setOnSeekBarChangeListener(this);
		sb_oc_f_off_delay.setOnSeekBarChangeListener(this);
		sb_oc_f_on_delay.setOnSeekBarChangeListener(this);
		sb_msg_f_amount.setOnSeekBarChangeListener(this);
		sb_msg_f_off_delay.setOnSeekBarChangeListener(this);
		sb_msg_f_on_delay.setOnSeekBarChangeListener(this);

		// When a key was never saved, every delay defaults to 500 ms and the SMS count to 3. The
		// first four keys carry a "val_" prefix and the last three do not, so readers elsewhere
		// must use these exact strings.
		sb1_progress = spSetting.getInt("val_sb1_progress", 500);

		sb2_Progress = spSetting.getInt("val_sb2_Progress", 500);
		sb3_Progress = spSetting.getInt("val_sb3_Progress", 500);

		sb4_Progress = spSetting.getInt("val_sb4_Progress", 500);
		sb5_Progress = spSetting.getInt("sb5_Progress", 3);

		sb6_Progress = spSetting.getInt("sb6_Progress", 500);
		sb7_Progress = spSetting.getInt("sb7_Progress", 500);

		sb_ic_f_off_delay.setProgress(sb1_progress);
		sb_ic_f_on_delay.setProgress(sb2_Progress);

		sb_oc_f_off_delay.setProgress(sb3_Progress);
		sb_oc_f_on_delay.setProgress(sb4_Progress);

		sb_msg_f_amount.setProgress(sb5_Progress);
		sb_msg_f_off_delay.setProgress(sb6_Progress);
		sb_msg_f_on_delay.setProgress(sb7_Progress);

		// Incoming-call flashing defaults to on and outgoing-call flashing to off.
		b_cb_incoming_call = spSetting.getBoolean(
				"b_cb_incoming_call", true);
		cb_incoming_call.setChecked(b_cb_incoming_call);

		b_cb_outgoing_call = spSetting.getBoolean("b_cb_outgoing_call", false);
		cb_outgoing_call.setChecked(b_cb_outgoing_call);

		b_switch_call = spSetting.getBoolean("b_switch_call", true);
		swct_call.setChecked(b_switch_call);

		b_switch_sms = spSetting.getBoolean("b_switch_sms", true);
		swct_msg.setChecked(b_switch_sms);

		// Set here as well because setChecked fires no callback when the switch already matches,
		// and both checkboxes must follow the call switch either way.
		cb_incoming_call.setEnabled(b_switch_call);
		cb_outgoing_call.setEnabled(b_switch_call);

	}

	/**
	 * Each branch stores the new state in its field and commits at once. Only the call switch
	 * changes other controls: it enables or disables both call checkboxes. The message switch
	 * affects nothing else on screen.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.swct_call:

			if (swct_call.isChecked()) {
				b_switch_call = true;
				editor.putBoolean("b_switch_call", b_switch_call);
				editor.commit();
				cb_incoming_call.setEnabled(b_switch_call);
				cb_outgoing_call.setEnabled(b_switch_call);
			} else {
				b_switch_call = false;
				editor.putBoolean("b_switch_call", b_switch_call);
				editor.commit();
				cb_incoming_call.setEnabled(b_switch_call);
				cb_outgoing_call.setEnabled(b_switch_call);
			}

			break;
		case R.id.cb_incoming_call:
			if (cb_incoming_call.isChecked()) {

				b_cb_incoming_call = true;
				editor.putBoolean("b_cb_incoming_call",
						b_cb_incoming_call).commit();
			} else {
				b_cb_incoming_call = false;
				editor.putBoolean("b_cb_incoming_call",
						b_cb_incoming_call).commit();

			}

			break;

		case R.id.cb_outgoing_call:
			if (cb_outgoing_call.isChecked()) {
				b_cb_outgoing_call = true;
				editor.putBoolean("b_cb_outgoing_call", b_cb_outgoing_call);
				editor.commit();
			} else {
				b_cb_outgoing_call = false;

				editor.putBoolean("b_cb_outgoing_call", b_cb_outgoing_call);
				editor.commit();

			}

			break;

		case R.id.swct_msg:
			if (swct_msg.isChecked()) {
				b_switch_sms = true;

				editor.putBoolean("b_switch_sms", b_switch_sms);
				editor.commit();
			} else {
				b_switch_sms = false;
				editor.putBoolean("b_switch_sms", b_switch_sms);
				editor.commit();

			}
			break;
		}

	}

	/**
	 * Only updates the field and its label while the thumb moves, without writing anything, so a
	 * value reaches preferences only through onStopTrackingTouch. For example, dragging the
	 * incoming off delay to 750 shows "750 ms" at once but saves it only on release.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		switch (seekBar.getId()) {

		case R.id.sb_ic_f_off_delay:
			sb1_progress = sb_ic_f_off_delay.getProgress();
			tv_ic_flash_off_d.setText(sb1_progress + " ms");
			break;
		case R.id.sb_ic_f_on_delay:
			sb2_Progress = sb_ic_f_on_delay.getProgress();
			tv_ic_flash_on_d.setText(sb2_Progress + " ms");

			break;

		case R.id.sb_oc_f_off_delay:
			sb3_Progress = sb_oc_f_off_delay.getProgress();
			tv_oc_flash_off_d.setText(sb3_Progress + " ms");

			break;

		case R.id.sb_oc_f_on_delay:
			sb4_Progress = sb_oc_f_on_delay.getProgress();
			tv_oc_flash_on_d.setText(sb4_Progress + " ms");
			break;

		case R.id.sb_msg_blink_amount:
			sb5_Progress = sb_msg_f_amount.getProgress();
			tv_sms_flash_amount.setText(sb5_Progress + " Times");
			break;

		case R.id.sb_msg_f_off_delay:
			sb6_Progress = sb_msg_f_off_delay.getProgress();
			tv_sms_flash_off_d.setText(sb6_Progress + " ms");

			break;

		case R.id.sb_msg_f_on_delay:
			sb7_Progress = sb_msg_f_on_delay.getProgress();
			tv_sms_flash_on_d.setText(sb7_Progress + " ms");
			break;

		default:
			break;
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Saves the bar the user just released under that bar's key and commits.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {

		switch (seekBar.getId()) {

		case R.id.sb_ic_f_off_delay:
			sb1_progress = sb_ic_f_off_delay.getProgress();
			editor.putInt("val_sb1_progress", sb1_progress);
			editor.commit();
			break;
		case R.id.sb_ic_f_on_delay:
			sb2_Progress = sb_ic_f_on_delay.getProgress();
			editor.putInt("val_sb2_Progress", sb2_Progress);
			editor.commit();
			break;

		case R.id.sb_oc_f_off_delay:
			sb3_Progress = sb_oc_f_off_delay.getProgress();
			editor.putInt("val_sb3_Progress", sb3_Progress);
			editor.commit();
			break;

		case R.id.sb_oc_f_on_delay:
			sb4_Progress = sb_oc_f_on_delay.getProgress();
			editor.putInt("val_sb4_Progress", sb4_Progress);
			editor.commit();
			break;

		case R.id.sb_msg_blink_amount:
			sb5_Progress = sb_msg_f_amount.getProgress();
			// A blink count of 0 is saved as 1, while the bar and its label still show 0. For
			// example, releasing the bar at 0 writes sb5_Progress = 1.
			if (sb5_Progress == 0) {
				sb5_Progress = 1;
			}
			editor.putInt("sb5_Progress", sb5_Progress);
			editor.commit();
			break;

		case R.id.sb_msg_f_off_delay:

			sb6_Progress = sb_msg_f_off_delay.getProgress();
			editor.putInt("sb6_Progress", sb6_Progress);
			editor.commit();
			break;

		case R.id.sb_msg_f_on_delay:
			sb7_Progress = sb_msg_f_on_delay.getProgress();
			editor.putInt("sb7_Progress", sb7_Progress);
			editor.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Each test button toggles. If its own running flag is true, the press asks the test to stop;
	 * otherwise it starts the test. While either of the other two tests is flagged as running, the
	 * press is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.incomingCallTest:
			if (!spSetting.getBoolean("isOC_Test_ThreadRunning", false)
					&& !spSetting.getBoolean("isSms_Test_ThreadRunning", false)) {
				if (spSetting.getBoolean("isIC_Test_ThreadRunning", false)) {
					// The button text returns to TEST at once, but nothing here stops the test
					// directly; the flag is only written to preferences for the test routine to
					// read.
					dothreadCancel = true;
					btn_incomingCallTest.setText("TEST");
					editor.putBoolean("dothreadCancel", dothreadCancel);
					editor.commit();

				} else {
					// The routine gets this activity as its context. The next press decides
					// between start and cancel from the flag in preferences, not from this call.
					FlashTest.incomingCallFlashTest(this);
					btn_incomingCallTest.setText("STOP");

				}
			}
			break;

		case R.id.outgoingCallTest:
			if (!spSetting.getBoolean("isIC_Test_ThreadRunning", false)
					&& !spSetting.getBoolean("isSms_Test_ThreadRunning", false)) {
				if (spSetting.getBoolean("isOC_Test_ThreadRunning", false)) {
					dothreadCancel = true;
					btn_outgoingCallTest.setText("TEST");
					editor.putBoolean("dothreadCancel", dothreadCancel);
					editor.commit();

				} else {
					FlashTest.outgoingCallFlashTest(this);
					btn_outgoingCallTest.setText("STOP");

				}
			}
			break;

		case R.id.smsTest:
			if (!spSetting.getBoolean("isIC_Test_ThreadRunning", false)
					&& !spSetting.getBoolean("isOC_Test_ThreadRunning", false)) {
				if (spSetting.getBoolean("isSms_Test_ThreadRunning", false)) {
					dothreadCancel = true;
					btn_smsTest.setText("TEST");
					editor.putBoolean("dothreadCancel", dothreadCancel);
					editor.commit();

				} else {
					FlashTest.smsFlashTest(this);
					btn_smsTest.setText("STOP");

				}
			}
			break;
		}

	}

	/**
	 * Raises the cancel flag before the activity is destroyed, so any test that reads it sees a
	 * stop request after the screen closes.
	 */
	@Override
	protected void onDestroy() {

		editor.putBoolean("dothreadCancel", true);
		editor.commit();

		super.onDestroy();
	}

	/**
	 * Builds the interstitial from the placement ID in resources and attaches a listener whose
	 * only action is to show the ad once it has loaded, then starts loading. show() is reached
	 * through the field, so the field must keep this ad until loading completes.
	 */
	private void LoadFBInterestial() {
		// Create the interstitial unit with a placement ID.
		interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));

		// Set a listener to get notified on changes or when the user interact
		// with the ad.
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

		// Load a new interstitial.
		interstitialAd.loadAd();
	}
}
