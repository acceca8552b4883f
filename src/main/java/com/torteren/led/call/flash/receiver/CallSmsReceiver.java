/*
 * Turns phone-state and SMS broadcasts into flashlight alerts. The static ringing flag links the
 * start of a ring to its end across separate receiver instances.
 */
package com.torteren.led.call.flash.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.torteren.led.call.flash.common.FlashlightController;

/**
 * A ringing call starts the call alert and the end of the ringing resumes the light's previous
 * mode; an incoming SMS gives the SMS alert. FlashlightController checks the switches.
 */
public class CallSmsReceiver extends BroadcastReceiver {
    /**
     * Kept across broadcasts, since each one gets a new receiver.
     */
    private static boolean ringing = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast carries the state it has just entered.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A ring sets the flag and starts the alert.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                ringing = true;
                FlashlightController.getInstance().startCallAlert(context);
            } else if (ringing) {
                // IDLE (missed or rejected) or OFFHOOK (answered)
                ringing = false;
                FlashlightController.getInstance().resumeCallAlert(context);
            }
        } else if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            FlashlightController.getInstance().startSmsAlert(context);
        }
    }
}
