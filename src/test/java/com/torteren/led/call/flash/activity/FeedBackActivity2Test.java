/*
 * Runs the two-branch feedback chat against a local TestServer. setUp starts the server, whose
 * returned directory collects one file per received post, then sets a device id, pauses frames and
 * starts the activity; tearDown stops the server. Each test taps Yes or No on the first item,
 * steps the clock, and reads the recycler items by adapter position, since replies are added one
 * after another. Uploads are checked by waiting for post files with helpers from
 * FeedBackActivityTest.
 */
package com.torteren.led.call.flash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.phoneflash.led.noncallflash.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivity2Test {

    private File data;
    private FeedBackActivity2 activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        data = TestServer.start();
        // A device id for the uid, as a phone has; frames wait for the clock, as on a phone.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(FeedBackActivity2.class).setup().get();
        list = activity.findViewById(R.id.feedback_recycle);
        idle(100);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Lets the time pass in frame-sized steps, so what each step posts runs on time. */
    private void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private View item(int position) {
        // Throws NullPointerException if no item is laid out at that position yet.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView text(int position, int id) {
        return item(position).findViewById(id);
    }

    /** The typing hint: "? ? ?" with its not yet typed characters hidden. */
    private void assertHint(TextView view) {
        assertEquals("? ? ?", view.getText().toString());
        // The text has five characters, so 0..5 covers all of it; any colour span there means part
        // of it is still hidden.
        assertTrue(((Spanned) view.getText()).getSpans(0, 5, ForegroundColorSpan.class).length > 0);
    }

    private String html(int id) {
        // The strings hold HTML, so they are compared as the plain text that Html.fromHtml
        // renders.
        return Html.fromHtml(activity.getString(id)).toString();
    }

    @Test
    public void noLeadsToTheLinkReplyAndTheEnd() {
        item(0).findViewById(R.id.feedback_no).performClick();
        idle(300);
        assertEquals("No", text(1, R.id.feedback_content).getText().toString());
        TextView link = text(2, R.id.feedback_content);
        // The reply first shows the hint and still does 1.8 s after the tap; by 2.3 s it shows the
        // link text.
        assertHint(link);
        idle(1500);
        assertHint(link);
        idle(500);
        assertEquals(html(R.string.feedback_content4), link.getText().toString());
        idle(2000);
        // Two more seconds bring the closing message as the fourth item.
        assertEquals(activity.getString(R.string.feedback_over), text(3, R.id.feedback_content).getText().toString());

        // Tapping the link item fires a view intent for a web page.
        link.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/examplepage/", page.getDataString());
    }

    @Test
    public void yesShowsTheFormWhichUploadsAndEchoes() throws Exception {
        item(0).findViewById(R.id.feedback_yes).performClick();
        idle(300);
        assertEquals("Yes", text(1, R.id.feedback_content).getText().toString());
        TextView answer = text(2, R.id.feedback_answer);
        assertHint(answer);
        idle(2000);
        assertEquals(activity.getString(R.string.feedback_content2), answer.getText().toString());
        assertEquals(View.VISIBLE, item(2).findViewById(R.id.feedback_fl).getVisibility());

        ((EditText) item(2).findViewById(R.id.feedback_content)).getText().append("More colours");
        item(2).findViewById(R.id.feedback_submit).performClick();
        // Submitting echoes the typed text into the same item; the email echo stays gone because
        // no contact was typed.
        assertEquals("More colours", text(2, R.id.feedback_content2).getText().toString());
        assertEquals(View.GONE, text(2, R.id.feedback_email2).getVisibility());
        // Waits in real time with waitUntil until the server has stored exactly one post.
        FeedBackActivityTest.waitUntil(() -> FeedBackActivityTest.posts(data).length == 1);
        JSONObject post = new JSONObject(new String(Files.readAllBytes(FeedBackActivityTest.posts(data)[0].toPath()), "UTF-8"));
        assertEquals("More colours", post.getString("content"));
        // An empty contact field is sent as an empty string.
        assertEquals("", post.getString("contact"));

        // 2.3 s after submitting, feedback_content3 arrives as the fourth item.
        idle(2300);
        assertEquals(html(R.string.feedback_content3), text(3, R.id.feedback_content).getText().toString());
    }

    @Test
    public void emptyFormUploadsNothing() throws Exception {
        item(0).findViewById(R.id.feedback_yes).performClick();
        idle(2300);
        item(2).findViewById(R.id.feedback_submit).performClick();
        // An empty form is hidden without being echoed, and the next reply begins with the hint.
        assertEquals(View.GONE, item(2).findViewById(R.id.feedback_fl).getVisibility());
        idle(300);
        assertHint(text(3, R.id.feedback_content));
        // Allows real time for an upload to arrive, had one been sent.
        Thread.sleep(300);
        assertEquals(0, FeedBackActivityTest.posts(data).length);
    }
}
