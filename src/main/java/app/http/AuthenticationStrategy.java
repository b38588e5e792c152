/*
 * Host-aware authentication contract. It reads challenges and turns a challenge map into a Queue
 * of options for a host. It tests whether authentication was requested, and it receives success or
 * failure reports for a scheme used against a host.
 */
package app.http;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.util.Map;
import java.util.Queue;

public interface AuthenticationStrategy {
    Queue select(Map challenges, HttpHost host, HttpResponse response, HttpContext context) throws AuthenticationException;
    Map getChallenges(HttpHost host, HttpResponse response, HttpContext context) throws AuthenticationException;
    void authSucceeded(HttpHost host, AuthScheme authScheme, HttpContext context);
    void authFailed(HttpHost host, AuthScheme authScheme, HttpContext context);
    boolean isAuthenticationRequested(HttpHost host, HttpResponse response, HttpContext context);
}
