package app.http.auth;

import org.apache.http.auth.AuthScheme;

/**
 * httpclient's AuthScheme under the name the authentication interfaces of app.http use.
 */
public interface Credentials extends AuthScheme {
}
