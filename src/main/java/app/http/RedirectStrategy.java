package app.http;

import app.http.message.HttpResponse;
import app.http.message.ProtocolException;
import app.http.protocol.HttpContext;

import java.net.URI;

/**
 * Decides whether a response is a redirect and where it points.
 */
public interface RedirectStrategy {
    boolean isRedirectRequested(HttpResponse response, HttpContext context);
    URI getLocationUri(HttpResponse response, HttpContext context) throws ProtocolException;
}
