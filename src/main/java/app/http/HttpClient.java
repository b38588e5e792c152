package app.http;

import app.http.client.RedirectRequest;
import app.http.conn.ConnectionManager;
import app.http.message.HttpResponse;
import app.http.params.HttpParams;

/**
 * Runs a request and exposes its shared connection manager and parameters.
 */
public interface HttpClient {
    HttpResponse execute(RedirectRequest request) throws TransportException;
    ConnectionManager getConnectionManager();
    HttpParams getParams();
}
