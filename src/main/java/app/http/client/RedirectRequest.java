package app.http.client;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * httpclient's HttpUriRequest under the name app.http.HttpClient and RedirectHandler use.
 */
public interface RedirectRequest extends HttpUriRequest {
}
