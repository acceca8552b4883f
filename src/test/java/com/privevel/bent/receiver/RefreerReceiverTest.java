/*
 * Checks the app's install-referrer receiver. sendReferrer broadcasts an intent, runs the main
 * looper and reads what was stored under "referrer" in the default preferences. One test expects
 * the value to be stored and logged under the EventLogger tag; the other expects neither when the
 * extra is missing.
 */
package com.privevel.bent.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RefreerReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String sendReferrer(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered through the main looper; without idling, the preferences would
        // be read before the receiver ran.
        shadowOf(Looper.getMainLooper()).idle();
        return PreferenceManager.getDefaultSharedPreferences(app).getString("referrer", null);
    }

    @Test
    public void installReferrerIsStoredAndLogged() {
        String stored = sendReferrer(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store"));
        assertEquals("utm_source=store", stored);
        assertEquals("google_referrer: utm_source=store", ShadowLog.getLogsForTag("EventLogger").get(0).msg);
    }

    @Test
    public void broadcastWithoutReferrerIsIgnored() {
        assertNull(sendReferrer(new Intent("com.android.vending.INSTALL_REFERRER")));
        assertTrue(ShadowLog.getLogsForTag("EventLogger").isEmpty());
    }
}
