/*
 * Runs IcoHttp against a local HttpServer on a free loopback port. Its handlers reply slowly, echo
 * the request body, reply late, trickle bytes, or answer without a declared length. Requests run
 * on a background thread, and awaitDone polls GetThreadRunning until it no longer reads -1. The
 * tests then read the response code, message, body and error code. Default and short timeouts,
 * abort, a new request replacing a running one, and an offline network are each checked by their
 * message and error code.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcoHttpTest {

    HttpServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        // Supplies the application context; the offline test reads the connectivity service from
        // it.
        TestApp.shown();
        // Port 0 lets the system choose a free port, read back into base below. The cached pool
        // lets a slow handler run alongside a second request.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/slow", x -> {
            sleep(200);
            reply(x, 200, "slow answer".getBytes());
        });
        server.createContext("/echo", x -> reply(x, 201, x.getRequestBody().readAllBytes()));
        server.createContext("/late", x -> {
            sleep(500);
            reply(x, 200, "late".getBytes());
        });
        server.createContext("/trickle", x -> {
            // Declares 10 bytes and sends one every 250 ms, so the body takes about 2.5 s and an
            // abort lands mid-download.
            x.sendResponseHeaders(200, 10);
            OutputStream out = x.getResponseBody();
            for (int i = 0; i < 10; i++) {
                out.write('x');
                out.flush();
                sleep(250);
            }
            out.close();
        });
        server.createContext("/chunked", x -> {
            // A length of 0 makes HttpServer use chunked encoding, so the response has no
            // Content-Length.
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("abc".getBytes());
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Interruption is swallowed, so a sleeping handler just wakes early.
     */
    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    static void reply(HttpExchange x, int code, byte[] body) throws java.io.IOException {
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static IcoHttp request(IcoHttp http, String url) {
        http.Request(url);
        return awaitDone(http);
    }

    /**
     * Polls every 10 ms for up to 10 s while the request thread reports -1. It returns even if the
     * request never finishes, leaving the failure to the assertions.
     */
    static IcoHttp awaitDone(IcoHttp http) {
        for (int i = 0; i < 1000 && http.GetThreadRunning() == -1; i++)
            sleep(10);
        return http;
    }

    @Test
    public void getWithTheDefaultTimeoutsAndPostWithABody() {
        // The default timeouts must outlast the 200 ms delay.
        IcoHttp http = request(new IcoHttp(), base + "/slow");
        assertEquals(200, http.GetResponseCode());
        assertEquals("slow answer", new String(http.GetResponse()));
        assertEquals(0, http.GetErrorCode());

        http.SetMethod("POST");
        // The body is attached through a static call keyed by the object's id; with POST set, it
        // is sent and echoed back.
        IcoHttp.SetRequestData(http.GetJID(), ByteBuffer.wrap("a=1&b=2".getBytes()));
        request(http, base + "/echo");
        assertEquals(201, http.GetResponseCode());
        // "Created" is the standard reason phrase for 201.
        assertEquals("Created", http.GetResponseMessage());
        assertArrayEquals("a=1&b=2".getBytes(), http.GetResponse());
    }

    @Test
    public void transferTimeoutAndUnknownLengthFail() {
        IcoHttp http = new IcoHttp();
        // The 100 ms transfer timeout is shorter than the 500 ms delay, so the request fails with
        // error 1 and no body.
        http.SetDataTransferTimeout(100);
        request(http, base + "/late");
        assertEquals("REQUEST TIMEOUT", http.GetResponseMessage());
        assertEquals(1, http.GetErrorCode());
        assertNull(http.GetResponse());

        // A response without a declared length counts as a connection failure, error 2.
        request(http, base + "/chunked");
        assertEquals("CONNECTION FAILED", http.GetResponseMessage());
        assertEquals(2, http.GetErrorCode());
    }

    @Test
    public void aNewRequestReplacesARunningOne() {
        // An exception on the replaced request's thread would reach the default handler, so it is
        // captured here and must stay null.
        Throwable[] died = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died[0] = e);
        try {
            IcoHttp http = new IcoHttp();
            http.Request(base + "/slow");
            request(http, base + "/echo");
            // Waits past the slow request's 200 ms, so any late result from it would have appeared
            // by now.
            sleep(400);
            assertNull(died[0]);
            // The code must still be the echo's 201, not overwritten by the slow reply.
            assertEquals(201, http.GetResponseCode());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void abortEndsARunningRequest() {
        IcoHttp http = new IcoHttp();
        http.Request(base + "/trickle");
        // Aborts straight after starting, while the trickle has sent at most a few bytes.
        http.Abort();
        awaitDone(http);
        assertEquals("REQUEST ABORTED", http.GetResponseMessage());
        assertNull(http.GetResponse());
    }

    @Test
    public void offlineFailsWithoutARequest() {
        ConnectivityManager cm = (ConnectivityManager) IcoApp.iMain_GetApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request fails before reaching the server, leaving the
        // response code at -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        IcoHttp http = request(new IcoHttp(), base + "/slow");
        assertEquals("CONNECTION FAILED", http.GetResponseMessage());
        assertEquals(2, http.GetErrorCode());
        assertEquals(-1, http.GetResponseCode());
    }
}
