package io.stream;

import org.apache.http.HttpMessage;
import org.apache.http.ProtocolException;

import java.io.IOException;

/**
 * Opening yields an HttpMessage; failures surface as ProtocolException or IOException.
 */
public interface Opener {
    HttpMessage open() throws ProtocolException, IOException;
}
