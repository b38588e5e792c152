package io.stream;

import org.apache.http.ProtocolException;
import protocol.Logger;

import java.io.IOException;

/**
 * Opening yields a Logger; failures surface as ProtocolException or IOException.
 */
public interface Opener {
    Logger open() throws ProtocolException, IOException;
}
