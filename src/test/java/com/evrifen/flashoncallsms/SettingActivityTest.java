/*
 * Exercises SettingActivity, which keeps its choices in flash_light. Switches and boxes store on
 * click and enable or disable the controls beneath them. A released bar stores its value and
 * previews it by blinking the torch on the activity's background task ut, which a new drag cuts
 * short. Two buttons and two public handlers open ModeActivity or My_setting, and TorchLog records
 * every torch entry and release so the preview can be waited for and counted.
 */
package com.evrifen.flashoncallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSeekBar;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchLog.class)
public class SettingActivityTest {

    SettingActivity activity;
    SharedPreferences stored;

    @Before
    public void openScreen() {
        TorchLog.log.clear();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        stored = activity.getSharedPreferences("flash_light", Context.MODE_PRIVATE);
    }

    @Test
    public void switchesAndBoxesEnableTheirControlsAndAreStored() {
        Switch call = activity.findViewById(R.id.swct_call);
        CheckBox incoming = activity.findViewById(R.id.cb_incoming);
        CheckBox outgoing = activity.findViewById(R.id.cb_outgoing);

        // Turning the call switch on ticks, enables and stores both call boxes, and enables their
        // bars.
        call.performClick();
        assertTrue(incoming.isChecked() && incoming.isEnabled() && outgoing.isChecked() && outgoing.isEnabled());
        assertTrue(stored.getBoolean("switch_call", false) && stored.getBoolean("outgoing_call", false));
        assertTrue(activity.findViewById(R.id.sb_incoming_amount).isEnabled());

        // Unticking incoming stores false and disables its blink bar.
        incoming.performClick();
        assertFalse(stored.getBoolean("incoming_call", true));
        assertFalse(activity.findViewById(R.id.sb_incoming_blink).isEnabled());

        // Turning the switch off again unticks and disables both boxes and stores false for each.
        call.performClick();
        assertFalse(incoming.isChecked() || incoming.isEnabled() || outgoing.isChecked() || outgoing.isEnabled());
        assertFalse(stored.getBoolean("switch_call", true) || stored.getBoolean("outgoing_call", true));

        ((Switch) activity.findViewById(R.id.swct_msg)).performClick();
        assertTrue(stored.getBoolean("switch_msg", false) && activity.findViewById(R.id.sb_msg_blink).isEnabled());
    }

    @Test
    public void releasingABarStoresItAndPreviewsTheBlinksUntilANewDrag() throws Exception {
        // A blink setting of 1 keeps the preview short: releasing at 3 stores 3 and logs three
        // torch entries before the one release.
        stored.edit().putInt("incoming_blink_progress", 1).commit();
        final SeekBar amount = activity.findViewById(R.id.sb_incoming_amount);
        SeekBar.OnSeekBarChangeListener user = ((ShadowSeekBar) shadowOf(amount)).getOnSeekBarChangeListener();

        user.onStartTrackingTouch(amount);
        amount.setProgress(3);
        user.onStopTrackingTouch(amount);
        TorchLog.waitFor("released", 1);
        assertEquals(3, stored.getInt("incoming_amount_progress", 0));
        assertEquals(3, TorchLog.blinks());

        // A blink setting of 30 with an amount of 50 gives a long preview; a new drag after one
        // blink must end it with a second release and fewer than 3 + 50 entries in all.
        stored.edit().putInt("incoming_blink_progress", 30).commit();
        amount.setProgress(50);
        user.onStopTrackingTouch(amount);
        TorchLog.waitFor("torch", 3 + 1);
        user.onStartTrackingTouch(amount);
        TorchLog.waitFor("released", 2);
        assertTrue(TorchLog.blinks() < 3 + 50);

        TorchLog.busy = true; // held by a flash service: the preview ends without blinking
        // Waiting on ut with a five-second limit shows the preview task finishes even though the
        // camera cannot be opened.
        user.onStopTrackingTouch(amount);
        ((AsyncTask<?, ?, ?>) activity.ut).get(5, TimeUnit.SECONDS);
        TorchLog.busy = false;
    }

    @Test
    public void buttonsOpenTheOtherScreens() {
        // button1 and next open ModeActivity, while launch_new_setting and button2 open
        // My_setting; the handlers are called with null as their View.
        activity.findViewById(R.id.button1).performClick();
        assertEquals(ModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.next(null);
        assertEquals(ModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.launch_new_setting(null);
        assertEquals(My_setting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.button2).performClick();
        assertEquals(My_setting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
