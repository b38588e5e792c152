package io.stream;

import protocol.Logger;

import java.io.IOException;

/**
 * Consumes a Logger; any I/O failure propagates to the caller.
 */
public interface Sink {
    void process(Logger sink) throws IOException;
}
