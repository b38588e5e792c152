/*
 * A CookieAttributeHandler that also returns a spec name string.
 */
package net.garvevia;

public interface ExtendedCookieHandler extends CookieAttributeHandler {

    String getSpecName();
}
