/*
 * Drives the camera flash in four modes: steady light, blinking at a given rate, party toggling
 * and a repeating SOS pattern. One shared instance from getInstance is used. setMode maps a mode
 * string to a start method, and each start method first calls stopAllModes so that only one loop
 * runs at a time. The loops are Handler messages that re-post themselves while their mode flag
 * stays set: 1 for blink, 11 for party and 12 for SOS. Blink and SOS are built from short
 * ValueAnimator pulses that flip the torch twice. turnOn and turnOff use the camera2 torch on
 * Android 6.0 and later, or the legacy Camera otherwise, and they update torchOn and the indicator
 * image.
 */
package com.torteren.led.call.flash.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.torteren.led.call.flash.application.MainApplication;
import com.phoneflash.led.noncallflash.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FlashlightController {
    /**
     * Static, so every caller sees one torch state; it records what was last requested, because it
     * is set even when the camera call throws.
     */
    private static boolean torchOn;
    private static FlashlightController instance;
    /**
     * When false, setMode only records the mode and switches the light off.
     */
    public static boolean modesEnabled = MainApplication.getInstance().defaultModesEnabled;
    public static String currentMode = MainApplication.getInstance().defaultMode;
    private CameraManager cameraManager;
    private AnimatorSet sosAnimator;
    ValueAnimator pulseAnimator;
    /**
     * Every pulse still running: at 3 per second, or in SOS, a pulse starts before the last ends.
     */
    private final List<ValueAnimator> pulseAnimators = new ArrayList<>();
    private ImageView indicator;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 99 drops all queued loop messages but leaves the mode flags as they are.
            if (msg.what == 99) {
                this.removeMessages(1);
                this.removeMessages(11);
                this.removeMessages(12);
            } else if (msg.what == 11) {
                if (partyMode) {
                    if (torchOn) {
                        turnOff();
                    } else {
                        turnOn();
                    }
                    // The torch flips every 500 ms, so one on-off cycle of party mode takes one
                    // second.
                    this.sendEmptyMessageDelayed(11, 500);
                }
            } else if (msg.what == 1) {
                if (blinkMode) {
                    startPulse();
                    // Each tick starts a 600 ms pulse and queues the next tick intervalMs later.
                    this.sendEmptyMessageDelayed(1, intervalMs);
                }
            } else if (msg.what == 12) {
                if (sosMode) {
                    startSosPattern();
                    // One pattern lasts about 6.7 s, so re-posting every 8000 ms leaves a pause of
                    // about 1.3 s before it repeats.
                    this.sendEmptyMessageDelayed(12, 8000);
                }
            }
        }
    };
    private Camera camera;
    private int intervalMs = 1000;
    private boolean partyMode = false;
    private boolean blinkMode = false;
    private boolean sosMode = false;

    public static FlashlightController getInstance() {
        if (instance == null) {
            instance = new FlashlightController();
        }
        return instance;
    }

    public void stop() {
        stopAllModes();
        turnOff();
    }

    public void startBlink(int frequency) {
        stopAllModes();
        if (!torchOn) {
            turnOn();
        }
        blinkMode = true;
        // This is integer division: frequency 3 gives 333 ms and 1 gives 1000 ms, while a
        // frequency of 0 throws ArithmeticException.
        intervalMs = 1000 / frequency;
        handler.sendEmptyMessageDelayed(1, intervalMs);
    }

    public void startCallAlert(Context context) {
        // Party mode starts only when the saved "call_alert" setting is true; otherwise nothing
        // changes.
        if (SharedPrefs.getBoolean(context, "call_alert", false)) {
            startPartyMode();
        }
    }

    public void setIndicator(ImageView indicator) {
        this.indicator = indicator;
    }

    public void setMode(String mode) {
        if (TextUtils.isEmpty(mode)) {
            return;
        }
        try {
            JSONObject extra = new JSONObject();
            extra.put("mode", mode);
            StatReporter.reportEventWithExtra("light_fm", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The mode is stored before the modesEnabled check, so resumeCallAlert can replay it later
        // even if it is not started now.
        FlashlightController.currentMode = mode;
        if (!modesEnabled) {
            stop();
            return;
        }

        switch (mode) {
            case "0":
                startSteadyLight();
                break;
            case "Party":
                startPartyMode();
                break;
            case "SOS":
                startSos();
                break;
            default:
                // Any other string is read as a blink frequency, so "3" gives three pulses a
                // second; a non-numeric mode throws NumberFormatException.
                startBlink(Integer.valueOf(mode));
                break;

        }

    }

    public void turnOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) MainApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
            try {
                // The torch is switched on the camera with id "0", and failures are only printed.
                cameraManager.setTorchMode("0", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        torchOn = false;
        if (indicator != null) {
            indicator.setImageDrawable(MainApplication.getInstance().getResources().getDrawable(R.drawable.small_light_un));
        }
    }

    public void startSmsAlert(Context context) {
        // A single pulse fires, and only when "sms_alert" is saved as true.
        if (SharedPrefs.getBoolean(context, "sms_alert", false)) {
            startPulse();
        }
    }

    public void turnOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cameraManager = (CameraManager) MainApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraManager.setTorchMode("0", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The legacy Camera is opened here and released in turnOff, which also stops the
                // preview that is started after the torch flash mode is set.
                camera = Camera.open();
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        torchOn = true;
        if (indicator != null) {
            indicator.setImageDrawable(MainApplication.getInstance().getResources().getDrawable(R.drawable.small_light_on));
        }
    }

    public void resumeCallAlert(Context context) {
        if (SharedPrefs.getBoolean(context, "call_alert", false)) {
            //start before mode which started
            setMode(FlashlightController.currentMode);
        }
    }

    public void startSteadyLight() {
        stopAllModes();
        turnOn();
    }

    public void startPartyMode() {
        stopAllModes();
        if (!torchOn) {
            turnOn();
        }
        partyMode = true;
        this.handler.sendEmptyMessageDelayed(11, 500);
    }

    /**
     * Clearing the flags together with the queued messages stops every loop; the animators,
     * every running pulse among them, are cancelled so no more repeat callbacks fire.
     */
    public void stopAllModes() {
        partyMode = false;
        blinkMode = false;
        sosMode = false;
        this.handler.removeMessages(1);
        this.handler.removeMessages(11);
        this.handler.removeMessages(12);
        if (sosAnimator != null) {
            sosAnimator.cancel();
            sosAnimator.end();
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.end();
        }
        // A copy is iterated because cancelling a started pulse ends it, and its end callback
        // removes it from pulseAnimators.
        for (ValueAnimator pulse : new ArrayList<>(pulseAnimators)) {
            pulse.cancel();
        }
    }

    /**
     * Plays three phases in sequence. Each phase runs four cycles and so fires three repeats, with
     * one pulse per repeat, using cycles of 333 ms, then 1000 ms, then 333 ms. That gives three
     * quick pulses, three slow ones and three quick ones over 4×333 + 4×1000 + 4×333 = 6664 ms.
     */
    public void startSosPattern() {
        ValueAnimator first;
        ValueAnimator second;
        ValueAnimator third;
        first = ValueAnimator.ofInt(0);
        first.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                startPulse();
            }
        });
        first.setInterpolator(new LinearInterpolator());
        first.setRepeatCount(3);
        first.setDuration(333);

        second = ValueAnimator.ofInt(0);
        second.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                startPulse();
            }
        });
        second.setInterpolator(new LinearInterpolator());
        second.setRepeatCount(3);
        second.setDuration(1000);
        third = ValueAnimator.ofInt(0);
        third.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                startPulse();
            }
        });
        third.setInterpolator(new LinearInterpolator());
        third.setRepeatCount(3);
        third.setDuration(333);
        sosAnimator = new AnimatorSet();
        //bind all animators together
        sosAnimator.playSequentially(first, second, third);
        sosAnimator.start();
        sosAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    /**
     * A pulse is a 200 ms animator repeated twice. The torch flips at 200 ms and back at 400 ms,
     * so a lit torch goes dark for 200 ms and is lit again when the pulse ends at 600 ms. Each
     * pulse stays in pulseAnimators until it ends, so stopAllModes can cancel it.
     */
    private void startPulse() {
        pulseAnimator = ValueAnimator.ofInt(0);
        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (torchOn) {
                    turnOff();
                } else {
                    turnOn();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pulseAnimators.remove(animation);
            }
        });
        pulseAnimators.add(pulseAnimator);
        pulseAnimator.setRepeatCount(2);
        pulseAnimator.setDuration(200).start();
    }

    /**
     * Unlike blink and party, the first pattern starts at once instead of waiting for the first
     * message.
     */
    public void startSos() {
        stopAllModes();
        if (!torchOn) {
            turnOn();
        }
        sosMode = true;
        startSosPattern();
        this.handler.sendEmptyMessageDelayed(12, 8000);
    }
}
