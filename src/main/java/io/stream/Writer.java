package io.stream;

import org.apache.http.io.HttpTransportMetrics;
import org.apache.http.util.CharArrayBuffer;

import java.io.IOException;

/**
 * Byte and string output toward a target's HttpTransportMetrics, with an explicit flush step.
 */
public interface Writer {
    void write(int value) throws IOException;

    void write(byte[] bytes, int start, int length) throws IOException;

    void writeFrom(CharArrayBuffer source) throws IOException;

    void writeString(String string) throws IOException;

    void flush() throws IOException;

    HttpTransportMetrics getTarget();
}
