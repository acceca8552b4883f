package server;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;

/**
 * For tests that need the maker's server: MakerServer in-process on the app's port 18090 over a
 * fresh copy of stubs/server/data. Another test run may hold the port for a while: wait for it.
 */
public class TestServer {

    public static File start() throws Exception {
        File dir = Files.createTempDirectory("maker-server").toFile();
        for (File f : new File("stubs/server/data").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        for (int i = 0; ; i++) {
            try {
                MakerServer.start(18090, dir);
                return dir;
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    public static void stop() {
        MakerServer.stop();
    }
}
