/*
 * Client contract that executes an HttpUriRequest, reporting failure as TransportException, and
 * exposes its connection manager and parameters.
 */
package app.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;

public interface HttpClient {
    HttpResponse execute(HttpUriRequest request) throws TransportException;
    ClientConnectionManager getConnectionManager();
    HttpParams getParams();
}
