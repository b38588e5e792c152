/*
 * Redirect contract that tests whether a response asks for a redirect and extracts its target URI,
 * throwing ProtocolException on failure.
 */
package app.http;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

public interface RedirectStrategy {
    boolean isRedirectRequested(HttpResponse response, HttpContext context);
    URI getLocationUri(HttpResponse response, HttpContext context) throws ProtocolException;
}
