package app.http.auth;

import org.apache.http.auth.AuthenticationException;

/**
 * The failure AuthenticationHandler.selectScheme throws: httpclient's AuthenticationException.
 */
public class AuthFailureHandler extends AuthenticationException {
}
