package com.torteren.led.call.flash.util.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class JsonPostClientTest {

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void onlyATakenPostIsASuccess() throws Exception {
        File data = TestServer.start();
        assertFalse(new JsonPostClient().post("{\"content\":\"no contact\"}"));
        assertFalse(new File(data, "feedback").exists());
        assertTrue(new JsonPostClient().post(
                "{\"content\":\"a\",\"contact\":\"\",\"packageName\":\"p\",\"uid\":\"\"}"));
    }
}
