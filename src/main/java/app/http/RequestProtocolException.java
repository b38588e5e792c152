/*
 * ProtocolException subtype with a message-only constructor; AuthException extends it.
 */
package app.http;

import org.apache.http.ProtocolException;

public class RequestProtocolException extends ProtocolException {
    public RequestProtocolException(String message) {
        super(message);
    }
}
