package net.garvevia;

/**
 * Thrown by validation when a cookie is not allowed for its origin.
 */
public class CookieRestrictionException extends MalformedCookieException {

    /**
     * Creates a CookieRestrictionException with the specified detail message.
     *
     * @param message The exception detail message
     */
    public CookieRestrictionException(String message) {
        super(message);
    }

}
