package com.torteren.led.call.flash.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.torteren.led.call.flash.common.FlashlightController;
import com.torteren.led.call.flash.common.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallSmsReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private CameraManager camera;

    @Before
    public void setUp() throws Exception {
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(SharedPrefs.class, "cache").clear();
        camera = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        FlashlightController.getInstance().stop();
    }

    private void phone(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean torch() {
        return shadowOf(camera).getTorchMode("0");
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void ringingCallBlinksPartyAndStopsWhenRingingEnds() {
        SharedPrefs.putBoolean(app, "call_alert", true);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(torch());
        idleFor(500);
        assertFalse(torch());
        idleFor(500);
        assertTrue(torch());

        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(torch());
        idleFor(1500);
        assertFalse(torch());
    }

    @Test
    public void callAlertOffOrNoRingingDoesNothing() {
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(torch());
        phone(TelephonyManager.EXTRA_STATE_IDLE);

        SharedPrefs.putBoolean(app, "call_alert", true);
        FlashlightController.getInstance().turnOn();
        // IDLE with no ringing before it leaves the light alone.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(torch());
    }

    @Test
    public void smsGivesOnePulseOnlyWithSmsAlert() {
        final List<Boolean> torchChanges = new ArrayList<>();
        camera.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torchChanges.add(enabled);
            }
        }, new Handler(Looper.getMainLooper()));
        idleFor(10);
        torchChanges.clear();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        app.sendBroadcast(sms);
        idleFor(1000);
        assertEquals(Collections.emptyList(), torchChanges);

        SharedPrefs.putBoolean(app, "sms_alert", true);
        app.sendBroadcast(sms);
        idleFor(1000);
        assertEquals(Arrays.asList(true, false), torchChanges);
    }
}
