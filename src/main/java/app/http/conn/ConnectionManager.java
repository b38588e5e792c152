package app.http.conn;

import org.apache.http.conn.ClientConnectionManager;

/**
 * httpclient's ClientConnectionManager under the name app.http.HttpClient returns.
 */
public interface ConnectionManager extends ClientConnectionManager {
}
