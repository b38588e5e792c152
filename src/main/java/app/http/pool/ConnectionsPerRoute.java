package app.http.pool;

import org.apache.http.conn.params.ConnPerRoute;

/**
 * httpclient's ConnPerRoute (the connection limit of a route) under the name DefaultMaxPerRouteMap
 * implements.
 */
public interface ConnectionsPerRoute extends ConnPerRoute {
}
