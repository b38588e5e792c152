/*
 * ProtocolException subtype with message-only and message-plus-cause constructors, so an
 * underlying failure can be chained.
 */
package app.http;

import org.apache.http.ProtocolException;

public class ProtocolFailureException extends ProtocolException {
    public ProtocolFailureException(String message) {
        super(message);
    }

    public ProtocolFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
