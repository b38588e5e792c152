package net.jalvovia.params;

import net.jalvovia.core.ConnectionDefaults;
import org.apache.http.params.HttpParams;
import util.check.ArgCheck;

public abstract class HttpClientParamUtils {

    public static long getConnectionTimeout (final HttpParams params) {
        ArgCheck.notNull(params, "HTTP parameters");
        // This parameter must hold a Long, or the cast throws; when it is absent, the value comes
        // from ConnectionDefaults.
        final Long timeout = (Long) params.getParameter("http.conn-manager.timeout");
        if (timeout != null) {
            return timeout;
        } else {
            return ConnectionDefaults.defaultTimeout(params);
        }
    }

    public static boolean isHandleRedirects (final HttpParams params) {
        ArgCheck.notNull(params, "HTTP parameters");
        // Redirect handling and authentication handling are both on unless the parameter is
        // explicitly set to false.
        return params.getBooleanParameter("http.protocol.handle-redirects",true);
    }

    public static boolean isHandleAuthentication (final HttpParams params) {
        ArgCheck.notNull(params, "HTTP parameters");
        return params.getBooleanParameter("http.protocol.handle-authentication",true);
    }

}
