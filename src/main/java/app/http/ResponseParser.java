package app.http;

import app.http.message.HttpResponse;

/**
 * Turns a whole response into a caller-specific result object.
 */
public interface ResponseParser {
    Object getResult(HttpResponse response);
}
