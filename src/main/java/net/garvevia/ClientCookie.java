package net.garvevia;

import org.apache.http.cookie.Cookie;

/**
 * A cookie whose individual attributes can also be looked up by name.
 */
public interface ClientCookie extends Cookie {

    /**
     * Returns the value of the specified attribute.
     *
     * @param name attribute name
     * @return the value of the specified attribute
     */
    String getAttribute(String name);
    
    /**
     * Tests if the specified attribute is defined.
     *
     * @param name attribute name
     * @return true if the specified attribute is defined
     */
    boolean containsAttribute(String name);
}
