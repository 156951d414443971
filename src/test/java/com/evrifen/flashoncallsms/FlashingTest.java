/*
 * Drives the app's receivers with the phone-state, outgoing-call and SMS broadcasts, then runs the
 * services they start. It checks through TorchLog how often the torch turns on, when each blink
 * thread ends and which preference flags are left. Before each test the torch log is emptied and
 * small values are stored for every bar in SP_MY_SETTING. send idles the main looper so receivers
 * have run before any check, and run takes the next started-service intent and builds that service
 * from it.
 */
package com.evrifen.flashoncallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The phone's broadcasts to the manifest's receivers, and the services that they start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchLog.class)
public class FlashingTest {

    Application app;
    SharedPreferences settings;

    @Before
    public void shortTimings() {
        TorchLog.log.clear();
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("SP_MY_SETTING", Context.MODE_PRIVATE);
        // Small values keep every blink thread well inside the five-second joins; sb5_Progress 2
        // is the per-message blink count that smsBlinksItsCountThenStops expects, giving 2 + 2 for
        // two messages.
        settings.edit().putInt("val_sb1_progress", 50).putInt("val_sb2_Progress", 50).putInt("val_sb3_Progress", 50)
                .putInt("val_sb4_Progress", 50).putInt("sb5_Progress", 2).putInt("sb6_Progress", 50).putInt("sb7_Progress", 50)
                .commit();
    }

    @After
    public void noCall() {
        // Both fields are static and so outlive a single test; clearing them keeps one test's call
        // or held camera from gating the next.
        IncomingCall_Broadcast.callstate = false;
        TorchLog.busy = false;
    }

