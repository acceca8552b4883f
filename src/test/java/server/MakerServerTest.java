package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;

public class MakerServerTest {

    private static File data;

    @BeforeClass
    public static void start() throws Exception {
        data = TestServer.start();
    }

    @AfterClass
    public static void stop() {
        TestServer.stop();
    }

    @Test
    public void catalogLocksUntilTheServerClockPassesTheUnlockTimeAndServesMedia() throws Exception {
        long before = System.currentTimeMillis();
        String catalog = new String(get("themes").bytes, StandardCharsets.UTF_8);
        long time = Long.parseLong(catalog.replaceAll("^\\{\"time\":(\\d+),.*", "$1"));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertTrue(catalog.contains("\"id\":\"call_blue\",\"title\":\"Blue Wave\",\"kind\":\"call\",\"mediaType\":\"video\","
                + "\"mediaUrl\":\"http://127.0.0.1:18090/media/call_blue.mp4\",\"imageUrl\":\"http://127.0.0.1:18090/media/call_blue.png\","
                + "\"lockState\":1,\"expireTime\":\"0\""));
        assertTrue(catalog.contains("\"id\":\"wall_purple\"") && catalog.contains("\"lockState\":0,\"expireTime\":\""
                + Instant.parse("2036-01-01T00:00:00Z").toEpochMilli() + "\""));
        assertArrayEquals(Files.readAllBytes(new File(data, "call_blue.mp4").toPath()), get("media/call_blue.mp4").bytes);
        assertEquals(404, get("media/missing.png").code);

        // a theme unlocking in a second, and one whose media file is not in the folder
        String index = new String(Files.readAllBytes(new File(data, "index.json").toPath()), StandardCharsets.UTF_8);
        String soon = Instant.ofEpochMilli(System.currentTimeMillis() + 1000).toString();
        Files.write(new File(data, "index.json").toPath(), ("[{\"id\":\"soon\",\"title\":\"Soon\",\"kind\":\"call\",\"mediaType\":\"video\","
                + "\"media\":\"call_blue.mp4\",\"image\":\"call_blue.png\",\"unlockTime\":\"" + soon + "\"},"
                + "{\"id\":\"gone\",\"title\":\"Gone\",\"kind\":\"call\",\"mediaType\":\"video\",\"media\":\"gone.mp4\",\"image\":\"x.png\"}]")
                .getBytes(StandardCharsets.UTF_8));
        try {
            String locked = new String(get("themes").bytes, StandardCharsets.UTF_8);
            assertTrue(locked.contains("\"lockState\":0"));
            assertFalse(locked.contains("Gone"));
            Thread.sleep(1200);
            assertTrue(new String(get("themes").bytes, StandardCharsets.UTF_8).contains("\"lockState\":1"));
        } finally {
            Files.write(new File(data, "index.json").toPath(), index.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void feedbackKeepsEachPostAndRefusesOtherBodies() throws Exception {
        String body = "{\"content\":\"Too dim \\u2600\",\"contact\":\"a@b.c\",\"packageName\":\"com.phoneflash.led.noncallflash\",\"uid\":\"1234\"}";
        Answer ok = post(body);
        assertEquals(200, ok.code);
        assertEquals("{\"code\":0,\"msg\":\"success\"}", new String(ok.bytes, StandardCharsets.UTF_8));
        File[] kept = new File(data, "feedback").listFiles();
        assertEquals(1, kept.length);
        assertEquals(body, new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8));

        assertEquals(400, post("content=Too dim").code);
        assertEquals(400, post("{\"content\":\"Too dim\",\"contact\":\"\",\"packageName\":\"p\"}").code);
        assertEquals(400, post("{\"content\":\"Too dim\",\"contact\":\"\",\"packageName\":\"p\",\"uid\":\"1\"").code);
        assertEquals(405, get("feedback").code);
        assertEquals(1, new File(data, "feedback").listFiles().length);
    }

    private static class Answer {
        int code;
        byte[] bytes;
    }

    private Answer get(String path) throws Exception {
        return answer((HttpURLConnection) new URL("http://127.0.0.1:18090/" + path).openConnection());
    }

    private Answer post(String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18090/feedback").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return answer(conn);
    }

    private Answer answer(HttpURLConnection conn) throws Exception {
        Answer a = new Answer();
        a.code = conn.getResponseCode();
        InputStream in = a.code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) in.transferTo(out);
        a.bytes = out.toByteArray();
        return a;
    }
}
