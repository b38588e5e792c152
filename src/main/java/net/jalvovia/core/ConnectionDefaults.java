package net.jalvovia.core;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The connection timeout HttpClientParamUtils falls back on: httpcore's
 * HttpConnectionParams.getConnectionTimeout.
 */
public final class ConnectionDefaults {
    private ConnectionDefaults() {
    }

    public static int defaultTimeout(HttpParams params) {
        return HttpConnectionParams.getConnectionTimeout(params);
    }
}
