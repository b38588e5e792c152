package app.http;

import java.io.IOException;

/**
 * Signals a failure to retrieve a response from an HTTP server.
 */
public class TransportException extends IOException {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Throwable cause) {
        initCause(cause);
    }
}
