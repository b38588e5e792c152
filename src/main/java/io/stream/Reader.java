package io.stream;

import org.apache.http.io.HttpTransportMetrics;
import org.apache.http.util.CharArrayBuffer;

import java.io.IOException;

/**
 * Byte input tied to a source's HttpTransportMetrics, with single, bulk and CharArrayBuffer reads.
 */
public interface Reader {
    int read() throws IOException;

    int read(byte[] bytes, int start, int length) throws IOException;

    int readTo(CharArrayBuffer sink) throws IOException;

    HttpTransportMetrics getSource();

    boolean seek(int amount) throws IOException;
}
