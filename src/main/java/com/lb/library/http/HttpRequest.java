/*
 * Describes one GET for a request runner. prepare opens an attempt, and configure sets the method,
 * the timeouts and no caching on the connection. parseResponse passes a 200 body to the parser,
 * and onError records a thrown failure. The failed flag and the attempts counter carry state
 * across these calls, so that shouldRetry can decide what to do after each attempt.
 */
package com.lb.library.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A plain GET whose body goes to a {@link ResponseParser}. A failed attempt (an exception or a
 * response code other than 200) is retried, up to MAX_ATTEMPTS attempts in all; the result is then
 * null.
 */
public class HttpRequest<T> implements RequestTask<T> {

    private static final int DEFAULT_TIMEOUT = 10 * 1000;
    private static final int MAX_ATTEMPTS = 3;

    private final String url;
    private final int connTimeout;
    private final int readTimeout;
    private final ResponseParser<T> parser;
    /**
     * Counts calls to prepare, so the limit holds only if prepare runs before each attempt.
     */
    private int attempts;
    private boolean failed;

    public HttpRequest(String url, ResponseParser<T> parser) {
        this(url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, parser);
    }

    public HttpRequest(String url, int connTimeout, int readTimeout, ResponseParser<T> parser) {
        this.url = url;
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.parser = parser;
    }

    @Override
    public void prepare() {
        attempts++;
        failed = false;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public T getCachedResult() {
        return null;
    }

    @Override
    public void configure(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(connTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoInput(true);
        connection.setUseCaches(false);
    }

    @Override
    public T parseResponse(String url, HttpURLConnection connection) throws IOException {
        // A non-200 code throws nothing, so it sets the failed flag that shouldRetry reads.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            failed = true;
            return null;
        }
        // try-with-resources closes the body stream even if the parser throws.
        try (InputStream in = connection.getInputStream()) {
            return parser.parse(in, url);
        }
    }

    @Override
    public T onError(Exception e) {
        failed = true;
        return null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public boolean shouldRetry() {
        // If attempts 1 and 2 fail, this returns true. If attempt 3 fails, 3 < 3 is false and
        // retrying stops.
        return failed && attempts < MAX_ATTEMPTS;
    }
}
