/*
 * Authentication-specific RequestProtocolException that carries only a message.
 */
package app.http;

public class AuthException extends RequestProtocolException {

    public AuthException(String message) {
        super(message);
    }

}
