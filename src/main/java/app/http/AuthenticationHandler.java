/*
 * Contract for HTTP authentication: read the challenges in a response, pick an AuthScheme from a
 * challenge map, and tell whether a response asks for authentication.
 */
package app.http;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.util.Map;

public interface AuthenticationHandler {
    Map getChallenges(HttpResponse response, HttpContext context) throws AuthenticationException;
    AuthScheme selectScheme(Map challenges, HttpResponse response, HttpContext context) throws AuthenticationException;
    boolean isAuthenticationRequested(HttpResponse response, HttpContext context);
}
