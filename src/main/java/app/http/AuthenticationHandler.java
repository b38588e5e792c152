package app.http;

import app.http.auth.AuthFailureHandler;
import org.apache.http.auth.AuthenticationException;
import app.http.auth.Credentials;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.util.Map;

/**
 * Pulls out the server's auth challenges and picks credentials to answer them.
 */
public interface AuthenticationHandler {
    Map getChallenges(HttpResponse response, HttpContext context) throws AuthenticationException;
    Credentials selectScheme(Map challenges, HttpResponse response, HttpContext context) throws AuthFailureHandler;
    boolean isAuthenticationRequested(HttpResponse response, HttpContext context);
}
