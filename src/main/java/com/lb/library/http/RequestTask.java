package com.lb.library.http;

import java.net.HttpURLConnection;

/**
 * One request run by {@link HttpLoader#execute}. Every attempt calls prepare, then either
 * getCachedResult or configure and parseResponse (onError on a failure), then cleanup; shouldRetry
 * decides whether another attempt follows.
 */
public interface RequestTask<T> {

    void prepare();

    String getUrl();

    /**
     * A non-null value is used as the result and the network is not touched.
     */
    T getCachedResult();

    /**
     * Called on the opened connection before connect.
     */
    void configure(HttpURLConnection connection) throws Exception;

    T parseResponse(String url, HttpURLConnection connection) throws Exception;

    /**
     * Gives this attempt's result after a failure.
     */
    T onError(Exception e);

    void cleanup();

    boolean shouldRetry();
}
