package com.torteren.led.call.flash.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.phoneflash.led.noncallflash.R;
import com.torteren.led.call.flash.MainActivity;
import com.torteren.led.call.flash.activity.SettingActivity;
import com.torteren.led.call.flash.common.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenNotifyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotifyListenerService service;

    @Before
    public void setUp() throws Exception {
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(SharedPrefs.class, "cache").clear();
        service = Robolectric.setupService(NotifyListenerService.class);
    }

    private void post(String text) {
        post(new Notification.Builder(app, "c").setContentText(text));
    }

    private void post(Notification.Builder builder) {
        service.onNotificationPosted(new StatusBarNotification(app.getPackageName(), app.getPackageName(),
                1, null, 0, 0, 0, builder.build(), Process.myUserHandle(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LockScreenActivity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
    }

    private String row(ListView list, String content, int id) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (content.equals(((TextView) row.findViewById(R.id.notify_item_content)).getText().toString())) {
                return ((TextView) row.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void postedNotificationsShowOnLockScreenAndTapOpensMain() {
        SharedPrefs.putBoolean(app, "notify", true);
        SharedPrefs.putBoolean(app, "lockscreen", true);
        post("Lunch at noon");
        LockScreenActivity lock = screenOff();
        assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        ListView list = lock.findViewById(R.id.notify_panel_list);
        assertEquals("", row(list, "Lunch at noon", R.id.notify_item_count));
        assertEquals(View.GONE, lock.findViewById(R.id.notify_panel_empty).getVisibility());

        post("Lunch at noon");
        post("Lunch at noon");
        assertEquals(app.getString(R.string.notify_new_content, "3"), row(list, "Lunch at noon", R.id.notify_item_count));

        post(new Notification.Builder(app, "c").setContentTitle("Missed call from Ana"));
        post(new Notification.Builder(app, "c").setContentTitle("Battery at 15%"));
        post(new Notification.Builder(app, "c"));
        assertEquals("", row(list, "Missed call from Ana", R.id.notify_item_count));
        assertEquals("", row(list, "Battery at 15%", R.id.notify_item_count));
        assertEquals(3, list.getAdapter().getCount());

        ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("unlock_click", main.getAction());

        lock.findViewById(R.id.notify_panel_settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingReachesPanelWhileNotifyOffAndNoLockScreenWhileLockscreenOff() {
        post("Not while off");
        assertNull(screenOff());
        SharedPrefs.putBoolean(app, "lockscreen", true);
        LockScreenActivity lock = screenOff();
        assertNull(row((ListView) lock.findViewById(R.id.notify_panel_list), "Not while off", R.id.notify_item_content));
        assertTrue(((TextView) lock.findViewById(R.id.notify_panel_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        lock.findViewById(R.id.notify_panel_enable).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
