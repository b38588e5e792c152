/*
 * Derives an untyped result from an HttpContext rather than a response.
 */
package app.http;

import org.apache.http.protocol.HttpContext;

public interface ResultParser {
    Object parseResponse(HttpContext httpContext);
}
