package net.garvevia;

import org.apache.http.ProtocolException;

/**
 * this exception is thrown to indicate problems with cookies.
 */
public class MalformedCookieException extends ProtocolException {

    /**
     * Creates a MalformedCookieException with the specified detail
     * message.
     * 
     * @param message
     *            The exception detail message
     */
    public MalformedCookieException(String message) {
        // Base type for cookie errors. Restriction failures use the CookieRestrictionException
        // subclass.
        super(message);
    }
}
