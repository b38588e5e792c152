package net.garvevia;

import org.apache.http.cookie.Cookie;

/**
 * This interface represents a cookie attribute handler responsible for parsing,
 * validating and matching a cookie attribute.
 */
public interface CookieAttributeHandler {

    /**
     * Parse the given cookie attribute value and
     * updates the corresponding Cookie property.
     *
     * @param cookie       to be updated
     * @param value cookie attribute value from the cookie response header
     */
    void parse(final SetCookie cookie, final String value) 
        throws MalformedCookieException;

    /**
     * Peforms cookie validation for the given attribute value.
     *
     * @param cookie to validate
     * @param origin the cookie source to validate against
     * @throws CookieRestrictionException if cookie is invalid for the specified
     *            origin
     */
    void validate(Cookie cookie, CookieOrigin origin) throws CookieRestrictionException;

    /**
     * Matches the given value (property of the {@link Cookie}) with the cookie
     * origin.
     *
     * @param cookie to match
     * @param origin cookie origin specifying host, port, path
     * @return true if the cookie matches the criterium 
     */
    boolean match(Cookie cookie, CookieOrigin origin);

}
