package app.http;

import app.http.message.HttpHost;
import app.http.message.HttpRequest;
import app.http.message.HttpResponse;
import app.http.protocol.HttpContext;

/**
 * Sends one request to the given host within the shared context.
 */
public interface RequestExecutor {
    HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest, HttpContext httpContext);
}
