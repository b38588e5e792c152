/*
 * Decides whether to retry after an IOException, given the attempt count and context.
 */
package app.http;

import org.apache.http.protocol.HttpContext;

import java.io.IOException;

public interface RetryHandler {
    boolean retryRequest(IOException exception, int executionCount, HttpContext context);
}
