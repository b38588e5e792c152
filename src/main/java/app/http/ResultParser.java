package app.http;

import app.http.protocol.HttpContext;

/**
 * Builds a result from whatever the exchange left in the context.
 */
public interface ResultParser {
    Object parseResponse(HttpContext httpContext);
}
