package net.garvevia;

import net.context.HttpContext;

/**
 * Supplies a cookie specification for the given execution context.
 */
public interface CookieSpecProvider {
    CookieSpec create(HttpContext context);
}
