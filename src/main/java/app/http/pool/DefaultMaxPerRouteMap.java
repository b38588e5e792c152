package app.http.pool;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.util.Args;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 연결 관리자에 사용하는 라우트별 연결 제한 기본 구현체.
 */
public final class DefaultMaxPerRouteMap implements ConnPerRoute {

	/**
	 * Per-route limits take priority over defaultMax, which is used when a route has no entry.
	 */
	private final ConcurrentHashMap<HttpRoute, Integer> routeMaxMap;
	/**
	 * volatile so a new default set from one thread is seen by getMaxForRoute on other threads
	 * without locking.
	 */
	private volatile int defaultMax;

	/**
	 * 제한 값을 설정한다.
	 * 
	 * @param defaultMax 연결 최대 수를 지정한다.
	 */
	public DefaultMaxPerRouteMap(int defaultMax) {
		this.routeMaxMap = new ConcurrentHashMap<HttpRoute, Integer>();
		setDefaultMax(defaultMax);
	}

	public DefaultMaxPerRouteMap() {
		this(2);
	}

	@Override
	public int getMaxForRoute(HttpRoute route) {
		Args.notNull(route, "HTTP route");
		Integer max = this.routeMaxMap.get(route);
		if (max != null) {return max.intValue();} else {return this.defaultMax;}
	}

	/**
	 * 기본 최대 연결 수를 설정한다.
	 * 
	 * @param max 지정할 연결 수.
	 */
	public void setDefaultMax(int max) {
		// Zero or negative values are rejected by Args.positive.
		Args.positive(max,"Default max per route");
		this.defaultMax = max;
	}

	@Override
	public String toString() {
		return this.routeMaxMap.toString();
	}
}
