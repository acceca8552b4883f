/*
 * Checks the feedback screen end to end against a local test server that writes each received post
 * as a file under a data folder. setUp starts the server, gives the device an Android id, builds
 * the activity and looks up its views, and tearDown stops the server after every test. The send
 * test clicks submit, spins the main looper with waitUntil until the loading view hides, then
 * parses the single JSON file in the server's feedback folder to check each field. The other tests
 * cover a stopped server and what the two input fields accept and how the button colour follows
 * the content.
 */
package com.torteren.led.call.flash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.phoneflash.led.noncallflash.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * Folder returned by TestServer.start; each post the server receives appears as a file in its
     * "feedback" subfolder, which posts() reads.
     */
    private File data;
    private FeedBackActivity activity;
    private EditText content;
    private Button submit;
    private View loading;

    @Before
    public void setUp() throws Exception {
        data = TestServer.start();
        // A device id for the uid, as a phone has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        // setup() runs create, start and resume, so the views exist and their listeners are
        // attached before findViewById.
        activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        content = activity.findViewById(R.id.feedback_content);
        submit = activity.findViewById(R.id.submit);
        loading = activity.findViewById(R.id.loading);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Runs the main looper until the condition holds, while the background work goes on. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about five seconds: idle runs what the
        // background sender has posted to the main thread, and the sleep gives that thread real
        // time to work.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test when the condition never held within the rounds, instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    static File[] posts(File data) {
        // listFiles returns null while the folder does not exist, as before the first post, so
        // that case becomes an empty array and the count checks read 0.
        File[] files = new File(data, "feedback").listFiles();
        return files == null ? new File[0] : files;
    }

    private String toast(int id) {
        return activity.getString(id);
    }

    @Test
    public void sendsTheFeedbackAndCloses() throws Exception {
        // With the content field still empty, the click only shows the prompt toast and sends
        // nothing.
        submit.performClick();
        assertEquals(toast(R.string.feedback_content), ShadowToast.getTextOfLatestToast());

        content.getText().append("Light too dim");
        ((EditText) activity.findViewById(R.id.contact)).getText().append("me@example.org");
        submit.performClick();
        // Loading becomes visible at once on the click, before the background post has finished.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitUntil(() -> loading.getVisibility() == View.GONE);

        assertEquals(toast(R.string.feedback_succ), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Exactly one file proves the first send reached the server once.
        assertEquals(1, posts(data).length);
        JSONObject post = new JSONObject(new String(Files.readAllBytes(posts(data)[0].toPath()), "UTF-8"));
        assertEquals("Light too dim", post.getString("content"));
        assertEquals("me@example.org", post.getString("contact"));
        assertEquals(activity.getPackageName(), post.getString("packageName"));
        assertEquals("a1b2c3", post.getString("uid"));

        // The same text again is not sent.
        ShadowToast.reset();
        submit.performClick();
        // The repeated click still reports success, and loading never becomes visible.
        assertEquals(toast(R.string.feedback_succ), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        // Sleeps 300 ms so that a post started by the repeated click would have time to arrive and
        // be counted.
        Thread.sleep(300);
        assertEquals(1, posts(data).length);
    }

    @Test
    public void serverDownKeepsTheText() throws Exception {
        // Stopping the server before the click makes the post fail and drives the failure branch.
        TestServer.stop();
        content.getText().append("Crashes");
        submit.performClick();
        waitUntil(() -> loading.getVisibility() == View.GONE);

        assertEquals(toast(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After a failure the typed text stays in the field and the button stays enabled, so the
        // same feedback can be sent again.
        assertEquals("Crashes", content.getText().toString());
        assertTrue(submit.isEnabled());
    }

    @Test
    public void typingLightsTheButtonAndEmojiIsRemoved() {
        // After "ok" the button text is white, and after deleting back to "o" it takes the dim
        // colour: one character does not light the button, but two do.
        int on = activity.getResources().getColor(R.color.white);
        int off = activity.getResources().getColor(R.color.screen_lock_back);
        content.getText().append("ok");
        assertEquals(on, submit.getCurrentTextColor());
        content.getText().delete(1, 2);
        assertEquals(off, submit.getCurrentTextColor());

        // Appending "k" and the surrogate pair to "o" leaves "ok": the letter is kept and the pair
        // is dropped, and the contact field filters the same way.
        content.getText().append("k\uD83D\uDE00");
        assertEquals("ok", content.getText().toString());
        EditText contact = activity.findViewById(R.id.contact);
        contact.getText().append("me\uD83D\uDE00");
        assertEquals("me", contact.getText().toString());

        // full-width punctuation, as Chinese input types it, is ordinary text
        content.getText().append("\uFF01");
        assertEquals("ok\uFF01", content.getText().toString());
        contact.getText().append("\uFF0C");
        assertEquals("me\uFF0C", contact.getText().toString());
    }
}
