package com.evrifen.flashoncallsms;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric's camera (the torch), logging every flash mode set and every release, from any thread.
 * While busy, it is held elsewhere and opening it fails, as on a phone.
 */
@Implements(Camera.class)
public class TorchLog extends ShadowCamera {

    static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    static boolean busy;

    @Implementation
    protected static Camera open() {
        if (busy) throw new RuntimeException("Fail to connect to camera service");
        return ShadowCamera.open(0);
    }

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        super.setParameters(params);
        log.add(params.getFlashMode());
    }

    @Implementation
    protected void release() {
        super.release();
        if (!"Finalizer".equals(Thread.currentThread().getName())) log.add("released"); // not a dropped camera collected
    }

    static int count(String entry) {
        return Collections.frequency(new ArrayList<String>(log), entry);
    }

    static int blinks() {
        return count(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** Waits until the log holds the entry at least the given number of times. */
    static void waitFor(String entry, int times) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (count(entry) < times) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
