/*
 * Drives the settings screen under Robolectric and checks both the switches' checked state and the
 * values SharedPrefs stores under keys such as "notify", "lockscreen", "touch" and "call". A
 * permission flow is followed by tapping buttons in the latest dialog, pulling the settings
 * intents the activity started through started and startedForResult, granting the permission by
 * faking the secure setting or the overlay flag, and then delivering the result with
 * receiveResult. Request code 1 marks the overlay settings screen and 3 the notification listener
 * settings. freshPrefs empties SharedPrefs' static cache before every test, so each test starts
 * from its own empty preferences.
 */
package com.torteren.led.call.flash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.phoneflash.led.noncallflash.R;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.notify.NotifyPanel;
import com.torteren.led.call.flash.views.HintDialog;
import com.torteren.led.call.flash.views.PermissionDialog;

import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Robolectric builds a new application for every test, which is why the static preferences
     * cache has to be emptied before each one.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshPrefs() throws Exception {
        // SharedPrefs keeps its SharedPreferences in a static map that outlives each test's app.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(SharedPrefs.class, "cache").clear();
    }

    private SettingActivity open() {
        // Preferences written before this call are read by the activity when it binds its
        // switches.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private boolean pref(String key) {
        // A key that was never written reads as false.
        return SharedPrefs.getBoolean(app, key, false);
    }

    private void grantListener() {
        // Lists this package's NotifyListenerService in the secure setting that names enabled
        // notification listeners, so the app's access check sees listener access as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.torteren.led.call.flash.notify.NotifyListenerService");
    }

    private boolean checked(SettingActivity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private void tapDialog(int id) {
        // Always acts on the most recently shown dialog, so it must be called right after the
        // dialog that needs answering has opened.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    // The activities started so far, oldest first, with their request codes.
    private List<IntentForResult> started(SettingActivity a) {
        LinkedList<IntentForResult> all = new LinkedList<>();
        // Each drained entry goes to the front, so the list holds them in the reverse of the order
        // the shadow gives them out; draining also empties that record, so a second call returns
        // only activities started since.
        for (IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            all.addFirst(r);
        }
        return all;
    }

    private Intent startedForResult(SettingActivity a, int requestCode) {
        // The first match in that order wins; when nothing used the code, the AssertionError makes
        // a missing settings launch fail the test.
        for (IntentForResult r : started(a)) {
            if (r.requestCode == requestCode) {
                return r.intent;
            }
        }
        throw new AssertionError("nothing started with request code " + requestCode);
    }

    @Test
    public void switchesShowSavedValuesWithShakeOnByDefault() {
        // Shake is never written, so its checked switch shows that it defaults to on.
        SharedPrefs.putBoolean(app, "notify", true);
        SharedPrefs.putBoolean(app, "sms_alert", true);
        SettingActivity a = open();
        assertTrue(checked(a, R.id.setting_allnotify));
        assertTrue(checked(a, R.id.setting_sms_alert));
        assertTrue(checked(a, R.id.setting_shake));
        assertFalse(checked(a, R.id.setting_lockscreen));
        assertFalse(checked(a, R.id.setting_call_alert));
    }

    @Test
    public void notifyAsksForListenerThenSavesOnReturnAndOffOnNextTap() {
        SettingActivity a = open();
        // The first tap, without listener access, opens a PermissionDialog and leaves both the
        // switch and the preference off.
        a.findViewById(R.id.setting_allnotify).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        assertFalse(checked(a, R.id.setting_allnotify));
        assertFalse(pref("notify"));

        tapDialog(R.id.permission_confirm);
        Intent settings = startedForResult(a, 3);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        // Access is granted before the result comes back, so the return finds it on and saves
        // notify.
        grantListener();
        shadowOf(a).receiveResult(settings, 0, null);
        assertTrue(pref("notify"));
        assertTrue(checked(a, R.id.setting_allnotify));
        // The enable row of the NotifyPanel singleton hides while notify is on and shows again
        // once the switch turns it off.
        View panel = NotifyPanel.getInstance().getView();
        assertEquals(View.GONE, panel.findViewById(R.id.notify_panel_enable).getVisibility());

        a.findViewById(R.id.setting_allnotify).performClick();
        assertFalse(pref("notify"));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.notify_panel_enable).getVisibility());
    }

    @Test
    public void lockScreenWaitsForOverlayAndFinishesOnReturn() throws Exception {
        SettingActivity a = open();
        // Lock screen needs the overlay permission, which Robolectric reports as missing by
        // default, so the tap opens a dialog instead of saving.
        a.findViewById(R.id.setting_lockscreen).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pref("lockscreen"));
        assertFalse(checked(a, R.id.setting_lockscreen));

        tapDialog(R.id.permission_confirm);
        Intent overlay = startedForResult(a, 1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay settings intent names this package through a "package:" data URI.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        returnFromOverlay(a, overlay);
        assertTrue(pref("lockscreen"));
        assertTrue(checked(a, R.id.setting_lockscreen));
        // Returning with the overlay granted saves only lockscreen; touch stays unset.
        assertFalse(pref("touch"));
    }

    private void returnFromOverlay(SettingActivity a, Intent overlay) throws Exception {
        // Delivers the result, then waits a second of real time before idling the main looper, so
        // work the return moves off the main thread can finish and post back before the assertions
        // run.
        shadowOf(a).receiveResult(overlay, 0, null);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void touchWithoutOverlayStaysOffAndReturnWithoutGrantOnlyToasts() throws Exception {
        SettingActivity a = open();
        a.findViewById(R.id.setting_touch).performClick();
        // Without the overlay permission the touch switch stays unchecked while the dialog shows.
        assertFalse(checked(a, R.id.setting_touch));
        tapDialog(R.id.permission_confirm);
        returnFromOverlay(a, startedForResult(a, 1));
        assertFalse(pref("touch"));
        // A return without the permission saves nothing and only shows the failure toast.
        assertEquals(app.getString(R.string.dialog_permission_fail), ShadowToast.getTextOfLatestToast());

        ShadowSettings.setCanDrawOverlays(true);
        // Once the overlay is allowed, a tap saves touch at once, with no dialog.
        a.findViewById(R.id.setting_touch).performClick();
        assertTrue(pref("touch"));
    }

    @Test
    public void callGoesThroughOverlayThenListenerThenSaves() throws Exception {
        SettingActivity a = open();
        a.findViewById(R.id.setting_call).performClick();
        // Call asks first through a HintDialog, then for the overlay, then for listener access.
        assertTrue(ShadowDialog.getLatestDialog() instanceof HintDialog);
        assertFalse(checked(a, R.id.setting_call));
        tapDialog(R.id.hint_confirm);
        ShadowSettings.setCanDrawOverlays(true);
        returnFromOverlay(a, startedForResult(a, 1));
        // With only the overlay granted, call stays off and a listener PermissionDialog opens
        // next.
        assertFalse(pref("call"));

        Dialog notify = ShadowDialog.getLatestDialog();
        assertTrue(notify instanceof PermissionDialog);
        tapDialog(R.id.permission_confirm);
        Intent settings = startedForResult(a, 3);
        grantListener();
        shadowOf(a).receiveResult(settings, 0, null);
        assertTrue(pref("call"));
        // Listener access granted on the call path turns on call but leaves the notify preference
        // off.
        assertFalse(pref("notify"));
        // This test stores no call_theme and gets the tip toast, while the test that stores one
        // sees no toast at all.
        assertEquals(app.getString(R.string.open_call_theme_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callOffOnlyOnInsistAndLaterLeavesNothingPending() throws Exception {
        SharedPrefs.putBoolean(app, "call", true);
        SettingActivity a = open();
        a.findViewById(R.id.setting_call).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        // With call already on, the hint dialog's cancel button reads as the "later" choice, and
        // tapping it keeps call on.
        assertEquals(app.getString(R.string.dialog_later), ((TextView) hint.findViewById(R.id.hint_cancel)).getText().toString());
        tapDialog(R.id.hint_cancel);
        assertTrue(pref("call"));
        assertTrue(checked(a, R.id.setting_call));

        // Both permissions are granted through other switches between the two call taps, and the
        // final confirm still only turns call off, which shows that "later" left no pending call
        // step for those grants to finish.
        a.findViewById(R.id.setting_touch).performClick();
        tapDialog(R.id.permission_confirm);
        ShadowSettings.setCanDrawOverlays(true);
        returnFromOverlay(a, startedForResult(a, 1));
        assertTrue(pref("touch"));
        a.findViewById(R.id.setting_allnotify).performClick();
        tapDialog(R.id.permission_confirm);
        grantListener();
        shadowOf(a).receiveResult(startedForResult(a, 3), 0, null);
        assertTrue(pref("notify"));

        a.findViewById(R.id.setting_call).performClick();
        tapDialog(R.id.hint_confirm);
        assertFalse(pref("call"));
        assertFalse(checked(a, R.id.setting_call));
    }

    @Test
    public void callWithBothPermissionsSavesAtOnce() {
        // With both permissions granted and a theme stored before the screen opens, the tap saves
        // call at once, with no dialog and no toast.
        ShadowSettings.setCanDrawOverlays(true);
        grantListener();
        SharedPrefs.putString(app, "call_theme", "theme1");
        ShadowToast.reset();
        SettingActivity a = open();
        a.findViewById(R.id.setting_call).performClick();
        assertTrue(pref("call"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void plainSwitchesSaveEveryChange() {
        SettingActivity a = open();
        a.findViewById(R.id.setting_shake).performClick();
        a.findViewById(R.id.setting_call_alert).performClick();
        a.findViewById(R.id.setting_sms_alert).performClick();
        // Shake starts on, so a single tap stores false; reading it with a default of true makes
        // sure the false was actually written.
        assertFalse(SharedPrefs.getBoolean(app, "shake", true));
        assertTrue(pref("call_alert"));
        assertTrue(pref("sms_alert"));
        a.findViewById(R.id.setting_call_alert).performClick();
        assertFalse(pref("call_alert"));
    }

    @Test
    public void followAboutPrivacyAndTip() {
        SettingActivity a = open();
        a.findViewById(R.id.setting_follow).performClick();
        // Follow starts an ACTION_VIEW intent for the app's social page.
        Intent follow = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals("https://social.example/app-page", follow.getDataString());
        a.findViewById(R.id.setting_about).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();

        // The about screen is built from the intent the about row started, so it gets the extras
        // the settings screen passes.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("1.0", ((TextView) aboutActivity.findViewById(R.id.about_version)).getText().toString());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        WebView web = privacy.findViewById(R.id.privacy_webview);
        assertEquals("http://www.appmaker.example/flashlight_policy.html", shadowOf(web).getLastLoadedUrl());

        // Tapping the access row closes the permission tip screen.
        PermissionTipActivity tip = Robolectric.buildActivity(PermissionTipActivity.class).setup().get();
        tip.findViewById(R.id.access_ll).performClick();
        assertTrue(tip.isFinishing());
    }

    @Test
    public void dialogOfBothOpensOverlayThenListenerSettings() {
        SettingActivity a = open();
        // A TYPE_BOTH dialog's confirm opens overlay settings and then listener settings (request
        // code 3), in that order, calls onConfirm and dismisses itself.
        PermissionDialog dialog = new PermissionDialog(a, PermissionDialog.TYPE_BOTH);
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        final boolean[] confirmed = {false};
        dialog.setListener(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onConfirm() {
                confirmed[0] = true;
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show();
        dialog.findViewById(R.id.permission_confirm).performClick();
        List<IntentForResult> all = started(a);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, all.get(0).intent.getAction());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, all.get(1).intent.getAction());
        assertEquals(3, all.get(1).requestCode);
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
