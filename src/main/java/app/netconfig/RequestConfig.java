package app.netconfig;

import org.apache.http.HttpHost;

import java.net.InetAddress;
import java.util.Collection;

/**
 * Immutable class encapsulating request configuration items.
 */
public class RequestConfig implements Cloneable {

    /**
     * Builder for {@link RequestConfig} instances.
     */
    public static class Builder  {

        /**
         * Fields not set in the constructor start at Java defaults: false for booleans, null for
         * references.
         */
        private boolean expectContinueEnabled;
        
        private HttpHost proxy;
        
        private InetAddress localAddress;
        
        private boolean staleConnectionCheckEnabled;
        
        private String cookieSpec;
        
        private boolean redirectsEnabled;
        
        private boolean relativeRedirectsAllowed;
        
        private boolean circularRedirectsAllowed;
        
        private int maxRedirects;
        
        private boolean authenticationEnabled;
        
        private Collection<String> targetPreferredAuthSchemes;
        
        private Collection<String> proxyPreferredAuthSchemes;
        
        private int connectionRequestTimeout;
        
        private int connectTimeout;
        
        private int socketTimeout;
        
        private boolean contentCompressionEnabled;

        /**
         * Package-private, so code outside app.netconfig starts from toBuilder.
         */
        Builder() {
            super();
            this.staleConnectionCheckEnabled = false;
            this.redirectsEnabled = true;
            // Setters do no range checks; a zero or negative maxRedirects is stored as given.
            this.maxRedirects = 50;
            this.relativeRedirectsAllowed = true;
            this.authenticationEnabled = true;
            // -1 marks each timeout as not set. Any int is accepted.
            this.connectionRequestTimeout = -1;
            this.connectTimeout = -1;
            this.socketTimeout = -1;
            this.contentCompressionEnabled = true;
        }

