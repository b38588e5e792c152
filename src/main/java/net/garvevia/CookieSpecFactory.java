package net.garvevia;

import org.apache.http.params.HttpParams;

/**
 * A factory for {@link CookieSpec cookie specifications}.
 *
 */
public interface CookieSpecFactory {

    /**
     * Builds a new specification configured from the given parameters.
     */
    CookieSpec create(HttpParams params);
}
