package io.stream;

import org.apache.http.util.CharArrayBuffer;

import java.io.IOException;

/**
 * Byte input tied to a source Endpoint, with single, bulk and TextBuffer reads.
 */
public interface Reader {
    int read() throws IOException;

    int read(byte[] bytes, int start, int length) throws IOException;

    int readTo(CharArrayBuffer sink) throws IOException;

    Endpoint getSource();

    boolean seek(int amount) throws IOException;
}
