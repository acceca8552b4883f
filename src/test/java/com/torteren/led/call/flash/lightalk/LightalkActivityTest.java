/*
 * Exercises the theme list and detail screen against TestServer, whose data folder holds
 * index.json and the theme media. The server is started once per class; before each test the
 * choreographer is paused and the test waits until the app's start-up sync has stored
 * "service_time", and after each test SharedPrefs' static cache is emptied. Helpers read the
 * screen from the RecyclerView's current children (titles, card, badge, stateImage), read stored
 * ThemeInfo through ThemeRepository, and poll with await, which alternates real sleeps with main
 * looper idling so background downloads can post their progress. stallDownload points a theme at a
 * one-connection socket server that sends the body in gated parts, so a download can be held at a
 * known percentage.
 */
package com.torteren.led.call.flash.lightalk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.phoneflash.led.noncallflash.R;
import com.torteren.led.call.flash.common.SharedPrefs;
import com.torteren.led.call.flash.lightalk.data.CallThemeState;
import com.torteren.led.call.flash.lightalk.data.ThemeRepository;
import com.torteren.led.call.flash.lightalk.model.ThemeInfo;
import com.torteren.led.call.flash.lightalk.state.LightalkState;
import com.torteren.led.call.flash.views.PermissionDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import server.TestServer;

