/*
 * Factory contract producing a ResponseHandler for a given HttpRequestBase.
 */
package app.http;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.ResponseHandler;

public interface ResponseHandlerFactory {
    ResponseHandler createHandler(HttpRequestBase request);
}
