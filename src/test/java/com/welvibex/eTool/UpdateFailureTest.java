/*
 * Runs UpdatedManager.getUpdateWithBSL on its own thread against an in-process HttpServer on
 * BSL_PORT. The server answers every request with status 200 and the same XML body, whose category
 * element is never closed. The test then checks that the update thread ends within 20 s and that
 * searchDate is still unset.
 */
package com.welvibex.eTool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.welvibex.eTool.webservices.UpdatedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Updates that fail: no service, or one that answers with malformed XML. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFailureTest {

    /** The start's update found no service; then one answers every request with malformed XML. */
    @Test
    public void failedUpdatesEndAndKeepTheOldSinceDate() throws Exception {
        TestSupport.waitForDatabase();
        // Backlog 0 lets the system choose its default. Creating the server fails if the port is
        // already bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", TestSupport.BSL_PORT), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<soap:Envelope><return><category></return></soap:Envelope>".getBytes(StandardCharsets.UTF_8);
            // The request body is read in full before the answer is sent.
            exchange.getRequestBody().readAllBytes();
            // The content length is the exact byte count of the body, so the response is sent with
            // a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // A separate thread lets a hanging update be detected by the join timeout and isAlive,
            // instead of blocking the test.
            Thread update = new Thread(() -> new UpdatedManager().getUpdateWithBSL());
            update.start();
            update.join(20000);
            assertFalse(update.isAlive());
        } finally {
            // Stopping the server in finally frees the port even when the assertion fails.
            server.stop(0);
        }
        // A null searchDate shows that neither the start-up update nor this one stored a
        // since-date.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("eToolPreferences", 0).getString("searchDate", null));
    }
}
