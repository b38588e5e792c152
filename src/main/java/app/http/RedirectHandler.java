package app.http;

import app.http.client.RedirectRequest;
import app.http.message.HttpRequest;
import app.http.message.HttpResponse;
import app.http.message.ProtocolException;
import app.http.protocol.HttpContext;

/**
 * Checks whether a redirect may be followed and builds the follow-up request for it.
 */
public interface RedirectHandler {
    boolean isRedirectAllowed(HttpRequest request, HttpResponse response, HttpContext context);
    RedirectRequest createRedirectRequest(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException;
}