    private void phoneState(String state) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /**
     * Robolectric delivers broadcasts through the main looper, so idling it runs the receivers
     * now, and the started-service queue and preferences are current when the caller checks them.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Service> ServiceController<T> run(Class<T> service) {
        // A null here, when no service was started, fails at getComponent with a
        // NullPointerException rather than an assertion.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // The service is built from the very intent the receiver sent and gets one start with
        // startId 1; later startCommand calls on the returned controller pass higher ids.
        return Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    @Test
    public void ringingBlinksUntilAnsweredAndIdleClearsCheckforsms() throws Exception {
        // SP_MISSED_CALL holds the call-state flags: ringing must add "ringing", and idle must
        // empty the file, including the stale offhook and idle flags.
        SharedPreferences missed = app.getSharedPreferences("SP_MISSED_CALL", Context.MODE_PRIVATE);
        missed.edit().putBoolean("offhook", true).putBoolean("idle", true).commit(); // left by an outgoing call
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(missed.getBoolean("ringing", false));
        ServiceController<IncomingCall_Service> service = run(IncomingCall_Service.class);
        // Two "off" entries mean two finished blinks, so the blink thread is running before the
        // call is answered.
        TorchLog.waitFor("off", 2);
        assertTrue(settings.getBoolean("Checkforsms", false));

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        shadowOf(app).getNextStoppedService(); // the SMS service, stopped as the call rang
        // Answering stops two services; only the second is checked, and it must be the
        // incoming-call service, whose static thread t then has to end within five seconds.
        assertEquals(IncomingCall_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        IncomingCall_Service.t.join(5000);
        assertFalse(IncomingCall_Service.t.isAlive());
        // Destroying the service leaves Checkforsms set; only the idle state clears it, as the
        // next checks show.
        service.destroy();
        assertTrue(settings.getBoolean("Checkforsms", false));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(settings.getBoolean("Checkforsms", true));
        assertTrue(missed.getAll().isEmpty());
    }

    @Test
    public void outgoingCallBlinksUntilIdle() throws Exception {
        // Turns on outgoing-call flashing before the broadcast is sent.
        settings.edit().putBoolean("b_cb_outgoing_call", true).commit();
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        ServiceController<OutgoingCall_Service> service = run(OutgoingCall_Service.class);
        TorchLog.waitFor("off", 2);
        service.startCommand(0, 2); // a second call while it blinks keeps the running thread's camera
        // A release here would mean the second start closed the camera under the blinking thread.
        assertEquals(0, TorchLog.count("released"));

        // Going idle must end the blink loop, leave ocStoponIdeal false and make the service stop
        // itself.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        service.get().thread.join(5000);
        assertFalse(service.get().thread.isAlive());
        assertFalse(settings.getBoolean("ocStoponIdeal", true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void smsBlinksItsCountThenStops() throws Exception {
        send(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        ServiceController<SmsReceived_Service> service = run(SmsReceived_Service.class);
        // SmsReceived_Service.t is static and the second start replaces it, so the first thread is
        // kept to wait on it.
        Thread first = SmsReceived_Service.t;
        TorchLog.waitFor("off", 2);
        service.startCommand(0, 2); // a second message while the first blinks
        first.join(5000);
        // When the first thread ends, the service must still be running, because the second
        // message still has blinks left.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        SmsReceived_Service.t.join(5000);
        // Two messages at two blinks each give 2 + 2 torch entries, so neither start cut the other
        // short.
        assertEquals(2 + 2, TorchLog.blinks());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void ringingCutsSmsBlinkingShort() throws Exception {
        // Fifty blinks per message keep the SMS thread going when the phone rings.
        settings.edit().putInt("sb5_Progress", 50).commit();
        send(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        run(SmsReceived_Service.class);
        TorchLog.waitFor("off", 1);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        SmsReceived_Service.t.join(5000);
        assertFalse(SmsReceived_Service.t.isAlive());
        // Fewer than the 50 set blinks shows that ringing ended the loop early.
        assertTrue(TorchLog.blinks() < 50);
    }

    @Test
    public void blinkServiceBlinksItsAmountOrTillDisconnected() throws Exception {
        // Passing null as the intent directly, the way a sticky restart does, must release the
        // camera it opened and blink nothing.
        Robolectric.buildService(OutgoingService.class).create().get().onStartCommand(null, 0, 1); // a sticky restart
        assertEquals(1, TorchLog.count("released"));

        // With inc_amount 3, each message gives three blinks, so two messages log 3 + 3.
        Intent message = new Intent(app, OutgoingService.class).putExtra("indication", 1).putExtra("inc_amount", 3).putExtra("inc_blink", 5);
        ServiceController<OutgoingService> service = Robolectric.buildService(OutgoingService.class, message).create().startCommand(0, 1);
        Thread first = service.get().mThread;
        TorchLog.waitFor("off", 1);
        service.startCommand(0, 2); // a second message while the first blinks
        first.join(5000);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        service.get().mThread.join(5000);
        assertEquals(3 + 3, TorchLog.blinks());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // With till_disconnect set in flash_light, an amount of 1 no longer ends the blinking: 6 +
        // 4 waits for four entries beyond the six already logged.
        app.getSharedPreferences("flash_light", Context.MODE_PRIVATE).edit().putBoolean("till_disconnect", true).commit();
        Intent call = new Intent(app, OutgoingService.class).putExtra("indication", 0).putExtra("inc_amount", 1).putExtra("inc_blink", 1);
        service = Robolectric.buildService(OutgoingService.class, call).create().startCommand(0, 1);
        TorchLog.waitFor("torch", 6 + 4);
        first = service.get().mThread;
        service.startCommand(0, 2); // started again: the earlier thread ends, the new one blinks on
        first.join(5000);
        assertFalse(first.isAlive());
        // Two more entries after the restart show that the new thread keeps blinking.
        TorchLog.waitFor("torch", TorchLog.blinks() + 2);
        assertTrue(service.get().mThread.isAlive());
        // Only destroying the service ends a till_disconnect thread.
        service.destroy();
        service.get().mThread.join(5000);
        assertFalse(service.get().mThread.isAlive());
    }

    @Test
    public void aBusyCameraStopsEachServiceWithoutBlinking() {
        // With the camera held, open throws; each service, built directly without a receiver, must
        // stop itself, and no torch entry may be logged.
        TorchLog.busy = true;
        for (Class<? extends Service> kind : Arrays.asList(IncomingCall_Service.class, OutgoingCall_Service.class, SmsReceived_Service.class)) {
            assertTrue(shadowOf(Robolectric.buildService(kind).create().startCommand(0, 1).get()).isStoppedBySelf());
        }
        assertEquals(0, TorchLog.blinks());
    }

    @Test
    public void gatesKeepServicesFromStarting() {
        // The three keys are closed one at a time, reopening the earlier ones, so each gate alone
        // must keep ringing from starting a service; the outgoing broadcast, whose flag is not set
        // here, starts nothing either.
        settings.edit().putBoolean("b_switch_call", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        settings.edit().putBoolean("b_switch_call", true).putBoolean("b_cb_incoming_call", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        settings.edit().putBoolean("b_cb_incoming_call", true).putBoolean("2", false).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertNull(shadowOf(app).getNextStartedService());

        settings.edit().putBoolean("2", true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(IncomingCall_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After the ringing broadcast has started the incoming-call service, an SMS broadcast
        // starts nothing.
        send(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
