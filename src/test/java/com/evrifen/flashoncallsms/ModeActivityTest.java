/*
 * Checks the ringer-mode boxes: unticking one opens UtilityClass's confirm dialog, and the answer
 * decides what SP_MY_SETTING holds, while ticking a box stores true at once.
 */
package com.evrifen.flashoncallsms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ModeActivityTest {

    ModeActivity activity;
    SharedPreferences stored;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(ModeActivity.class).setup().get();
        stored = activity.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
    }

    @Test
    public void confirmingTurnsAModeOffAndTickingTurnsItOn() {
        CheckBox silent = activity.findViewById(R.id.cb_silent);
        // With nothing stored, the silent box starts ticked.
        assertTrue(silent.isChecked());
        silent.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming stores false under "0", the silent box's key.
        assertFalse(stored.getBoolean("0", true));

        // A fresh screen reads that false and shows the box unticked; ticking it stores true
        // without a dialog.
        ModeActivity reopened = Robolectric.buildActivity(ModeActivity.class).setup().get();
        CheckBox shown = reopened.findViewById(R.id.cb_silent);
        assertFalse(shown.isChecked());
        shown.performClick();
        assertTrue(stored.getBoolean("0", false));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decliningTicksTheBoxAgain() {
        CheckBox vibrate = activity.findViewById(R.id.cb_vibrate);
        vibrate.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(vibrate.isChecked());
        // Declining leaves key "1" reading true.
        assertTrue(stored.getBoolean("1", false));
    }

    private static void answer(int button) {
        // Answers whichever dialog opened last, then idles the main looper so the click's effects
        // have run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
