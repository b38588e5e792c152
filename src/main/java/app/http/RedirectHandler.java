/*
 * Redirect contract: decides whether a response lets the given request be redirected, then builds
 * the follow-up HttpUriRequest, which may fail with ProtocolException.
 */
package app.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public interface RedirectHandler {
    boolean isRedirectAllowed(HttpRequest request, HttpResponse response, HttpContext context);
    HttpUriRequest createRedirectRequest(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException;
}
