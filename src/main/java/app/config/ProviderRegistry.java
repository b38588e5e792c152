package app.config;

import org.apache.http.config.Lookup;

/**
 * httpcore's Lookup (a provider found by name) under the name net.garvevia.CookieSpecRegistry
 * implements.
 */
public interface ProviderRegistry<I> extends Lookup<I> {
}
