package io.stream;

import org.apache.http.io.HttpTransportMetrics;

/**
 * httpcore's HttpTransportMetrics under the name Reader.getSource and Writer.getTarget return.
 */
public interface Endpoint extends HttpTransportMetrics {
}
