/*
 * Maps lowercased names to CookieSpecFactory instances in a ConcurrentHashMap. register stores a
 * factory under the lowercased name, replacing any earlier one. getCookieSpec looks up the
 * lowercased name, so "Best" finds a factory registered as "best", and it throws
 * IllegalStateException when none is registered.
 */
package net.garvevia;

import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.config.Lookup;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.Args;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class CookieSpecRegistry implements Lookup {

    private final ConcurrentHashMap cookieSpecFactories;

    public CookieSpecRegistry() {
        super();
        this.cookieSpecFactories = new ConcurrentHashMap();
    }

    public CookieSpec getCookieSpec(String name, HttpParams params) {
        Args.notNull(name, "Name");
        final CookieSpecFactory factory = (CookieSpecFactory) this.cookieSpecFactories.get(
                name.toLowerCase(Locale.ENGLISH));
        if (factory != null) {
            return factory.create(params);
        } else {
            throw new IllegalStateException("Unsupported cookie spec: " + name);
        }
    }

    /**
     * The name is resolved only when create runs, so an unknown name fails there. The context must
     * hold an HttpRequest under "http.request", whose params are passed to the factory.
     */
    public CookieSpecProvider lookup(final String name) {
        return new CookieSpecProvider() {
            public CookieSpec create(HttpContext context) {
                HttpMessage request = (HttpRequest) context.getAttribute("http.request");
                return getCookieSpec(name, request.getParams());
            }
        };
    }
    
	public void register(String name, CookieSpecFactory factory) {
        Args.notNull(name, "Name");
        Args.notNull(factory, "Cookie spec factory");
        this.cookieSpecFactories.put(name.toLowerCase(Locale.ENGLISH), factory);
    }
}