/**
 * A 2000dp-tall screen lets every card in the list be laid out at once, so card() and titles()
 * find all of them without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class LightalkActivityTest {

    private static File data;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Cleared before the server starts too, so the first test's app does not pick up
        // preferences cached by an earlier test class in the same process.
        forgetPreferences();
        data = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    /** SharedPrefs keeps each preferences object for the process: the next test's app starts with its own. */
    @After
    public void forgetPreferencesAfter() {
        forgetPreferences();
    }

    private static void forgetPreferences() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(SharedPrefs.class, "cache").clear();
    }

    @Before
    public void appStartSynced() throws Exception {
        // frames wait for the clock, so the preview's endless animation lets the looper idle
        ShadowChoreographer.setPaused(true);
        // A nonzero service_time means the start-up sync with the server has finished, so stored
        // themes are in place before the test begins.
        await(() -> SharedPrefs.getLong(app, "service_time", 0) != 0);
    }

    @Test
    public void listsCallThemesAndWallpapers() {
        LightalkActivity call = open("call");
        assertEquals(app.getString(R.string.call_theme_title), text(call.findViewById(R.id.toolbar_title)));
        // The server's themes come in catalogue order, with a "more" tile after the second theme
        // and another "more" tile at the end.
        assertEquals(Arrays.asList("Bubble", "Blue Wave", app.getString(R.string.theme_more), "Green Glow",
                app.getString(R.string.call_theme_more)), titles(call));
        LightalkActivity wallpaper = open("wallpaper");
        assertEquals(app.getString(R.string.wallpaper_theme_title), text(wallpaper.findViewById(R.id.toolbar_title)));
        assertEquals(Arrays.asList("Chicken", "Orange Dusk", app.getString(R.string.theme_more), "Purple Night",
                app.getString(R.string.wallpaper_theme_more)), titles(wallpaper));

        // Orange Dusk shows the "new" badge until it is opened; after back, it shows the delicacy
        // badge while the unopened Purple Night still shows "new".
        assertEquals(View.GONE, card(wallpaper, "Chicken").findViewById(R.id.theme_new).getVisibility());
        assertEquals(R.mipmap.theme_icon_new, badge(wallpaper, "Orange Dusk"));
        card(wallpaper, "Orange Dusk").performClick();
        wallpaper.findViewById(R.id.toolbar_back).performClick();
        idle();
        assertEquals(R.mipmap.theme_icon_delicacy, badge(wallpaper, "Orange Dusk"));
        assertEquals(R.mipmap.theme_icon_new, badge(wallpaper, "Purple Night"));
    }

    @Test
    public void tapCatalogThemeDownloadsItThenPlaysThePreview() throws Exception {
        LightalkActivity a = open("call");
        card(a, "Blue Wave").performClick();
        assertEquals(View.GONE, a.findViewById(R.id.call_theme_recyclerview).getVisibility());
        View detail = a.findViewById(R.id.call_theme_big_re);
        // Either of the two caller names is accepted.
        assertTrue(Arrays.asList("Martin", "Eilian").contains(text(detail.findViewById(R.id.call_theme_name))));
        assertEquals("55501234XX", text(detail.findViewById(R.id.call_theme_num)));
        TextView button = a.findViewById(R.id.call_theme_select);
        ImageView thumbnail = a.findViewById(R.id.call_theme_default_back);
        List<String> seen = new ArrayList<>();
        int[] ring = {0};
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
                // Each time the button text changes, records the highest value so far of the
                // private percent field on the card's state view.
                ring[0] = Math.max(ring[0], (int) ReflectionHelpers.getField(card(a, "Blue Wave").findViewById(R.id.theme_state), "percent"));
            }
        });
        // Done when the button reads the use label and the thumbnail has a drawable, meaning the
        // download finished and the preview is set up.
        await(() -> text(button).equals(app.getString(R.string.theme_use)) && thumbnail.getDrawable() != null);
        assertTrue(seen.contains("100%"));
        assertEquals(100, ring[0]);
        String path = CallThemeState.VIDEO_DIR + "call_blue.mp4";
        VideoView video = (VideoView) ((ViewGroup) a.findViewById(R.id.call_theme_back)).getChildAt(0);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(path, shadowOf(video).getVideoPath());
        // The local file has the same length as the server's file, so the whole body was saved.
        assertEquals(new File(data, "call_blue.mp4").length(), new File(path).length());
        // Download state 1 is stored once a download has finished.
        assertEquals(1, stored("call_blue").getDownloadState());
    }

    @Test
    public void useDownloadedThemeNeedsBothPermissionsAndTheSwitchOffClearsIt() {
        LightalkActivity a = open("call");
        // Using a theme without either permission opens a PermissionDialog and leaves call off.
        card(a, "Bubble").findViewById(R.id.theme_state).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        assertFalse(SharedPrefs.getBoolean(app, "call", false));

        grantPermissions();
        card(a, "Bubble").findViewById(R.id.theme_state).performClick();
        idle();
        assertTrue(SharedPrefs.getBoolean(app, "call", false));
        // Bubble's stored theme path is the default video under VIDEO_DIR.
        assertEquals(CallThemeState.VIDEO_DIR + "defaultvideo.mp4", SharedPrefs.getString(app, "call_theme"));
        assertEquals(R.mipmap.theme_btn_use, stateImage(a, "Bubble"));

        a.findViewById(R.id.setting_call).performClick();
        TextView insist = ShadowDialog.getLatestDialog().findViewById(R.id.hint_confirm);
        assertEquals(app.getString(R.string.dialog_insist), text(insist));
        insist.performClick();
        assertFalse(SharedPrefs.getBoolean(app, "call", true));
        // Turning the switch off stores an empty call_theme, whereas a theme that was never
        // applied leaves the key null.
        assertEquals("", SharedPrefs.getString(app, "call_theme"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockedThemeShowsItsLockAndHoursAndIsNeverApplied() throws Exception {
        grantPermissions();
        LightalkActivity a = open("wallpaper");
        assertEquals(View.VISIBLE, card(a, "Purple Night").findViewById(R.id.theme_lock).getVisibility());
        // Hours left are (expire time minus server time) divided by 3,600,000 ms, truncated:
        // 10,800,000 ms ahead gives 3.
        long hours = (Long.parseLong(stored("wall_purple").getExpireTime()) - SharedPrefs.getLong(app, "service_time", 0)) / 3600000;
        String tip = hours + app.getString(R.string.lock_time_tip);
        card(a, "Purple Night").findViewById(R.id.theme_state).performClick();
        assertEquals(tip, text(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_time)));

        card(a, "Purple Night").performClick();
        TextView button = a.findViewById(R.id.call_theme_select);
        await(() -> text(button).startsWith(app.getString(R.string.theme_use)));
        // The detail button shows the use label, a space, then the same hours tip.
        assertEquals(app.getString(R.string.theme_use) + " " + tip, text(button));
        button.performClick();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // The lock blocks applying: the tap only shows the tip, and call_theme stays unwritten.
        assertNull(SharedPrefs.getString(app, "call_theme"));
    }

    @Test
    public void losingTheNetworkCancelsTheDownloadAndResetsTheCard() throws Exception {
        // Two parts give a single gate: 500 of the 1000 bytes arrive at once, so progress stops at
        // 50%.
        CountDownLatch rest = stallDownload("call_green", 2)[0];
        LightalkActivity a = open("call");
        card(a, "Green Glow").performClick();
        TextView button = a.findViewById(R.id.call_theme_select);
        await(() -> text(button).equals("50%"));
        View state = card(a, "Green Glow").findViewById(R.id.theme_state);
        assertEquals(50, (int) ReflectionHelpers.getField(state, "percent"));
        File partial = new File(CallThemeState.VIDEO_DIR + "call_green.mp4");
        assertTrue(partial.exists());

        // A null active network plus the connectivity broadcast simulates losing the network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The gate is opened after the cancel so the stall server's thread can send the rest and
        // end.
        rest.countDown();
        await(() -> app.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled download removes its partial file and resets the card to 0% with the
        // download icon.
        assertFalse(partial.exists());
        assertEquals(0, (int) ReflectionHelpers.getField(state, "percent"));
        assertEquals(R.mipmap.theme_btn_download, stateImage(a, "Green Glow"));
        assertEquals(app.getString(R.string.theme_download), text(button));
    }

    @Test
    public void aDownloadEndingBehindAnotherThemesPageLeavesThatPageAlone() throws Exception {
        CountDownLatch rest = stallDownload("call_green", 2)[0];
        LightalkActivity a = open("call");
        card(a, "Green Glow").performClick();
        TextView button = a.findViewById(R.id.call_theme_select);
        await(() -> text(button).equals("50%"));
        a.findViewById(R.id.toolbar_back).performClick();
        card(a, "Blue Wave").performClick();
        rest.countDown();
        await(() -> stored("call_green").getDownloadState() == 1);
        idle();
        // The finished Green Glow download does not touch the Blue Wave detail now on screen: its
        // thumbnail stays and the button does not switch to use.
        assertEquals(View.VISIBLE, a.findViewById(R.id.call_theme_default_back).getVisibility());
        assertFalse(text(button).startsWith(app.getString(R.string.theme_use)));
    }

    @Test
    @Config(qualifiers = "w360dp-h100dp")
    public void progressStaysOnTheDownloadingThemesCardWhileTheListScrolls() throws Exception {
        // Four parts of 250 bytes: the first arrives at once for 25%, and each opened gate adds
        // another 25%.
        CountDownLatch[] parts = stallDownload("call_green", 4);
        LightalkActivity a = open("call");
        RecyclerView list = a.findViewById(R.id.call_theme_recyclerview);
        // no cache, as in a long list: a card that leaves the screen is soon bound to another theme
        list.setItemViewCacheSize(0);
        scrollUntilShown(a, 10, "Green Glow");
        View greenCard = card(a, "Green Glow");
        greenCard.findViewById(R.id.theme_state).performClick();
        await(() -> percent(card(a, "Green Glow")) == 25);
        scrollUntilShown(a, -10, "Blue Wave");
        // The same view object now shows Blue Wave, so the card has been recycled for another
        // theme.
        assertTrue(card(a, "Blue Wave") == greenCard);
        // The second part arrives while the recycled card shows Blue Wave, and it must read 0, not
        // 50.
        parts[0].countDown();
        Thread.sleep(500);
        idle();
        assertEquals(0, percent(card(a, "Blue Wave")));
        scrollUntilShown(a, 10, "Green Glow");
        parts[1].countDown();
        // Back on Green Glow's card, progress after 750 bytes reads 75.
        await(() -> percent(card(a, "Green Glow")) == 75);
        // The last gate is opened so the stall server's thread can finish sending.
        parts[2].countDown();
    }

    @Test
    public void themePickWaitingForTheOverlayTurnsTheSwitchOnWhenGranted() throws Exception {
        // Only listener access is given here, so the dialog that opens asks for the overlay.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Listener");
        LightalkActivity a = open("call");
        card(a, "Bubble").findViewById(R.id.theme_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_confirm).performClick();
        Intent overlay = shadowOf(a).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(overlay, 0, null);
        // call_theme becomes non-null once the overlay return finishes applying the theme, and the
        // switch is then on.
        await(() -> SharedPrefs.getString(app, "call_theme") != null);
        assertTrue(SharedPrefs.getBoolean(app, "call", false));
        assertTrue(((CompoundButton) a.findViewById(R.id.setting_call)).isChecked());
    }

    @Test
    public void backAndToolbarArrowReturnToTheListThenLeaveWithResult110() {
        LightalkActivity a = open("call");
        card(a, "Bubble").performClick();
        // Back from the detail view returns to the list without finishing the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, a.findViewById(R.id.call_theme_recyclerview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.call_theme_big_re).getVisibility());
        card(a, "Bubble").performClick();
        a.findViewById(R.id.toolbar_back).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.call_theme_recyclerview).getVisibility());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.toolbar_back).performClick();
        // The call list leaves with adtId "1583" and the wallpaper list with "1585".
        assertLeft(a, "1583");
        LightalkActivity b = open("wallpaper");
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A down and up pair of back key events makes the list screen leave.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertLeft(b, "1585");
    }

    @Test
    public void theNextStartShowsAThemeTheServerAddedAndKeepsDownloadState() throws Exception {
        long time = SharedPrefs.getLong(app, "service_time", 0);
        // service_time stays within one minute of the device clock.
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
        ThemeInfo blue = stored("call_blue");
        // Marks Blue Wave as downloaded to show that the refresh keeps an existing download state.
        blue.setDownloadState(1);
        ThemeRepository.getInstance().saveTheme(blue);
        // Cleared so that await sees only the flag set by the new sync.
        LightalkState.refreshNeeded = false;
        File index = new File(data, "index.json");
        String original = new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8);
        Files.copy(new File(data, "call_blue.mp4").toPath(), new File(data, "call_red.mp4").toPath());
        // The regex takes the closing bracket of the index array with its surrounding whitespace
        // and puts a new "call_red" entry before a new bracket.
        Files.write(index.toPath(), original.replaceFirst("\\s*]\\s*$", ",{\"id\": \"call_red\", \"title\": \"Red Pulse\", \"kind\": \"call\","
                + " \"mediaType\": \"video\", \"media\": \"call_red.mp4\", \"image\": \"call_blue.png\"}]").getBytes(StandardCharsets.UTF_8));
        try {
            // Calling onCreate again runs the app's start-up sync against the edited index.
            app.onCreate();
            await(() -> LightalkState.refreshNeeded);
        } finally {
            Files.write(index.toPath(), original.getBytes(StandardCharsets.UTF_8));
            new File(data, "call_red.mp4").delete();
        }
        assertEquals(CallThemeState.VIDEO_DIR + "call_red.mp4", stored("call_red").getLocalPath());
        // The added theme gets a path under VIDEO_DIR and state 0, since nothing has been
        // downloaded yet.
        assertEquals(0, stored("call_red").getDownloadState());
        assertEquals(1, stored("call_blue").getDownloadState());
        assertTrue(titles(open("call")).contains("Red Pulse"));
    }

    /** The theme's media from a server that sends it in equal parts, each after the one before has its gate opened. */
    private CountDownLatch[] stallDownload(String id, int parts) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the media URL is built.
        ServerSocket server = new ServerSocket(0);
        CountDownLatch[] gates = new CountDownLatch[parts - 1];
        for (int i = 0; i < gates.length; i++) gates[i] = new CountDownLatch(1);
        new Thread(() -> {
            try (ServerSocket stall = server; Socket s = stall.accept()) {
                // The Content-Length of 1000 lets the client turn bytes received into a
                // percentage; each part is 1000 / parts bytes, so with 4 parts every gate releases
                // 250 bytes.
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().write(new byte[1000 / parts]);
                for (CountDownLatch gate : gates) {
                    gate.await();
                    s.getOutputStream().write(new byte[1000 / parts]);
                }
                // Keeps the socket open by reading until the client closes its side.
                s.getInputStream().transferTo(OutputStream.nullOutputStream());
            } catch (Exception ignored) {
            }
        }).start();
        ThemeInfo info = stored(id);
        // Points the stored theme at the stall server and saves it, so the next download of this
        // theme reads from it.
        info.setMediaUrl("http://127.0.0.1:" + server.getLocalPort() + "/" + id + ".mp4");
        ThemeRepository.getInstance().saveTheme(info);
        return gates;
    }

    private void scrollUntilShown(Activity a, int dy, String title) {
        RecyclerView list = a.findViewById(R.id.call_theme_recyclerview);
        // Scrolls by dy pixels per step, at most 100 steps; a negative dy scrolls back up.
        for (int i = 0; i < 100 && !titles(a).contains(title); i++) {
            list.scrollBy(0, dy);
        }
        assertTrue(titles(a).contains(title));
    }

    private static int percent(View card) {
        return ReflectionHelpers.getField(card.findViewById(R.id.theme_state), "percent");
    }

    private LightalkActivity open(String data) {
        // The "data" extra chooses the list, "call" or "wallpaper".
        LightalkActivity activity = Robolectric.buildActivity(LightalkActivity.class, new Intent().putExtra("data", data)).setup().get();
        idle();
        return activity;
    }

    private void grantPermissions() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/.Listener");
    }

    private void assertLeft(Activity activity, String adtId) {
        assertTrue(activity.isFinishing());
        assertEquals(110, shadowOf(activity).getResultCode());
        assertEquals(adtId, shadowOf(activity).getResultIntent().getStringExtra("adtId"));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The rows' titles, from the screen. */
    private List<String> titles(Activity a) {
        RecyclerView list = a.findViewById(R.id.call_theme_recyclerview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.theme_title);
            // "More" tiles have no theme_title, so their theme_more text is used instead.
            titles.add(text(title != null ? title : list.getChildAt(i).findViewById(R.id.theme_more)));
        }
        return titles;
    }

    private View card(Activity a, String title) {
        RecyclerView list = a.findViewById(R.id.call_theme_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(R.id.theme_title);
            // "More" tiles are skipped; only laid-out children are searched, so a card scrolled
            // off screen is not found.
            if (t != null && text(t).equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no card " + title);
    }

    private int badge(Activity a, String title) {
        ImageView badge = card(a, title).findViewById(R.id.theme_new);
        // Checks that the badge is visible before reading which resource it was created from.
        assertEquals(View.VISIBLE, badge.getVisibility());
        return shadowOf(badge.getDrawable()).getCreatedFromResId();
    }

    private int stateImage(Activity a, String title) {
        return shadowOf(((ImageView) card(a, title).findViewById(R.id.theme_state)).getDrawable()).getCreatedFromResId();
    }

    private ThemeInfo stored(String id) {
        // Merges the themes loadThemes returns for true and for false so that any stored theme can
        // be found; returns null when the id is absent.
        List<ThemeInfo> all = ThemeRepository.getInstance().loadThemes(true);
        all.addAll(ThemeRepository.getInstance().loadThemes(false));
        for (ThemeInfo info : all) {
            if (id.equals(info.getId())) return info;
        }
        return null;
    }

    private static void idle() {
        // Moves the main looper's clock forward 50 ms, running every task due by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of a 50 ms real sleep and an idle, about ten seconds, before the
        // final assertion fails.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }
}
