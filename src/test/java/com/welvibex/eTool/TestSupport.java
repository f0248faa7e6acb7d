package com.welvibex.eTool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvibex.eTool.controller.DataControllerCallback;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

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

    /** Waits for the application's database, then returns what a background read hands back. */
    @SuppressWarnings("unchecked")
    public static <T> T fetch(Consumer<DataControllerCallback> request) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        request.accept(new DataControllerCallback() {
            @Override
            public void onDataReceived(String idCallback, Object data, Object... objects) {
                result.set(data);
            }

            @Override
            public void onErrorReceived(String idCallback, String errorMsg) {
            }
        });
        waitFor(() -> result.get() != null);
        return (T) result.get();
    }

    /** Waits until the database copied at application start is ready. */
    public static void waitForDatabase() throws Exception {
        waitFor(() -> EToolApplication.getDBManager().isReady());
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
