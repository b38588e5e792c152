/*
 * Turns an HttpResponse into an untyped result that callers must cast.
 */
package app.http;

import org.apache.http.HttpResponse;

public interface ResponseParser {
    Object getResult(HttpResponse response);
}
