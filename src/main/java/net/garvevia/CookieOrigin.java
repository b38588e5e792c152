/*
 * Immutable record of the host, port, path and secure flag that a cookie is checked against,
 * normalized once in the constructor.
 */
package net.garvevia;

import org.apache.http.util.Args;
import org.apache.http.util.TextUtils;

import java.util.Locale;

public final class CookieOrigin
{
    // ----------------------------------------------------- Instance Variables
    private final String host;
    private final int port;
    private final String path;
    private final boolean secure;

    public CookieOrigin(final String host, int port, String path, boolean secure)
    {
        super();
        // An empty host, a negative port or a null path makes Args throw IllegalArgumentException.
        // The host is lowercased with Locale.ROOT so the result does not depend on the default
        // locale.
        Args.notEmpty(host, "Host");
        Args.notNegative(port, "Port");
        Args.notNull(path, "Path");
        this.host = host.toLowerCase(Locale.ROOT);
        this.port = port;
        if (!TextUtils.isEmpty(path)) {
            this.path = path;
        } else {
            this.path = "/";
        }
        this.secure = secure;
    }

    // --------------------------------------------------------- Public Methods
    public String getHost()
    {
        return this.host;
    }

    public String getPath()
    {
        return this.path;
    }

    public int getPort()
    {
        return this.port;
    }

    public boolean isSecure()
    {
        return this.secure;
    }

    /**
     * For example, a secure origin for host "h", port 443 and path "/a" prints
     * "[(secure)h:443/a]".
     */
    public String toString()
    {
        final StringBuilder buffer = new StringBuilder(); 
        buffer.append('[');
        if (this.secure) {
            buffer.append("(secure)");
        }
        buffer.append(host);
        buffer.append(':');
        buffer.append(Integer.toString(this.port));
        buffer.append(path);
        buffer.append(']');
        return buffer.toString();
    }

}
