package protocol;

import org.apache.http.HttpMessage;

/**
 * httpcore's HttpMessage under the name io.stream's Opener and Sink use.
 */
public interface Logger extends HttpMessage {
}
