/*
 * Finds the launcher activity as a phone does, from the package manager's launch intent, builds it
 * with Robolectric and prints its view tree to standard output. With empty preferences, the
 * outgoing and message bars must start at 30 and 5, and their headings must show those numbers.
 */
package com.evrifen.flashoncallsms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README: mvn test -Dtest=StartTest): opens the manifest's launcher activity as a phone
 * would and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherScreenShowsStoredDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the activity class is not
        // named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed on, so the activity receives the same intent a tap on its
        // icon would give.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());

        assertEquals("Flashes Amount ( 30 )", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
        assertEquals("Blink per msg ( 5 )", ((TextView) activity.findViewById(R.id.textView10)).getText().toString());
        assertEquals(30, ((ProgressBar) activity.findViewById(R.id.sb_outgoing_blink)).getProgress());
        assertEquals(5, ((ProgressBar) activity.findViewById(R.id.sb_msg_blink)).getProgress());
    }

    private static void print(View view) {
        // IDs whose top byte is 0x7f are the app's own resources and have entry names to print;
        // other views are printed, with a dash, only when they are TextViews.
        boolean appId = view.getId() >>> 24 == 0x7f;
        if (appId || view instanceof TextView) {
            // Each line reads name (class), then text, checked state, progress and enabled, for
            // example: textView3 (TextView) "Flashes Amount ( 30 )" enabled.
            StringBuilder line = new StringBuilder("  ");
            line.append(appId ? view.getResources().getResourceEntryName(view.getId()) : "-");
            line.append(" (").append(view.getClass().getSimpleName()).append(")");
            if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append("\"");
            if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
            if (view instanceof ProgressBar) line.append(" progress ").append(((ProgressBar) view).getProgress());
            line.append(view.isEnabled() ? " enabled" : " disabled");
            System.out.println(line);
        }
        // Recursion goes depth first, so lines follow layout order, and a view that is not a group
        // ends its branch.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
