package com.welvibex.eTool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Test helpers: waiting on the app's background work, and running the BSL stand-in as its own
 * process on the port of urlPrefix.
 */
public final class TestSupport {

    public static final int BSL_PORT = 8642;

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the BSL stand-in on the data file and waits until it listens. */
    public static Process startBsl(File dataFile) throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        Process process = new ProcessBuilder(java, "stubs/bsl/BslServer.java", dataFile.getAbsolutePath(),
                String.valueOf(BSL_PORT)).redirectErrorStream(true).redirectOutput(new File("target/bsl.log")).start();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket("localhost", BSL_PORT)) {
                return process;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IllegalStateException("BSL stand-in did not start");
    }
}
