/*
 * Mirrors the "flash_light" preferences into switches, checkboxes and seek bars, writes each
 * change back, and plays a live flash preview on the camera after a seek bar is released. onCreate
 * binds the views and the editor once, and onResume loads the saved state into them (checkViews)
 * before attaching listeners, so on the first resume restoring values triggers none of the
 * listeners' writes. Releasing a seek bar stores its progress, takes a flash count and a blink
 * delay from it and the saved partner setting, and runs an UpdateTask that blinks that many times.
 * Touching any bar again stops the running preview through threadFlag and cancel.
 */
package com.evrifen.flashoncallsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, android.content.DialogInterface.OnClickListener {

	Context context;
	
	SharedPreferences spSetting;
	SharedPreferences.Editor editor;
	
	Button setting,launch;
	TextView tv3_fAmount,tv6_fAmount,tv10_fAmount;
	
	SeekBar sb_incoming_amount,sb_incoming_blink,sb_outgoing_amount,sb_outgoing_blink,sb_msg_blink;
	
	CheckBox cb_incoming,cb_outgoing;
	Switch swct_call,swct_msg;
	/**
	 * Count and delay unit for the preview task: a delay of d sleeps d*10+2 ms between blinks, so
	 * 30 gives 302 ms.
	 */
	int delayTime, flashAmount;
	/**
	 * Cleared when a seek bar is touched, so a running UpdateTask leaves its loop at the next
	 * check; set again on release before a new task starts.
	 */
	boolean threadFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);

		context = this;
		// Runs after setContentView, because the views looked up in initVars come from that
		// layout.
		initVars();
	}
	
	public void launch_new_setting(View v){
		Intent i = new Intent(this,My_setting.class);
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are refreshed from preferences on every resume, so changes made on other screens
		// show up here.
		checkViews();
		addListenerTo();
		addListenerToCbox();
	}

	/**
	 * Enabled state follows the parent control: the call switch off disables both call checkboxes,
	 * and an unchecked checkbox disables its amount and blink bars. Every flag defaults to off.
	 */
	@SuppressLint("NewApi")
	private void checkViews() {

		if(spSetting.getBoolean("switch_call", false)){
			swct_call.setChecked(true);
			cb_incoming.setEnabled(true);
			cb_outgoing.setEnabled(true);
		}
		else{
			swct_call.setChecked(false);
			cb_incoming.setEnabled(false);
			cb_outgoing.setEnabled(false);
		}
		if(spSetting.getBoolean("switch_msg", false)){
			swct_msg.setChecked(true);
			sb_msg_blink.setEnabled(true);
		}
		else{
			swct_msg.setChecked(false);
			sb_msg_blink.setEnabled(false);
		}
		
		if(spSetting.getBoolean("incoming_call", false)){
			cb_incoming.setChecked(true);
			sb_incoming_amount.setEnabled(true);
			sb_incoming_blink.setEnabled(true);
		}
		else{
			cb_incoming.setChecked(false);
			sb_incoming_amount.setEnabled(false);
			sb_incoming_blink.setEnabled(false);
		}
		if(spSetting.getBoolean("outgoing_call", false)){
			cb_outgoing.setChecked(true);
			sb_outgoing_amount.setEnabled(true);
			sb_outgoing_blink.setEnabled(true);
		}
		else{
			cb_outgoing.setChecked(false);
			sb_outgoing_amount.setEnabled(false);
			sb_outgoing_blink.setEnabled(false);
		}

		
		
		// A stored progress of 0 is shown as 1, because a zero count is raised to one before
		// flashing. Call amounts default to 30 and the message count to 5.
		tv3_fAmount.setText(spSetting.getInt("incoming_amount_progress", 30) ==0?
				"Flashes Amount ( 1 )" :"Flashes Amount ( " + spSetting.getInt("incoming_amount_progress", 30) +" )");
		tv6_fAmount.setText(spSetting.getInt("outgoing_amount_progress", 30) ==0?
				"Flashes Amount ( 1 )" :"Flashes Amount ( " + spSetting.getInt("outgoing_amount_progress", 30) +" )");
		tv10_fAmount.setText(spSetting.getInt("msg_amount_progress", 5) ==0?
				"Blink per msg ( 1 )" :"Blink per msg ( " + spSetting.getInt("msg_amount_progress", 5) +" )");
		
		// Once listeners are attached, setting progress fires onProgressChanged, which only
		// rewrites the labels; saving and previewing happen only when a touch is released.
		sb_incoming_amount.setProgress(spSetting.getInt("incoming_amount_progress", 30));
		sb_incoming_blink.setProgress(spSetting.getInt("incoming_blink_progress", 30));
		sb_outgoing_amount.setProgress(spSetting.getInt("outgoing_amount_progress", 30));
		sb_outgoing_blink.setProgress(spSetting.getInt("outgoing_blink_progress", 30));
		sb_msg_blink.setProgress(spSetting.getInt("msg_amount_progress", 5));
	}

	private void initVars() {
		
		// The same preferences file the outgoing-call service reads till_disconnect from. This one
		// editor serves the whole activity, and each put is followed by a commit.
		spSetting = getSharedPreferences("flash_light", Activity.MODE_PRIVATE );
		editor = spSetting.edit();
		
		setting = findViewById(R.id.button1);
		launch = findViewById(R.id.button2);
		
		setting.setOnClickListener(this);
		launch.setOnClickListener(this);
		
		tv3_fAmount = findViewById(R.id.textView3);
		tv6_fAmount = findViewById(R.id.textView6);
		tv10_fAmount = findViewById(R.id.textView10);
		
		swct_call = findViewById(R.id.swct_call);
		swct_msg = findViewById(R.id.swct_msg);
		
		cb_incoming = findViewById(R.id.cb_incoming);
		cb_outgoing = findViewById(R.id.cb_outgoing);
		
		
		sb_incoming_amount = findViewById(R.id.sb_incoming_amount);
		sb_incoming_blink = findViewById(R.id.sb_incoming_blink);
		sb_outgoing_amount = findViewById(R.id.sb_outgoing_amount);
		sb_outgoing_blink = findViewById(R.id.sb_outgoing_blink);
		sb_msg_blink = findViewById(R.id.sb_msg_blink);
		
		
	}
	
	/**
	 * Each checkbox saves its state with a synchronous commit and enables or disables its two seek
	 * bars to match.
	 */
	private void addListenerToCbox() {
		
		cb_incoming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					editor.putBoolean("incoming_call", true);editor.commit();
					sb_incoming_amount.setEnabled(true);
					sb_incoming_blink.setEnabled(true);
				}
				else{
					editor.putBoolean("incoming_call", false);editor.commit();
					sb_incoming_amount.setEnabled(false);
					sb_incoming_blink.setEnabled(false);
				}
			}
		});
		cb_outgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					editor.putBoolean("outgoing_call", true);editor.commit();
					sb_outgoing_amount.setEnabled(true);
					sb_outgoing_blink.setEnabled(true);
				}
				else{
					editor.putBoolean("outgoing_call", false);editor.commit();
					sb_outgoing_amount.setEnabled(false);
					sb_outgoing_blink.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * New listener objects are made on every resume; setting a listener replaces the previous one,
	 * so they do not pile up.
	 */
	@SuppressLint("NewApi")
	private void addListenerTo() {

		sb_incoming_amount.setOnSeekBarChangeListener(new SbarListener(this, sb_incoming_amount));
		sb_incoming_blink.setOnSeekBarChangeListener(new SbarListener(this, sb_incoming_blink));
		sb_outgoing_amount.setOnSeekBarChangeListener(new SbarListener(this, sb_outgoing_amount));
		sb_outgoing_blink.setOnSeekBarChangeListener(new SbarListener(this, sb_outgoing_blink));
		sb_msg_blink.setOnSeekBarChangeListener(new SbarListener(this, sb_msg_blink));
		swct_call.setOnCheckedChangeListener(this);
		swct_msg.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning the call switch on also checks both call checkboxes, whose listeners save
		// incoming_call and outgoing_call and enable their bars. Because the editor is shared,
		// their commits also write the pending switch_call value. Turning it off unchecks the
		// boxes first and then disables them.
		switch (buttonView.getId()) {
		case R.id.swct_call:
			if(isChecked){
				editor.putBoolean("switch_call", true);
				cb_incoming.setEnabled(true);
				cb_outgoing.setEnabled(true);
				cb_incoming.setChecked(true);
				cb_outgoing.setChecked(true);
			}
			else{
				editor.putBoolean("switch_call", false);
				cb_incoming.setChecked(false);
				cb_outgoing.setChecked(false);
				cb_incoming.setEnabled(false);
				cb_outgoing.setEnabled(false);
			}
			editor.commit();
			break;
		case R.id.swct_msg:
			if(isChecked){
				editor.putBoolean("switch_msg", true);
				sb_msg_blink.setEnabled(true);
			}
			else{
				editor.putBoolean("switch_msg", false);
				sb_msg_blink.setEnabled(false);
			}
			editor.commit();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Opens ModeActivity, the same target as button1.
	 */
	public void next(View v){
		Intent i = new Intent(this, ModeActivity.class);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Preview on a background thread: it opens the camera, blinks flashAmount times and then
	 * releases it. Each blink turns the torch on and straight off, so a pulse lasts only as long
	 * as those two parameter calls; the pause after it is delayTime*10+2 ms.
	 */
	private class UpdateTask extends AsyncTask<Void, Void, Void>
	{
		Parameters p ;
		Camera camera ; 

		@Override
		protected Void doInBackground(Void... params) {

			try {
				camera	=  Camera.open();	
				p		= camera.getParameters();
				camera.startPreview();
			} catch (RuntimeException e) {
				// The camera is held by a flash service or another app, or there is none: no preview.
				e.printStackTrace();
				return null;
			}

			// flashAmount, delayTime and threadFlag are activity fields read on every pass. For
			// example, 3 blinks with delay 30 give three pulses, each followed by 302 ms, about
			// 0.9 s in all.
			for(int i = 0 ; i<flashAmount; i++){
				startF();
				stopF();

				try {
					Thread.sleep(delayTime*10+2);
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
				
				// The single | evaluates both sides. The loop stops when the task was cancelled
				// (cancel(true) also interrupts the sleep, whose exception is caught and printed)
				// or when a touch cleared threadFlag.
				if(isCancelled() | !threadFlag)
					break;
			}

			// A failed open returned early, so the camera is set here. Releasing it lets the flash
			// services open the camera again.
			if ( camera != null){
			    camera.setPreviewCallback(null);
			    camera.stopPreview();
			    camera.release();
			    camera = null;
			}
			return null;
		}

		private void startF() {		

			if( camera != null){
				p = camera.getParameters();

				p.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
			}
		}

		private void stopF() {

			if( camera != null){

				p = camera.getParameters();
				// Turns the flash off only while the torch is on, which skips a needless
				// setParameters.
				if(p.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)){

					p.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
				}
			}
		}
	}
	/**
	 * The latest preview task. It is null until the first release, so the first touch has nothing
	 * to cancel.
	 */
	UpdateTask ut;
	/**
	 * One listener per seek bar; sbView is compared by reference with the activity's fields to
	 * tell which bar fired.
	 */
	class SbarListener implements SeekBar.OnSeekBarChangeListener{

		Context context;
		SeekBar sbView;

		public SbarListener(Context context,SeekBar sbView){
			this.context = context;
			this.sbView = sbView;
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			// Labels follow the progress live, with 0 shown as 1.
			if(sb_incoming_amount == sbView)
				tv3_fAmount.setText(progress ==0? "Flashes Amount ( 1 )" :"Flashes Amount ( " +progress+" )");
			
			if(sb_outgoing_amount == sbView)
				tv6_fAmount.setText(progress ==0? "Flashes Amount ( 1 )" :"Flashes Amount ( " +progress+" )");
			
			if(sb_msg_blink == sbView)
				tv10_fAmount.setText(progress ==0? "Blink per msg ( 1 )" :"Blink per msg ( " +progress+" )");
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the previous preview before a new value is picked. The flag and cancel are
			// both set because the loop checks each of them.
			if(ut != null){
				threadFlag = false;
				ut.cancel(true);
			}
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Without this reset, a flag cleared by the touch would stop the new run after its
			// first blink.
			threadFlag = true;
			
			// Each bar pairs its own value with the saved partner value: amount bars use the saved
			// blink of the same kind, and blink bars the saved amount. Releasing sb_outgoing_blink
			// at 10 with outgoing_amount_progress 4 gives 4 blinks 102 ms apart.
			if(sb_incoming_amount == sbView){
				
				editor.putInt("incoming_amount_progress", sbView.getProgress());editor.commit();
				
				flashAmount = sbView.getProgress();
				delayTime = spSetting.getInt("incoming_blink_progress", 30);
			}	
			else if(sb_incoming_blink == sbView){
				
				editor.putInt("incoming_blink_progress", sbView.getProgress());editor.commit();
				
				delayTime = sbView.getProgress();
				flashAmount = spSetting.getInt("incoming_amount_progress", 30);
			}
			
			else if(sb_outgoing_amount == sbView){
				
				editor.putInt("outgoing_amount_progress", sbView.getProgress());editor.commit();
				
				flashAmount = sbView.getProgress();
				delayTime = spSetting.getInt("outgoing_blink_progress", 30);
			}	
			else if(sb_outgoing_blink == sbView){
				
				editor.putInt("outgoing_blink_progress", sbView.getProgress());editor.commit();
				
				delayTime = sbView.getProgress();
				flashAmount = spSetting.getInt("outgoing_amount_progress", 30);
			}
			
			else if(sb_msg_blink == sbView){
				
				editor.putInt("msg_amount_progress", sbView.getProgress());editor.commit();
				
				// The message preview takes its delay from incoming_blink_progress.
				delayTime = spSetting.getInt("incoming_blink_progress", 30);
				flashAmount = sbView.getProgress();
			}

			// A count of 0 becomes 1, so a preview always blinks at least once, as the labels
			// show.
			if(flashAmount==0)
				flashAmount++;

			// A fresh task is made each time, because an AsyncTask can be executed only once.
			ut = new UpdateTask();
			ut.execute();
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
	@Override
	public void onClick(View v) {
		
		// button1 opens ModeActivity and button2 My_setting, the same targets as next and
		// launch_new_setting.
		switch (v.getId()) {
		case R.id.button1:
			Intent setting = new Intent(SettingActivity.this,ModeActivity.class);
			startActivity(setting);
			break;
		case R.id.button2:
			Intent launch = new Intent(SettingActivity.this,My_setting.class);
			startActivity(launch);
			break;

		default:
			break;
		}
	}
}
