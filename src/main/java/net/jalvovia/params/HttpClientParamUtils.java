/*
 * Static helpers read HttpClient settings from an HttpParams and reject null params through
 * Args.notNull. The connection timeout prefers the connection-manager timeout key and otherwise
 * falls back to the HttpConnectionParams connection timeout. Redirect and authentication handling
 * both default to true when their keys are unset.
 */
package net.jalvovia.params;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.Args;

public abstract class HttpClientParamUtils {

    public static long getConnectionTimeout (final HttpParams params) {
        Args.notNull(params, "HTTP parameters");
        // This parameter must hold a Long, or the cast throws; when it is absent, the value comes
        // from HttpConnectionParams.
        final Long timeout = (Long) params.getParameter("http.conn-manager.timeout");
        if (timeout != null) {
            return timeout;
        } else {
            return HttpConnectionParams.getConnectionTimeout(params);
        }
    }

    public static boolean isHandleRedirects (final HttpParams params) {
        Args.notNull(params, "HTTP parameters");
        return params.getBooleanParameter("http.protocol.handle-redirects",true);
    }

    public static boolean isHandleAuthentication (final HttpParams params) {
        Args.notNull(params, "HTTP parameters");
        return params.getBooleanParameter("http.protocol.handle-authentication",true);
    }

}