        /**
         * Determines whether authentication is enabled.
         * <p>
         * Default: <code>true</code>
         */
        public Builder setAuthenticationEnabled(final boolean authenticationEnabled) {
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        /**
         * Determines whether circular redirects (redirects to the same location) should
         * be allowed.
         * <p>
         * Default: <code>false</code>
         */
        public Builder setCircularRedirectsAllowed(final boolean circularRedirectsAllowed) {
            this.circularRedirectsAllowed = circularRedirectsAllowed;
            return this;
        }

        /**
         * Sets the timeout used when requesting a connection.
         * <p>
         * Default: <code>-1</code>
         */
        public Builder setConnectionRequestTimeout(final int connectionRequestTimeout) {
            this.connectionRequestTimeout = connectionRequestTimeout;
            return this;
        }

        /**
         * Sets the timeout until a connection is established.
         * <p>
         * Default: <code>-1</code>
         */
        public Builder setConnectTimeout(final int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Determines whether content compression is enabled.
         * <p>
         * Default: <code>true</code>
         */
        public Builder setContentCompressionEnabled(boolean contentCompressionEnabled) {
            this.contentCompressionEnabled = contentCompressionEnabled;
            return this;
        }

        /**
         * Determines the name of the cookie specification to be used for HTTP state
         * management.
         * <p>
         * Default: <code>null</code>
         */
        public Builder setCookieSpec(final String cookieSpec) {
            this.cookieSpec = cookieSpec;
            return this;
        }

        /**
         * Sets the same flag as {@link #setContentCompressionEnabled(boolean)}.
         * <p>
         * Default: <code>true</code>
         */
        public Builder setDecompressionEnabled(final boolean decompressionEnabled) {
            // Writes the same field as setContentCompressionEnabled, so whichever is called last
            // wins.
            this.contentCompressionEnabled = decompressionEnabled;
            return this;
        }

        /**
         * Activates the 'Expect: 100-Continue' handshake.
         * <p>
         * Default: <code>false</code>
         */
        public Builder setExpectContinueEnabled(final boolean expectContinueEnabled) {
            this.expectContinueEnabled = expectContinueEnabled;
            return this;
        }

        /**
         * Determines the local {@link InetAddress} that requests will bind to.
         * <p>
         * Default: <code>null</code>
         */
        public Builder setLocalAddress(final InetAddress localAddress) {
            this.localAddress = localAddress;
            return this;
        }

        /**
         * Determines the maximum number of redirects to be followed.
         * <p>
         * Default: <code>50</code>
         */
        public Builder setMaxRedirects(final int maxRedirects) {
            this.maxRedirects = maxRedirects;
            return this;
        }

        /**
         * Defines the proxy server to be used.
         * <p>
         * Default: <code>null</code>
         */
        public Builder setProxy(final HttpHost proxy) {
            this.proxy = proxy;
            return this;
        }

        /**
         * Determines the order of preference for supported authentication schemes
         * when authenticating with the proxy host.
         * <p>
         * Default: <code>null</code>
         */
        public Builder setProxyPreferredAuthSchemes(final Collection<String> proxyPreferredAuthSchemes) {
            this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
            return this;
        }

        /**
         * Determines whether redirects are enabled.
         * <p>
         * Default: <code>true</code>
         */
        public Builder setRedirectsEnabled(final boolean redirectsEnabled) {
            this.redirectsEnabled = redirectsEnabled;
            return this;
        }

        /**
         * Determines whether relative redirects are allowed.
         * <p>
         * Default: <code>true</code>
         */
        public Builder setRelativeRedirectsAllowed(final boolean relativeRedirectsAllowed) {
            this.relativeRedirectsAllowed = relativeRedirectsAllowed;
            return this;
        }

        /**
         * Defines the socket timeout.
         * <p>
         * Default: <code>-1</code>
         */
        public Builder setSocketTimeout(final int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        /**
         * Determines whether a stale connection check is enabled.
         * <p>
         * Default: <code>false</code>
         */
        public Builder setStaleConnectionCheckEnabled(final boolean staleConnectionCheckEnabled) {
            this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
            return this;
        }

        /**
         * Determines the order of preference for supported authentication schemes
         * when authenticating with the target host.
         * <p>
         * Default: <code>null</code>
         */
        public Builder setTargetPreferredAuthSchemes(final Collection<String> targetPreferredAuthSchemes) {
            this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
            return this;
        }

        /**
         * Builds a {@link RequestConfig} instance.
         */
        public RequestConfig build() {
            // Collections and other references are passed as held, not copied. Changing a
            // collection after passing it to a setter also changes configs built from it.
            return new RequestConfig(
                    expectContinueEnabled,
                    proxy,
                    localAddress,
                    staleConnectionCheckEnabled,
                    cookieSpec,
                    redirectsEnabled,
                    relativeRedirectsAllowed,
                    circularRedirectsAllowed,
                    maxRedirects,
                    authenticationEnabled,
                    targetPreferredAuthSchemes,
                    proxyPreferredAuthSchemes,
                    connectionRequestTimeout,
                    connectTimeout,
                    socketTimeout,
                    contentCompressionEnabled);
        }
        
    }
    
    /**
     * Shared instance with all builder defaults; its auth scheme collections are null.
     */
    public static final RequestConfig DEFAULT = new Builder().build();
    
    private final boolean expectContinueEnabled;
    
    private final HttpHost proxy;
    
    private final InetAddress localAddress;
    
    private final boolean staleConnectionCheckEnabled;
    
    private final String cookieSpec;
    
    private final boolean redirectsEnabled;
    
    private final boolean relativeRedirectsAllowed;
    
    private final boolean circularRedirectsAllowed;
    
    private final int maxRedirects;
    
    private final boolean authenticationEnabled;
    
    private final Collection<String> targetPreferredAuthSchemes;
    
    private final Collection<String> proxyPreferredAuthSchemes;
    
    private final int connectionRequestTimeout;
    
    private final int connectTimeout;
    
    private final int socketTimeout;
    
    private final boolean contentCompressionEnabled;

    /**
     * Package-private; values are stored without validation.
     */
    RequestConfig(
            final boolean expectContinueEnabled,
            final HttpHost proxy,
            final InetAddress localAddress,
            final boolean staleConnectionCheckEnabled,
            final String cookieSpec,
            final boolean redirectsEnabled,
            final boolean relativeRedirectsAllowed,
            final boolean circularRedirectsAllowed,
            final int maxRedirects, 
            final boolean authenticationEnabled,
            final Collection<String> targetPreferredAuthSchemes,
            final Collection<String> proxyPreferredAuthSchemes,
            final int connectionRequestTimeout,
            final int connectTimeout,
            final int socketTimeout,
            final boolean contentCompressionEnabled) {
        super();
        this.expectContinueEnabled = expectContinueEnabled;
        this.proxy = proxy;
        this.localAddress = localAddress;
        this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
        this.cookieSpec = cookieSpec;
        this.redirectsEnabled = redirectsEnabled;
        this.relativeRedirectsAllowed = relativeRedirectsAllowed;
        this.circularRedirectsAllowed = circularRedirectsAllowed;
        this.maxRedirects = maxRedirects;
        this.authenticationEnabled = authenticationEnabled;
        this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
        this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
        this.connectionRequestTimeout = connectionRequestTimeout;
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        this.contentCompressionEnabled = contentCompressionEnabled;
    }

    @Override
    protected RequestConfig clone() throws CloneNotSupportedException {
        return (RequestConfig) super.clone();
    }
    
    /**
     * Returns the timeout until a connection is established.
     */
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    /**
     * Returns the timeout used when requesting a connection.
     */
    public int getConnectionRequestTimeout() {
        return this.connectionRequestTimeout;
    }

    /**
     * Determines the name of the cookie specification to be used for HTTP state
     * management.
     */
    public String getCookieSpec() {
        return this.cookieSpec;
    }

    /**
     * Determines the local {@link InetAddress} that requests will bind to.
     */
    public InetAddress getLocalAddress() {
        return this.localAddress;
    }

    /**
     * Returns the maximum number of redirects to be followed.
     */
    public int getMaxRedirects() {
        return this.maxRedirects;
    }

    /**
     * Returns the proxy to be used for requests.
     *
     * @return proxy host, if any.
     */
    public HttpHost getProxy() {
        return this.proxy;
    }

    /**
     * Determines the order of preference for supported authentication schemes
     * when authenticating with the proxy host.
     */
    public Collection<String> getProxyPreferredAuthSchemes() {
        return this.proxyPreferredAuthSchemes;
    }

    /**
     * Returns the socket timeout.
     */
    public int getSocketTimeout() {
        return this.socketTimeout;
    }

    /**
     * Determines the order of preference for supported authentication schemes
     * when authenticating with the target host.
     */
    public Collection<String> getTargetPreferredAuthSchemes() {
        return this.targetPreferredAuthSchemes;
    }

    /**
     * Determines whether authentication is enabled.
     */
    public boolean isAuthenticationEnabled() {
        return this.authenticationEnabled;
    }

    /**
     * Determines whether circular redirects (redirects to the same location) should
     * be allowed.
     */
    public boolean isCircularRedirectsAllowed() {
        return this.circularRedirectsAllowed;
    }

    /**
     * Determines whether content compression is enabled.
     */
    public boolean isContentCompressionEnabled() {
        return this.contentCompressionEnabled;
    }

    /**
     * Returns the same flag as {@link #isContentCompressionEnabled()}.
     */
    public boolean isDecompressionEnabled() {
        return this.contentCompressionEnabled;
    }

    /**
     * Determines whether the 'Expect: 100-Continue' handshake is enabled.
     */
    public boolean isExpectContinueEnabled() {
        return this.expectContinueEnabled;
    }

    /**
     * Determines whether redirects are enabled.
     */
    public boolean isRedirectsEnabled() {
        return this.redirectsEnabled;
    }

    /**
     * Determines whether relative redirects are allowed.
     */
    public boolean isRelativeRedirectsAllowed() {
        return this.relativeRedirectsAllowed;
    }

    /**
     * Determines whether a stale connection check is enabled.
     */
    public boolean isStaleConnectionCheckEnabled() {
        return this.staleConnectionCheckEnabled;
    }
    
    /**
     * Creates a builder initialized with the settings of the given
     * <code>RequestConfig</code> instance.
     */
    public static Builder toBuilder(final RequestConfig in) {
        // Both compression setters write one field from the same value, so their order does not
        // matter. The collections end up shared with in.
        return new Builder()
            .setExpectContinueEnabled(in.isExpectContinueEnabled())
            .setProxy(in.getProxy())
            .setLocalAddress(in.getLocalAddress())
            .setStaleConnectionCheckEnabled(in.isStaleConnectionCheckEnabled())
            .setCookieSpec(in.getCookieSpec())
            .setRedirectsEnabled(in.isRedirectsEnabled())
            .setRelativeRedirectsAllowed(in.isRelativeRedirectsAllowed())
            .setCircularRedirectsAllowed(in.isCircularRedirectsAllowed())
            .setMaxRedirects(in.getMaxRedirects())
            .setAuthenticationEnabled(in.isAuthenticationEnabled())
            .setTargetPreferredAuthSchemes(in.getTargetPreferredAuthSchemes())
            .setProxyPreferredAuthSchemes(in.getProxyPreferredAuthSchemes())
            .setConnectionRequestTimeout(in.getConnectionRequestTimeout())
            .setConnectTimeout(in.getConnectTimeout())
            .setSocketTimeout(in.getSocketTimeout())
            .setDecompressionEnabled(in.isDecompressionEnabled())
            .setContentCompressionEnabled(in.isContentCompressionEnabled());
    }

    @Override
    public String toString() {
        // Lists every field except staleConnectionCheckEnabled. Null values print as "null".
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("expectContinueEnabled=").append(expectContinueEnabled);
        builder.append(", proxy=").append(proxy);
        builder.append(", localAddress=").append(localAddress);
        builder.append(", cookieSpec=").append(cookieSpec);
        builder.append(", redirectsEnabled=").append(redirectsEnabled);
        builder.append(", relativeRedirectsAllowed=").append(relativeRedirectsAllowed);
        builder.append(", maxRedirects=").append(maxRedirects);
        builder.append(", circularRedirectsAllowed=").append(circularRedirectsAllowed);
        builder.append(", authenticationEnabled=").append(authenticationEnabled);
        builder.append(", targetPreferredAuthSchemes=").append(targetPreferredAuthSchemes);
        builder.append(", proxyPreferredAuthSchemes=").append(proxyPreferredAuthSchemes);
        builder.append(", connectionRequestTimeout=").append(connectionRequestTimeout);
        builder.append(", connectTimeout=").append(connectTimeout);
        builder.append(", socketTimeout=").append(socketTimeout);
        builder.append(", contentCompressionEnabled=").append(contentCompressionEnabled);
        builder.append("]");
        return builder.toString();
    }
    
}
