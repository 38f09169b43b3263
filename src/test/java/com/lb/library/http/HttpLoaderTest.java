/*
 * Serves each request from a JDK HttpServer on the loopback address. The server counts requests,
 * answers 500 while failuresLeft is above zero and 200 after that, and always sends the current
 * body. The tests use this to see HttpLoader retry after a failure, give up with null after three
 * attempts, and decode text as UTF-8.
 */
package com.lb.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import app.download.version.VersionInfo;
import app.download.version.VersionParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpLoaderTest {

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Both fields are written by the test thread and read by the server's handler thread, hence
     * volatile.
     */
    private volatile int failuresLeft;
    private volatile String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // This is a post-decrement: with failuresLeft at 1, the first request sees 1 and gets
            // 500, and the second sees 0 and gets 200.
            int code = failuresLeft-- > 0 ? 500 : 200;
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/version.xml";
    }

    @Test
    public void retriesAFailedRequestAndParsesTheVersion() {
        failuresLeft = 1;
        body = "<?xml version=\"1.0\"?><list><item app_version=\"42\"/><item app_version=\"7\"/></list>";
        VersionInfo info = HttpLoader.load(url(), 2000, 2000, new VersionParser());
        // One 500 followed by one 200 means exactly two requests, and the parsed version must be
        // 42, the first item's value.
        assertEquals(42, info.getVersionCode());
        assertEquals(2, requests.get());
    }

    @Test
    public void givesUpAfterItsAttemptsAndReturnsNothing() {
        failuresLeft = 100;
        body = "busy";
        assertNull(HttpLoader.loadString(url()));
        // Every answer is 500, so the three counted requests are all the attempts loadString makes
        // before returning null.
        assertEquals(3, requests.get());
    }

    @Test
    public void loadsTextAsUtf8() {
        // The server sends no charset header, so the umlaut and ß survive only if the loader
        // decodes the body as UTF-8.
        body = "Grüße";
        assertEquals("Grüße", HttpLoader.loadString(url()));
    }
}
