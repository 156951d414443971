/*
 * Exercises My_setting. Switches and boxes write SP_MY_SETTING on each click, while seek bars
 * change only their labels as they move and store their values on release. The three TEST buttons
 * blink the torch through FlashTest's static threads, which TorchLog lets the tests wait on and
 * count. The controller is kept so that the screen can be paused, destroyed or recreated while a
 * test thread runs.
 */
package com.evrifen.flashoncallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSeekBar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchLog.class)
public class MySettingTest {

    ActivityController<My_setting> controller;
    My_setting activity;
    SharedPreferences stored;

    @Before
    public void openScreen() {
        TorchLog.log.clear();
        // Low values keep a test blink short; the last test raises the first two to 1000 so that a
        // blink is still running across a recreate.
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE).edit()
                .putInt("val_sb1_progress", 50).putInt("val_sb2_Progress", 60).putInt("sb6_Progress", 50).putInt("sb7_Progress", 50).commit();
        controller = Robolectric.buildActivity(My_setting.class).setup();
        activity = controller.get();
        stored = activity.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
    }

    @Test
    public void togglesAreStoredAtOnceAndBarsOnRelease() {
        CompoundButton call = activity.findViewById(R.id.swct_call);
        CompoundButton outgoing = activity.findViewById(R.id.cb_outgoing_call);
        outgoing.performClick();
        assertTrue(stored.getBoolean("b_cb_outgoing_call", false));
        // Turning the call switch off stores false and disables both call boxes under it.
        call.performClick();
        assertFalse(stored.getBoolean("b_switch_call", true));
        assertFalse(outgoing.isEnabled() || activity.findViewById(R.id.cb_incoming_call).isEnabled());
        ((CompoundButton) activity.findViewById(R.id.swct_msg)).performClick();
        assertFalse(stored.getBoolean("b_switch_sms", true));

        SeekBar delay = activity.findViewById(R.id.sb_oc_f_on_delay);
        assertEquals("500 ms", ((TextView) activity.findViewById(R.id.tv_oc_f_on_delay_heading)).getText().toString());
        // Dragging updates only the label; val_sb4_Progress keeps its old reading until the touch
        // ends.
        delay.setProgress(120);
        assertEquals("120 ms", ((TextView) activity.findViewById(R.id.tv_oc_f_on_delay_heading)).getText().toString());
        assertEquals(500, stored.getInt("val_sb4_Progress", 500));
        ((ShadowSeekBar) shadowOf(delay)).getOnSeekBarChangeListener().onStopTrackingTouch(delay);
        assertEquals(120, stored.getInt("val_sb4_Progress", 0));

        SeekBar count = activity.findViewById(R.id.sb_msg_blink_amount);
        // A count of 0 is shown as "0 Times" but saved as 1.
        count.setProgress(0);
        assertEquals("0 Times", ((TextView) activity.findViewById(R.id.tv_sms_blink_amount)).getText().toString());
        ((ShadowSeekBar) shadowOf(count)).getOnSeekBarChangeListener().onStopTrackingTouch(count);
        assertEquals(1, stored.getInt("sb5_Progress", 0));
    }

    @Test
    public void testButtonBlinksUntilStoppedOneTestAtATime() throws Exception {
        Button incoming = activity.findViewById(R.id.incomingCallTest);
        Button outgoing = activity.findViewById(R.id.outgoingCallTest);
        // TEST starts the incoming-call test thread and relabels the button STOP.
        incoming.performClick();
        assertEquals("STOP", incoming.getText().toString());
        TorchLog.waitFor("off", 2);
        // While one test blinks, another TEST click leaves its label as TEST.
        outgoing.performClick();
        assertEquals("TEST", outgoing.getText().toString());

        // STOP ends the thread, clears isIC_Test_ThreadRunning and releases the camera exactly
        // once.
        incoming.performClick();
        assertEquals("TEST", incoming.getText().toString());
        FlashTest.t_incomingTest.join(5000);
        assertFalse(FlashTest.t_incomingTest.isAlive() || stored.getBoolean("isIC_Test_ThreadRunning", true));
        assertEquals(1, TorchLog.count("released"));

        TorchLog.busy = true; // held by a flash service
        ((Button) activity.findViewById(R.id.smsTest)).performClick();
        // The SMS test shows STOP even though the camera was held when it was clicked; destroying
        // the screen must then end its thread.
        TorchLog.busy = false;
        assertEquals("STOP", ((Button) activity.findViewById(R.id.smsTest)).getText().toString());
        controller.pause().stop().destroy();
        FlashTest.t_msgTest.join(5000);
        assertFalse(FlashTest.t_msgTest.isAlive());

        // A test left blinking by a rotated screen is stopped by the next TEST before that takes the camera.
        stored.edit().putInt("val_sb1_progress", 1000).putInt("val_sb2_Progress", 1000).commit();
        controller = Robolectric.buildActivity(My_setting.class).setup();
        controller.get().findViewById(R.id.incomingCallTest).performClick();
        Thread left = FlashTest.t_incomingTest;
        // recreate builds a new activity, as a rotation would, while the first screen's thread
        // keeps blinking.
        controller.recreate();
        // The new button reads TEST, so this click ends the left thread before starting its own,
        // and the next click stops that one.
        controller.get().findViewById(R.id.incomingCallTest).performClick();
        assertFalse(left.isAlive());
        controller.get().findViewById(R.id.incomingCallTest).performClick();
        FlashTest.t_incomingTest.join(5000);
        assertFalse(FlashTest.t_incomingTest.isAlive());
    }
}
