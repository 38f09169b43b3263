package com.lb.library.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the body of a successful response into a result. The stream is closed by the caller.
 */
public interface ResponseParser<T> {

    /**
     * @param url the address the body was loaded from
     */
    T parse(InputStream in, String url) throws IOException;
}
