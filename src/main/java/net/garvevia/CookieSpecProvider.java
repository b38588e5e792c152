/*
 * Creates a CookieSpec for an HttpContext; CookieSpecRegistry.lookup returns one.
 */
package net.garvevia;

import org.apache.http.protocol.HttpContext;

public interface CookieSpecProvider {
    CookieSpec create(HttpContext context);
}
