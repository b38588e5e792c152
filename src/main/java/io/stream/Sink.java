package io.stream;

import org.apache.http.HttpMessage;

import java.io.IOException;

/**
 * Consumes an HttpMessage; any I/O failure propagates to the caller.
 */
public interface Sink {
    void process(HttpMessage sink) throws IOException;
}
