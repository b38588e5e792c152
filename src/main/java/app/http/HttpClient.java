package app.http;

import app.http.client.RedirectRequest;
import app.http.conn.ConnectionManager;
import org.apache.http.HttpResponse;
import org.apache.http.params.HttpParams;

/**
 * Runs a request and exposes its shared connection manager and parameters.
 */
public interface HttpClient {
    HttpResponse execute(RedirectRequest request) throws TransportException;
    ConnectionManager getConnectionManager();
    HttpParams getParams();
}
