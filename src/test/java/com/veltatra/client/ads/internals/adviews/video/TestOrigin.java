/*
 * Runs a small HTTP server on a loopback port the system picks, standing in for a remote origin in
 * tests. Tests put bytes into `files` under a path, build request URLs with url(), and call stop()
 * when finished. The handler answers every request from the map, giving 200 with the stored bytes
 * or 404 with no body.
 */
package com.veltatra.client.ads.internals.adviews.video;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An origin server on loopback for the tests: serves the bytes put under a path, 404 for any other.
 */
public final class TestOrigin {

    /**
     * Keyed by the bare request path, with no query. It is a concurrent map because the server's
     * own thread reads it while the test thread writes it.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer server;

    public TestOrigin() throws IOException {
        // Port 0 lets the system choose a free port, and url() reads the real port back
        // afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getPath drops the query, so a request for "/v/a.mp4?token=1" finds the entry
                // under "/v/a.mp4".
                byte[] body = files.get(exchange.getRequestURI().getPath());
                if (body == null) {
                    // A length of -1 sends the status with no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                // Closing ends the exchange so that the client's read returns.
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }
}
