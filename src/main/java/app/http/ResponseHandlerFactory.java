package app.http;

import app.http.auth.HttpRequestBase;
import app.http.auth.ResponseHandler;

/**
 * Builds a response handler suited to the given request.
 */
public interface ResponseHandlerFactory {
    ResponseHandler createHandler(HttpRequestBase request);
}
